/*
 * Shows the signed-in user's QR code card with nickname, sex, points, grade and avatar, all read
 * once in onCreate from the user cached in JisiApp. findViews, prepareData and initViews must run
 * in that order, since initViews uses both the looked-up views and the user. The QR image is
 * loaded by FinalBitmap, which uses a disk cache on external storage when a path is available.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.pojo.User;
import com.dorvonia.suishenshang.util.FileUtil;
import com.dorvonia.suishenshang.util.LoadingTopicImageAsyncTask;
import com.dorvonia.suishenshang.util.PublicUtil;

import net.tsz.afinal.FinalBitmap;

public class MyQRcodeActivity extends Activity {

	ImageView iv_qr, iv_user;
	TextView tv_nick, tv_sex, tv_jifen, tv_grade, tv_title;
	User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_qrcode);
		findViews();
		prepareData();
		initViews();
	}

	private void findViews() {
		findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
		findViewById(R.id.ib_right).setVisibility(View.INVISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_jifen = (TextView) findViewById(R.id.tv_jifen);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		iv_user = (ImageView) findViewById(R.id.iv_user);
		iv_qr = (ImageView) findViewById(R.id.iv_qr);
	}

	private void prepareData() {
		user = JisiApp.getApp().getUser_2();
	}

	private void initViews() {
		tv_title.setText(R.string.myqrcode);
		tv_jifen.setText(user.getIntegral() + "分");
		String nick = user.getNick();
		if (nick == null || nick.equals(""))
			nick = "匿名";
		tv_nick.setText(nick);
		String sex = user.getSex();
		// Same codes as the personal center: null, "" or "0" hide sex, "2" is female, any other
		// value male.
		if (sex == null || "".equals(sex) || "0".equals(sex)) {
			tv_sex.setVisibility(View.GONE);
		} else {
			tv_sex.setText("2".equals(user.getSex()) ? "女" : "男");
			tv_sex.setVisibility(View.VISIBLE);
		}
		tv_grade.setText(user.getGrade());

		FinalBitmap fb = FinalBitmap.create(this);
		String sdcardPath = FileUtil.getSDPath();
		// The QR cache goes to a "qr" folder under the app's image cache path on the SD card;
		// without an SD path no disk cache path is configured.
		if (sdcardPath != null) {
			fb.configDiskCachePath(sdcardPath
					+ getResources().getString(R.string.cacheImage_path) + "/qr/");
		}
		fb.configLoadingImage(R.drawable.icon_load_default);
		fb.display(iv_qr, user.getQR());
		// An empty image URL rounds the locally saved portrait if it decodes; any other value is
		// downloaded via LoadingTopicImageAsyncTask.
		if ("".equals(user.getImage())) {
			Bitmap bitmap = BitmapFactory.decodeFile(PublicUtil
					.getPortraitURI());
			if (bitmap != null)
				iv_user.setImageBitmap(PublicUtil.toRoundBitmap(bitmap));
		} else {
			new LoadingTopicImageAsyncTask(iv_user, MyQRcodeActivity.this,
					false, user.getImage(), "user").execute();
		}
	}
}
