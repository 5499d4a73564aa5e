/*
 * Hosts two tabs in a TabHost, the coupon exchange list and CollectionActivity, and switches
 * between them through a radio group. onCreate first clears notifications, then builds the tabs,
 * then wires the radio buttons. Child tabs read their back and delete buttons from this activity's
 * layout.
 */
package com.dorvonia.suishenshang.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.util.NotificationUtils;

public class ExchangeAndCollectionActivity extends TabActivity  {
	public RadioGroup radioGroup;
	public TabHost tabHost;
	private static final String EX_TAB ="ex";
	public static final String CO_TAB ="co";
	public TabHost.TabSpec exSpec;
	public TabHost.TabSpec coSpec;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_co_lay);
		NotificationUtils nfu=new NotificationUtils(this);
		nfu.clearNotification();
		findViews();
		initViews();
	}
	void findViews()
	{
		tabHost =getTabHost();
		tabHost =(TabHost) findViewById(android.R.id.tabhost);
		exSpec=tabHost.newTabSpec(EX_TAB).setIndicator(EX_TAB).setContent(new Intent(this, ExchangeActivity.class));
		coSpec=tabHost.newTabSpec(CO_TAB).setIndicator(CO_TAB).setContent(new Intent(this, CollectionActivity.class));
		tabHost.addTab(exSpec);
		tabHost.addTab(coSpec);
		radioGroup = (RadioGroup) findViewById(R.id.main_btns);
	}
	/**
	 * Index 0 is the exchange tab and 1 the collection tab, by order of addTab. The matching radio
	 * button is checked so the buttons stay in step with the tab; any other index unchecks both.
	 */
	public void setTagPage(int i){
		tabHost.setCurrentTab(i);
		((RadioButton)findViewById(R.id.rb_ex)).setChecked((i==0));
		((RadioButton)findViewById(R.id.rb_co)).setChecked((i==1));
	}
	void initViews()
	{
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio id to its tab tag; other ids leave the current tab.
				switch (checkedId) {
				case R.id.rb_ex:
					tabHost.setCurrentTabByTag(EX_TAB);
					break;
				case R.id.rb_co:
					tabHost.setCurrentTabByTag(CO_TAB);
					break;
				default:
					break;
				}
			}
		});
	}
}
