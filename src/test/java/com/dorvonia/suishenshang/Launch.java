/*
 * Runs the app's first screen end to end under Robolectric with native graphics. It starts the
 * shop server through TestShop.start and builds MainActivity, then waits on TestShop.waitFor until
 * the current tab's pull-to-refresh list has loaded. It then lays the window out at 480x800,
 * prints every visible non-empty text and saves a PNG of the drawn window. The server is stopped
 * in finally, so a failed wait or a failed write still frees it.
 */
package com.dorvonia.suishenshang;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.lib.PullToRefreshListView1;
import com.dorvonia.suishenshang.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import shopserver.ShopServer;

/**
 * The app's start (mvn -q test -Dtest=Launch): the shop stand-in, then MainActivity as the launcher
 * opens it; prints what the first screen shows and draws it to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		ShopServer server = TestShop.start();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

			final Activity tab = main.getLocalActivityManager().getCurrentActivity();
			final ListView list = ((PullToRefreshListView1) tab.findViewById(R.id.list)).getRefreshableView();
			// getCount includes header views, so the wait ends only once the list holds more than
			// a single entry.
			TestShop.waitFor("the first screen's loads", () -> list.getCount() > 1);
			View root = TestShop.layOut(main);
			printTexts(root);
			// The bitmap matches the 480x800 size that layOut measured, so the whole window is
			// drawn without cropping.
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/launch.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("picture: target/launch.png");
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the tree depth-first in child order. A view that is not VISIBLE stops the walk for its
	 * whole subtree, so hidden texts are never printed.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
