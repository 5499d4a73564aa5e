/*
 * Shows the coupon list layout and opens YouHuiDetailActivity when any row is tapped. No extras
 * are passed, so the detail screen gets nothing about which row was chosen. One sample coupon
 * entry is built as a key-value map in onCreate.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvonia.suishenshang.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyYouhuiQuanActivity extends Activity {

	ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myyouhuiquan);
		HashMap<String, String> data;
		ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
		data = new HashMap<String, String>();
		data.put("title", "示例酒家");
		data.put("dic", "50元代金券");
		data.put("method", "免费领取");
		data.put("type", "川菜");
		data.put("downcount", "1358次下载");
		datas.add(data);

		list = (ListView) findViewById(R.id.list);
		// Row position and id are ignored, so every row opens the same detail screen.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				startActivity(new Intent(MyYouhuiQuanActivity.this,
						YouHuiDetailActivity.class));
			}
		});
	}
}
