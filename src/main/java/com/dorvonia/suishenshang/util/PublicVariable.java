/*
 * Holds app-wide constants and mutable static state: storage subpaths, all built from ROOT_PATH,
 * the web root, the page size, and preference file and key names. allTopicImage is the shared
 * image cache that LoadingTopicImageAsyncTask reads and fills. It stores soft references, so an
 * entry can keep its key after its bitmap has been reclaimed.
 */
package com.dorvonia.suishenshang.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 公共变量
 */

public class PublicVariable {
	// sd卡的根目录（注意，所有的路径都是根据这个路径来的）
	public static final String ROOT_PATH = "/.jisi/";

	// 用来存放从服务器上取下来的图片
	public static final String PIC_PATH = ROOT_PATH + "pictures/";

	// 应用程序的图片
	public static final String IMAGE_PATH = ROOT_PATH + "images/";

	// 崩溃信息的路径
	public static final String CRASH_PATH = ROOT_PATH + "crashs/";

	// 头像路径
	public static final String PORTRAIT_PATH = ROOT_PATH + "portraits/";

	// web服务地址
	public static final String WEB_ROOT = "http://www.shop.example/js/client!";

	// 每次加载的数据量,15条
	public static final int DATA_SIZE = 15;

	// 全局变量里面储存主题图片
	public static HashMap<String, SoftReference<Bitmap>> allTopicImage = new HashMap<String, SoftReference<Bitmap>>();

	// 收藏列表
	public static HashMap<String, Object> favorites;

	// 系统设置的XML文件名
	public static final String SYSTEM_SETTINGS = "system_settings";

	// 是否通知的设置项
	public static final String IS_NOTIFICATION = "is_notification";

	// 晃动感应幅度大小；小的灵敏
	public static int SENSITIVITY = 10;

	public static int TOPIC_IMAGE_SHOW = 480;

	// 接口调用数据的路径
	public static final String APICALL_PATH = ROOT_PATH + "apicall/";

	// 服务器上的版本
	public static String serverVersion;

}
