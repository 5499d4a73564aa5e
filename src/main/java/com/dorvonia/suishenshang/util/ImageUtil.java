/*
 * Loads bitmaps from a local path or from a URL. A successful download is also written as a JPEG
 * at quality 90 into PublicUtil.getImagePath, under the name FileUtil.getImageNameForUrl derives,
 * so ReturnLocalBitMap can read the copy later.
 */
package com.dorvonia.suishenshang.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片的下载、读取和保存
 */
public class ImageUtil {

	public Bitmap ReturnLocalBitMap(String fullPath) {
		return BitmapFactory.decodeFile(fullPath);
	}

	/**
	 * 下载图片并保存到图片目录，失败时返回null
	 */
	public Bitmap ReturnBitMap(String url, String type) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = con.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// Undecodable data gives null and nothing is written. If the write fails, the
			// downloaded bitmap is still returned.
			if (bitmap != null) {
				WriteBitmapToSdCard(PublicUtil.getImagePath(),
						FileUtil.getImageNameForUrl(url, type), bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean WriteBitmapToSdCard(String dir, String fileName, Bitmap bmp) {
		if (bmp == null) {
			return false;
		}
		File folder = new File(dir);
		// The result of mkdirs is ignored; a folder that cannot be made surfaces as the exception
		// below and a false return.
		folder.mkdirs();
		try {
			OutputStream out = new FileOutputStream(new File(folder, fileName));
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
