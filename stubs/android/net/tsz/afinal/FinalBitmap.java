package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for afinal's FinalBitmap (the afinal jar is not served). display() shows the loading
 * image, downloads the URL on a worker thread into the disk cache folder (when one is set), and
 * shows the bitmap on the main thread if the view still waits for that URL.
 */
public class FinalBitmap {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(2);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/** The URL each view waits for: a view reused by a list shows only its latest image. */
	private static final Map<ImageView, String> WAITING = new WeakHashMap<ImageView, String>();

	private final Context context;
	private String diskCachePath;
	private int loadingImage;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = path;
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	/**
	 * There is no memory cache, so every display reads the disk file or downloads again; afinal
	 * keeps decoded bitmaps in a memory cache as well.
	 */
	public void display(ImageView view, String url) {
		display(view, url, 0, 0);
	}

	public void display(final ImageView view, final String url, final int width, final int height) {
		if (loadingImage != 0) {
			view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), loadingImage));
		}
		synchronized (WAITING) {
			WAITING.put(view, url);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = load(url);
				if (loaded != null && width > 0 && height > 0) {
					loaded = Bitmap.createScaledBitmap(loaded, width, height, true);
				}
				final Bitmap bitmap = loaded;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						synchronized (WAITING) {
							if (bitmap == null || !url.equals(WAITING.get(view))) {
								return;
							}
							WAITING.remove(view);
						}
						view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		// Without configDiskCachePath nothing is cached on disk here, while afinal's create
		// already sets a default cache folder.
		File cached = diskCachePath == null ? null
				: new File(diskCachePath, Integer.toHexString(url.hashCode()));
		if (cached != null && cached.exists()) {
			return BitmapFactory.decodeFile(cached.getPath());
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = con.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null && cached != null) {
				cached.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(cached);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
			return bitmap;
		} catch (Exception e) {
			// A failed load leaves the loading image in place; afinal can show a configured
			// load-fail image instead.
			return null;
		}
	}
}
