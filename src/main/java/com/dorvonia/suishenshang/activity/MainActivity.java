/*
 * Hosts four tabs (youhui, store, yule and mycenter), each backed by its own activity and switched
 * through a RadioGroup instead of tab indicators. The activity registers itself with JisiApp when
 * created. The QR code button opens QRcodeActivity for a result rather than a tab; the index it
 * returns checks a radio button, and index 3 finishes this activity. The my-center button shows
 * its tab only when JisiApp reports a uid above zero. Otherwise it opens LoginActivity, and the
 * uid is checked again on return.
 */
package com.dorvonia.suishenshang.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.dorvonia.suishenshang.R;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {
	private static final String QRCODE_TAB = "QRcode";
	private static final String MYCENTER_TAB = "mycenter";
	public static final String YOUHUI_TAB = "youhui";
	public static final String STORE_TAB = "store";
	private static final String YULE_TAB = "yule";
	public TabHost tabHost;
	public RadioGroup radioGroup;
	public TabHost.TabSpec QRcodeSpec, mycenterSpec, youhuiSpec,
			storeSpec, yuleSpec;
	/**
	 * Radio id of the last chosen tab, youhui by default to match the tab shown in initViews.
	 * rb_mycenter does not update it, so after a failed login the check can go back to the earlier
	 * button.
	 */
	int selectTab = R.id.rb_youhui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViews();
		initViews();
		JisiApp.getApp().setActivity(this);
	}

	/**
	 * 绑定控件
	 */
	void findViews() {
		tabHost = getTabHost();
		youhuiSpec = tabHost
				.newTabSpec(YOUHUI_TAB)
				.setIndicator(YOUHUI_TAB)
				.setContent(new Intent(this, YouhuiActivity.class));
		storeSpec = tabHost
				.newTabSpec(STORE_TAB)
				.setIndicator(STORE_TAB)
				.setContent(new Intent(this, GoodsActivity.class));
		yuleSpec = tabHost
				.newTabSpec(YULE_TAB)
				.setIndicator(YULE_TAB)
				.setContent(new Intent(this, GameActivity.class));
		
		mycenterSpec = tabHost
				.newTabSpec(MYCENTER_TAB)
				.setIndicator(MYCENTER_TAB)
				.setContent(new Intent(this, MyCenterActivity.class));
		tabHost.addTab(youhuiSpec);
		tabHost.addTab(storeSpec);
		tabHost.addTab(yuleSpec);
		tabHost.addTab(mycenterSpec);
		radioGroup = (RadioGroup) findViewById(R.id.main_btns);
	}

	/**
	 * 初始化界面
	 */
	void initViews() {
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_youhui:
							tabHost.setCurrentTabByTag(YOUHUI_TAB);
							selectTab = R.id.rb_youhui;
							
							break;
						case R.id.rb_store:
							tabHost.setCurrentTabByTag(STORE_TAB);
							selectTab = R.id.rb_store;
							
							break;
						case R.id.rb_yule:
							tabHost.setCurrentTabByTag(YULE_TAB);
							selectTab = R.id.rb_yule;
							
							break;
						case R.id.rb_qrcode:
							selectTab = R.id.rb_qrcode;
							// Opens the scanner as its own activity with a zoom transition.
							// Request code 1 handles its return.
							startActivityForResult(new Intent(MainActivity.this,
									QRcodeActivity.class), 1);
							overridePendingTransition(R.anim.zoomin,
									R.anim.zoomout);
							break;
						case R.id.rb_mycenter:
							
							
							// A uid above zero counts as logged in. Otherwise LoginActivity opens
							// with request code 2 and the current tab stays as it was.
							if (JisiApp.getApp().getUid() > 0) {
								tabHost.setCurrentTabByTag(MYCENTER_TAB);
							} else
								startActivityForResult(new Intent(
										MainActivity.this, LoginActivity.class), 2);
							break;
						}
					}
				});
		// Shows the youhui tab at start, in line with the initial selectTab.
		tabHost.setCurrentTabByTag(YOUHUI_TAB);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// Defaults to 3 when the extra is missing. Checking the radio child fires the
				// listener above, which switches the tab. An index of 3 then also finishes this
				// activity.
				int i = data.getIntExtra("index", 3);
				((RadioButton) radioGroup.getChildAt(i)).setChecked(true);
				if (i == 3) {
					finish();
				}
			} else if (requestCode == 2) {
				// LoginActivity always returns RESULT_OK, so success is judged by the uid. Above
				// zero shows my-center; otherwise the button stored in selectTab is checked again.
				if (JisiApp.getApp().getUid() > 0) {
					tabHost.setCurrentTabByTag(MYCENTER_TAB);
				} else {
					((RadioButton) radioGroup.findViewById(selectTab))
					.setChecked(true);
				}
			}
		}
	}
}
