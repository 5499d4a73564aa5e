/*
 * Loads a round image for an ImageView, keyed by its URL held in tag. The constructor runs on the
 * caller's thread: it tags the view and, if a file for that URL already exists under the local
 * image path, shows it at once. doInBackground first tries the shared soft-reference cache in
 * PublicVariable.allTopicImage, and otherwise downloads the image through ImageUtil and rounds it.
 * onPostExecute shows the result only if the view still carries this task's tag, then caches it;
 * if no image was obtained, it shows a placeholder.
 */
package com.dorvonia.suishenshang.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.dorvonia.suishenshang.R;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * 异步加载图片
 */
public class LoadingTopicImageAsyncTask extends AsyncTask<String, Integer, String> {

	// UI显示
	private ImageView imageView = null;

	// 后台数据
	private Bitmap bt = null;

	// 是否设置单击监听
	private boolean isClick = true;

	// 照片地址
	private String tag = "";
	private Activity activity;
	// 图片类型
	private String type;

	// 图片加载工具类
	ImageUtil imageUtil;

	public LoadingTopicImageAsyncTask(ImageView imageView, Activity activity, boolean isClick,
			String tag, String type) {
		this.imageView = imageView;
		// The tag set here is compared in onPostExecute. If the view has since taken another
		// task's tag, this task leaves the view to that task.
		this.imageView.setTag(tag);
		this.activity = activity;
		this.isClick = isClick;
		this.tag = tag;
		this.type = type;
		imageUtil = new ImageUtil();
		// 从本地文件读取图片
		if (tag != null) {

			// 由地址得到文件名
			String imgName = FileUtil.getImageNameForUrl(tag, "user");
			// 获取SD卡路径
			String path = PublicUtil.getImagePath();
			// 判断文件是否存在
			File file = new File(path + imgName);
			// 如果存在,直接显示到view
			if (file.exists()) {
				// This disk read happens before execute(), so a cached file shows at once while
				// the background fetch still runs.
				Bitmap bm = imageUtil.ReturnLocalBitMap(path + imgName);
				imageView.setImageBitmap(PublicUtil.toRoundBitmap(bm));
			}
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// 先从全局缓存里面取
		SoftReference<Bitmap> softReference = PublicVariable.allTopicImage.get(tag);
		if (softReference != null) {
			// The soft reference may already have been cleared by the garbage collector, which
			// leaves bt null and falls through to a download.
			bt = PublicVariable.allTopicImage.get(tag).get();
		}
		if (bt == null) {
			// A URL ending in "null", such as one built by concatenating a null field, counts as
			// having no image.
			if (tag == null || tag.endsWith("null") || tag.equals("")) {
				bt = null;
			} else {
				bt = imageUtil.ReturnBitMap(tag, type);
				// 将bitmap转换为圆形bitmap
				bt = PublicUtil.toRoundBitmap(bt);
			}
		}
		// The result travels through the bt field rather than the return value, so onPostExecute
		// ignores its argument.
		return null;
	}

	/**
	 * 更新界面任务
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if ((imageView != null) && !"".equals(tag)) {
			if ((imageView.getTag() != null) && imageView.getTag().toString().equals(tag)) {
				if (bt != null) {
					if (isClick) {
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
					}

					imageView.setImageBitmap(bt);
					// Only successful loads are cached, so a failed URL is retried by the next
					// task.
					PublicVariable.allTopicImage.put(tag, new SoftReference<Bitmap>(bt));
				} else {
					// This runs when the cache missed and the download or rounding gave no bitmap.
					imageView.setImageResource(R.drawable.none);
				}
			}
		}
	}
}
