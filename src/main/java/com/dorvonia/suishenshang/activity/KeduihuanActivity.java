/*
 * Shows a pull-to-refresh list of Preferential items on the jifen_lay layout. onCreate binds the
 * views, attaches an adapter over the shared datas list, then registers a refresh listener and
 * starts a load. Each refresh runs an AsyncTask. Its result either appends to datas or, for a
 * downward pull, clears datas first. The adapter is then notified so the ListView redraws from
 * datas.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alrorex.lib.PullToRefreshBase;
import com.alrorex.lib.PullToRefreshListView;
import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.adapter.KeduihuanAdapter;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Preferential;

import java.util.ArrayList;

import net.tsz.afinal.core.AsyncTask;

public class KeduihuanActivity extends Activity{
	
	PullToRefreshListView plist;
	ListView listView;
	/**
	 * The adapter shares this list. It is changed in place and never replaced, so the adapter
	 * keeps seeing the same list.
	 */
	ArrayList<Preferential> datas=new ArrayList<Preferential>();
	KeduihuanAdapter exchangeAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_lay);
		
		// Order matters here: findViews sets plist and listView, and the next two calls use them.
		findViews();
		preparedViewsData();
		preparedDatas();
	}
	
	private void preparedViewsData(){
		exchangeAdapter= new KeduihuanAdapter(this, datas);
		listView.setAdapter(exchangeAdapter);
	}
	
	/**
	 * 准备数据
	 */
	private void preparedDatas(){
		plist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh(View view, final int scrollDirction) {
				
				new AsyncTask<Void, Void, ArrayList<Preferential>>() {
					
					@Override
					protected ArrayList<Preferential> doInBackground(Void... arg0) {
						new HttpMethod(KeduihuanActivity.this);
						// Returns a new empty list, so onPostExecute always gets a non-null
						// result.
						return new ArrayList<Preferential>();
					}
					
					@Override
					protected void onPostExecute(ArrayList<Preferential> result) {
						// Stops the refresh indicator first, even when the result is null.
						plist.onRefreshComplete();
						
						if (result != null) {
							// 0: 下拉刷新，先清空旧数据
							if (scrollDirction == PullToRefreshBase.DIRECTION_DOWN) {
								datas.clear();
							}
							 // Appends five new Preferential objects. After a downward pull the
							 // list holds exactly five; any other direction grows it by five, for
							 // example from 5 to 10.
							 datas.add(new Preferential());
							 datas.add(new Preferential());
							 datas.add(new Preferential());
							 datas.add(new Preferential());
							 datas.add(new Preferential());
							exchangeAdapter.notifyDataSetChanged();
						}
					}
				}.execute();
			}
		});
		// Starts the first load once the listener above is registered.
		plist.startLoad(); 
	
	}
	/**
	 * 控件绑定
	 */
	private void findViews(){
		plist=(PullToRefreshListView) findViewById(R.id.list);
		listView=plist.getRefreshableView();
	}
}
