/*
 * Settings screen with a notification switch and a logout button. The switch state is kept as the
 * string "true" or "false" under "is_notification" in the "system_settings" preferences, read once
 * in prepareData and written on every toggle through OnChanged. Logout clears that whole
 * preferences file, resets the app's user, opens the login screen and closes this one.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.pojo.User;
import com.dorvonia.suishenshang.util.PublicUtil;
import com.dorvonia.suishenshang.view.WiperSwitch;

/**
 * 设置页
 */
public class SettingsActivity extends Activity implements WiperSwitch.OnChangedListener{

	private TextView tv_title;


	private WiperSwitch ws;
	String is_notification;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		findViews();
		prepareData();
		initViews();
	}

	Button btn_exit;
	private void findViews() {
		ws=(WiperSwitch)findViewById(R.id.slip);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_exit=(Button)findViewById(R.id.btn_exit);
	}

	private void prepareData() {
		// Defaults to "false" when nothing is stored yet, so the switch starts off.
		is_notification= PublicUtil.getSharedValue(this,"system_settings", "is_notification", "false");
		
	}

	private void initViews() {
		// Sizes the switch view to the width the switch reports from getWid.
		ws.getLayoutParams().width=ws.getWid();
		// The stored value is checked before the listener is attached.
		if ("true".equals(is_notification)) {
			ws.setChecked(true);
		}
		ws.setOnChangedListener(this);
		
		findViewById(R.id.ib_right).setVisibility(View.INVISIBLE);
		findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
		tv_title.setText(R.string.common_settings);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clearing "system_settings" also erases the notification flag, so it is back to
				// its default of off at the next visit.
				SharedPreferences preferences=getSharedPreferences("system_settings"	, Context.MODE_PRIVATE);
				preferences.edit().clear().commit();
				JisiApp.getApp().setUser(new User());
				JisiApp.getApp().regout();
				startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
				finish();
			}
		});
	}

	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		PublicUtil.putSharedValue(this, "system_settings", "is_notification", checkState+"");
	}
}
