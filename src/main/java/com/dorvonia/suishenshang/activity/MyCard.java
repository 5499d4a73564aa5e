/*
 * Shows the signed-in user's profile as read-only text. On every resume it reads the user again
 * from the app object and refills the views, so changes made in the linked screens appear on
 * return. Tapping the card label opens CompleteInfoActivity and tapping the address row opens
 * AddressListActivity.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.pojo.User;
import com.dorvonia.suishenshang.util.LoadingTopicImageAsyncTask;
import com.dorvonia.suishenshang.util.PublicUtil;

public class MyCard extends Activity implements View.OnClickListener {
	TextView tv_title;
	Button btn_edit;
	LinearLayout ll_address;
	TextView tv_address;
	private TextView tv_name, tv_sex, tv_grade, tv_nick, tv_city, tv_phone,
			tv_email, tv_birthday;
	ImageView iv_user;
	TextView tv_mycard;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo);
		findViews();
	}

	/***
	 * 初始化所要控件
	 */
	void findViews() {
		tv_title = (TextView) findViewById(R.id.text_head_title);
		tv_title.setText("我的资料");
		tv_mycard = (TextView) findViewById(R.id.tv_mycard);
		btn_edit = (Button) findViewById(R.id.btn_right);
		// The edit button in the shared header is hidden here.
		btn_edit.setVisibility(View.GONE);

		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_user = (ImageView) findViewById(R.id.iv_user);
	}

	/**
	 * 准备数据
	 */
	void prepareData() {
		user = JisiApp.getApp().getUser_2();

	}

	/**
	 * 赋值操作
	 */
	void initViews() {
		tv_address.setText(user.getAddress());
		tv_city.setText(user.getAddress());

		ll_address.setOnClickListener(this);
		tv_mycard.setOnClickListener(this);
		tv_birthday.setText(user.getBirthday());
		tv_email.setText(user.getEmail());
		tv_grade.setText(user.getGrade());
		String nick = user.getNick();
		// A null or empty nickname is shown as "匿名".
		if (nick == null || nick.equals("")) {
			nick = "匿名";
		}
		tv_nick.setText(nick);
		tv_name.setText(user.getName());
		tv_phone.setText(user.getPhone());
		String sex = user.getSex();
		// "2" shows female and any other non-empty value except "0" shows male; null, empty or "0"
		// leaves the label as it was.
		if (sex != null && !"".equals(sex) && !"0".equals(sex)) {
			tv_sex.setText("2".equals(user.getSex()) ? "女" : "男");
		}
		tv_nick.setText(nick);

		
		/***
		 * 头像:没有图片地址时读取本地头像文件，否则加载用户图片
		 */
		if ("".equals(user.getImage())) {
			// Only an empty image string reads the local portrait file; a null image goes to the
			// remote loader, since "".equals(null) is false.
			Bitmap bitmap = BitmapFactory.decodeFile(PublicUtil
					.getPortraitURI());
			if (bitmap != null) {
				iv_user.setImageBitmap(PublicUtil.toRoundBitmap(bitmap));
			}
		} else {
			new LoadingTopicImageAsyncTask(iv_user, MyCard.this, false,
					user.getImage(), "user").execute();
		}
	}

	@Override
	protected void onResume() {
		// prepareData must run first because initViews reads the user it loads.
		prepareData();
		initViews();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mycard:
			Intent intent = new Intent(this, CompleteInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_address:
			Intent intent2 = new Intent(this, AddressListActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

}
