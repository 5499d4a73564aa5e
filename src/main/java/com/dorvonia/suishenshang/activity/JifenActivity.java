/*
 * Hosts two tabs in a TabHost, KeduihuanActivity under "ex" and MingxiActivity under "co", and
 * switches between them from the radio group. The tag strings also serve as the tab indicators.
 * "ex" is added first, so it is the tab shown at start.
 */
package com.dorvonia.suishenshang.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.dorvonia.suishenshang.R;

/**
 * 积分兑换或者明细 类
 * 
 * @desc: 此类只负责切换标签
 * 
 */
public class JifenActivity extends TabActivity {

	public TabHost tabHost;
	private static final String EX_TAB = "ex";
	public static final String CO_TAB = "co";
	public TabHost.TabSpec coSpec, exSpec;
	public RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_co_lay);
		findViews();
		initViews();
	}

	void findViews() {
		tabHost = getTabHost();
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		exSpec = tabHost.newTabSpec(EX_TAB).setIndicator(EX_TAB)
				.setContent(new Intent(this, KeduihuanActivity.class));
		coSpec = tabHost.newTabSpec(CO_TAB).setIndicator(CO_TAB)
				.setContent(new Intent(this, MingxiActivity.class));
		tabHost.addTab(exSpec);
		tabHost.addTab(coSpec);

		radioGroup = (RadioGroup) findViewById(R.id.main_btns);
	}

	void initViews() {
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any other checked id leaves the current tab unchanged.
						switch (checkedId) {
						case R.id.rb_ex:
							tabHost.setCurrentTabByTag(EX_TAB);
							break;
						case R.id.rb_co:
							tabHost.setCurrentTabByTag(CO_TAB);
							break;
						}
					}
				});
	}
}
