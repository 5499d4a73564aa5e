/*
 * Builds file names and paths for pictures on external storage, and posts one file from the
 * portrait directory to a server as a multipart form. getImageNameForUrl must stay in step with
 * ImageUtil.ReturnBitMap, which saves downloads under the name it returns, so a later lookup finds
 * the cached file. All methods are static and share no state.
 */
package com.dorvonia.suishenshang.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * sd卡根目录，不以分隔符结尾；没有sd卡时为null
	 */
	public static String getSDPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 由图片地址得到本地文件名，与ImageUtil.ReturnBitMap保存时的文件名一致
	 */
	public static String getImageNameForUrl(String url, String type) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		// The hex hash of the whole url keeps apart two urls that end in the same file name. For
		// example, type "shop" and a url ending in "/a.jpg" give "shop_" plus the hash plus
		// "_a.jpg".
		return type + "_" + Integer.toHexString(url.hashCode()) + "_" + name;
	}

	/**
	 * 以当前时间命名的照片文件名，并创建照片目录
	 */
	public static String getPhotoFileName() {
		// Makes the photo directory as a side effect; only the bare file name is returned, not its
		// directory.
		new File(Environment.getExternalStorageDirectory() + PublicVariable.PIC_PATH).mkdirs();
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
		return format.format(new Date()) + ".jpg";
	}

	/**
	 * 以multipart方式上传头像目录中的文件
	 * @param actionUrl 上传地址
	 * @param fileName 头像目录中的文件名
	 * @return 服务器返回的图片地址，失败时为空字符串
	 */
	public static String uploadFile(String actionUrl, String fileName) {
		// The current time in the boundary makes it unlikely to occur inside the file bytes.
		String boundary = "----jisi" + System.currentTimeMillis();
		File file = new File(PublicUtil.getPortraitPath(), fileName);
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(actionUrl).openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			// Writes a single part named file, opened by the boundary line. The closing delimiter
			// below adds two trailing dashes to end the body.
			out.writeBytes("--" + boundary + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n");
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.close();
			// A status other than 200, or any exception, yields the same empty string, so callers
			// cannot tell these failures apart.
			if (con.getResponseCode() != 200) {
				return "";
			}
			InputStream is = con.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			is.close();
			// The trimmed response body is taken as the uploaded image's address.
			return result.toString("UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
