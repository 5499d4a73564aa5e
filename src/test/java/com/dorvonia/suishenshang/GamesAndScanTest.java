/*
 * Covers the games tab, the QR scanner and the screens that no flow starts, all running under
 * Robolectric against the TestShop server. The scanner test builds a camera frame in code from a
 * generated QR code and feeds it to the preview callback. It then checks the decoded text, the
 * torch toggle and the tab index the scanner returns. The launcher test delivers that index back
 * by hand and checks which tab it selects or whether the launcher finishes.
 */
package com.dorvonia.suishenshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.lib.PullToRefreshListView;
import com.dorvonia.suishenshang.activity.AddToCartActivity;
import com.dorvonia.suishenshang.activity.JifenActivity;
import com.dorvonia.suishenshang.activity.MainActivity;
import com.dorvonia.suishenshang.activity.MyYouhuiQuanActivity;
import com.dorvonia.suishenshang.activity.QRcodeActivity;
import com.dorvonia.suishenshang.activity.YouHuiDetailActivity1;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class GamesAndScanTest extends TestShop {

	@Test
	public void theGamesTabListsAppsAndDownloadsOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_yule).performClick();
		Activity games = main.getLocalActivityManager().getCurrentActivity();
		ListView list = ((PullToRefreshListView) games.findViewById(R.id.game_list)).getRefreshableView();
		// Three games are expected after the list's header views, and position header + 2 is the
		// third game.
		waitFor("the games", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 3);
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
		assertEquals("围棋", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
		// This call clears any intent already started, so the started() after the download tap
		// returns that tap's intent.
		started();
		row.findViewById(R.id.btn_down).performClick();
		Intent download = started();
		// Downloading starts an ACTION_VIEW intent on the app's package URL instead of fetching it
		// inside the app.
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.shop.example/app/3.apk", download.getDataString());
	}

	/** A camera preview frame (NV21) that shows the QR code of the text. */
	private static byte[] frameShowing(String text, int width, int height) throws Exception {
		// The code is a square whose side is half the frame height, so it always fits inside the
		// frame with a margin.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// An NV21 frame holds width × height luma bytes followed by half as many chroma bytes,
		// hence × 3 / 2.
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The offsets centre the code. For example, in a 640×480 frame the code is 240
				// wide, so cx = x - 200 and cy = y - 120.
				int cx = x - (width - code.getWidth()) / 2;
				int cy = y - (height - code.getHeight()) / 2;
				boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
				// Only the luma plane is written; the chroma bytes stay 0. Dark modules become 0
				// and everything else 255, which is all a grey-level decoder reads.
				frame[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return frame;
	}

	@Test
	public void theScannerReadsACodeTogglesTheTorchAndReturnsTheChosenTab() throws Exception {
		QRcodeActivity scan = Robolectric.buildActivity(QRcodeActivity.class).setup().get();
		// The frame is built at the camera's own preview size, so the scanner reads it with the
		// dimensions it expects.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frameShowing("会员号:8001", size.width, size.height));
		assertEquals("会员号:8001", text(scan, R.id.txtResult));

		// The checkbox switches the camera parameters between torch and off on each click.
		scan.findViewById(R.id.cb_sgd).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		scan.findViewById(R.id.cb_sgd).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

		// Choosing the store button ends the scanner with index 1, while the back key gives index
		// 3.
		scan.findViewById(R.id.rb_store).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals(1, shadowOf(scan).getResultIntent().getIntExtra("index", -1));

		QRcodeActivity back = Robolectric.buildActivity(QRcodeActivity.class).setup().get();
		back.onBackPressed();
		assertEquals(3, shadowOf(back).getResultIntent().getIntExtra("index", -1));
	}

	@Test
	public void theQrTabOpensTheScannerAndFollowsItsAnswer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_qrcode).performClick();
		Intent scan = startedForResult(main, QRcodeActivity.class);
		// Index 2 switches the launcher to the "yule" tab, and index 3 makes the launcher finish.
		shadowOf((Activity) main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("index", 2));
		assertEquals("yule", main.getTabHost().getCurrentTabTag());
		main.findViewById(R.id.rb_qrcode).performClick();
		shadowOf((Activity) main).receiveResult(startedForResult(main, QRcodeActivity.class),
				Activity.RESULT_OK, new Intent().putExtra("index", 3));
		assertTrue(main.isFinishing());
	}

	@Test
	public void theScreensNothingStartsStillOpen() throws Exception {
		// A bare Activity serves only as a Context for HttpMethod and as the source of the detail
		// intent.
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		JifenActivity points = Robolectric.buildActivity(JifenActivity.class).setup().get();
		Activity exchangeable = points.getLocalActivityManager().getCurrentActivity();
		ListView list = ((PullToRefreshListView) exchangeable.findViewById(R.id.list)).getRefreshableView();
		// The points screen hosts its list in a local child activity, which should show five
		// exchangeable rows after the headers.
		waitFor("the exchangeable rows", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 5);

		AddToCartActivity add = Robolectric.buildActivity(AddToCartActivity.class).setup().get();
		assertEquals("购物车 50", text(add, R.id.btn_right));
		MyYouhuiQuanActivity mine = Robolectric.buildActivity(MyYouhuiQuanActivity.class).setup().get();
		assertTrue(mine.findViewById(R.id.list) instanceof ListView);

		// This queries the server for coupons matching "KTV" with paging 0 and 15, then hands the
		// first match to the detail screen as its "youhui" extra.
		Preferential ktv = new HttpMethod(any).getPreferential("", 0, "", "", "", "KTV", 0, 15, "").get(0);
		YouHuiDetailActivity1 detail = open(new Intent(any, YouHuiDetailActivity1.class).putExtra("youhui", ktv));
		assertEquals("KTV欢唱3小时", text(detail, R.id.txt_youhuiq_name));
		// This detail screen shows the VIP price with money and points together.
		assertEquals("VIP价:￥20.0+40.0积分", text(detail, R.id.txt_youhui_detail_huiyuanjia));
	}
}
