/*
 * Shows the user's redeemed coupon records in a pull-to-refresh list that runs as a tab inside
 * ExchangeAndCollectionActivity, and lets them be deleted in batches. Each refresh fetches a page
 * on a background task and merges it into datas, the same list the adapter renders. The back and
 * delete buttons and the delete progress bar live in the parent's layout. The first delete press
 * turns on selection mode for every record, and the second confirms and deletes the checked ones.
 * The back key, back button and finish() all leave selection mode first and only close the screen
 * when it is already off.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alrorex.lib.PullToRefreshBase;
import com.alrorex.lib.PullToRefreshListView;
import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.adapter.ExchangeAdapter;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.dorvonia.suishenshang.util.SharedPreferUtils;
import com.dorvonia.suishenshang.util.ViewUtils;

import java.util.ArrayList;

import net.tsz.afinal.core.AsyncTask;

public class ExchangeActivity extends Activity implements View.OnClickListener{
	/**
	 * Shared by the adapter, the refresh task and the delete flow, so any change must be followed
	 * by notifyDataSetChanged.
	 */
	ArrayList<Preferential>datas=new ArrayList<Preferential>();
	ListView listView;
	PullToRefreshListView plist;
	ExchangeAdapter exchangeAdapter;
	Button btn_del;
	View btn_back;
	/**
	 * Kept so that onStop and the btn_pop_left case can dismiss the confirmation dialog.
	 */
	AlertDialog dialog;
	View pg_del;
	View exceptionView;
	/**
	 * List header used as a slot for the empty or error view; it is emptied whenever records
	 * arrive.
	 */
	LinearLayout pheadView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_lay);
		// findViews must run first, because the next two calls use listView, plist and the
		// parent's buttons.
		findViews();
		preparedViewsData();
		preparedDatas();
	}
	
	private void preparedViewsData() {
		 exchangeAdapter=new  ExchangeAdapter(ExchangeActivity.this,datas);
		 // Built hidden and never attached to the header here; each failure or empty case builds a
		 // new one with its own message.
		 exceptionView=ViewUtils.getExceptionView(getApplicationContext(),listView,"");
		 exceptionView.setVisibility(View.GONE);
		
		 pheadView=(LinearLayout) LayoutInflater.from(ExchangeActivity.this).inflate(R.layout.pheadview,null);
		 // The header is added before setAdapter, which older ListView versions require.
		 listView.addHeaderView(pheadView);
		listView.setAdapter(exchangeAdapter);
		
		btn_back.setOnClickListener(this);
		btn_del.setOnClickListener(this);
	}

	private void preparedDatas(){
		((JisiApp)getApplication()).SetOnCallBack(new JisiApp.CallBack() {
			@Override
			public void call(Object str, int state, int type) {
				plist.startLoad();
			}
		},"needToFresh");
		plist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(View view,final int scrollDirction) {
				new AsyncTask<Void, Void, ArrayList<Preferential>>() {

					@Override
					protected ArrayList<Preferential> doInBackground(Void... params) {
						// The offset sent is 0 on a pull down, and 0 on a pull up with nothing
						// shown; otherwise it is the id of the last record shown, e.g. 42 when
						// that record's id is 42.
						HttpMethod hm=new HttpMethod(ExchangeActivity.this);
						// 0 reloads from the start, 1 loads the records after the last one shown
						return hm.getMyPreferential(2,SharedPreferUtils.getLoadUserId(ExchangeActivity.this), scrollDirction==PullToRefreshBase.DIRECTION_DOWN?0:((scrollDirction==PullToRefreshBase.DIRECTION_UP)?((datas.isEmpty())?0:datas.get(datas.size()-1).getId()):0), 15);
					}
					@Override
					protected void onPostExecute(ArrayList<Preferential> result) {
						// Stops the refresh indicator before any branch, so it ends even when the
						// request fails.
						plist.onRefreshComplete();
						// A null result counts as a network failure; the message replaces the list
						// only when nothing is shown yet, and loaded records stay.
						if(result==null){
							if(datas.isEmpty()){
								exceptionView=ViewUtils.getExceptionView(getApplicationContext(),listView,getResources().getString(R.string.checknetservice));
								pheadView.removeAllViews();
								pheadView.addView(exceptionView);
								}
						}else{
							// An empty pull-down result shows the empty view and, at the clear
							// below, also removes stale records; an empty pull-up only shows a
							// toast.
							if(result.isEmpty()){
								if(scrollDirction==PullToRefreshBase.DIRECTION_DOWN){
									exceptionView=ViewUtils.getExceptionView(getApplicationContext(),listView,"您的优惠券没有任何兑换记录");
									pheadView.removeAllViews();
									pheadView.addView(exceptionView);
								}
								Toast.makeText(getApplicationContext(),scrollDirction==PullToRefreshBase.DIRECTION_DOWN?"您的优惠券没有任何兑换记录":"没有更多记录", Toast.LENGTH_SHORT).show();
							}else{
								pheadView.removeAllViews();
							}
							// A pull down replaces the list and a pull up appends, e.g. 15 shown
							// plus 15 fetched gives 30.
							if(scrollDirction==PullToRefreshBase.DIRECTION_DOWN)datas.clear();
							
							datas.addAll(result);
							exchangeAdapter.notifyDataSetChanged();
						}
					
					}
				}.execute();
				
			}
			
		});
		plist.startLoad();
	}
	
	private void findViews(){
		// Casts getParent(), so this activity only works as a tab of
		// ExchangeAndCollectionActivity.
		btn_back=((ExchangeAndCollectionActivity)getParent()).findViewById(R.id.btn_back);
		btn_del=(Button) ((ExchangeAndCollectionActivity)getParent()).findViewById(R.id.btn_del);
		pg_del=((ExchangeAndCollectionActivity)getParent()).findViewById(R.id.pb_del_pro);
		plist=(PullToRefreshListView) findViewById(R.id.list);
		listView=plist.getRefreshableView();
	}
	/**
	 * Reads only the first record's flag as the mode for the whole list, which holds because every
	 * toggle sets all records together; returns true when it switched the mode off, so callers
	 * skip closing.
	 */
	private boolean cannelDelState(){
		if(datas!=null&&datas.size()>0&&datas.get(0).isNeedToShow()){
			for(int i=0;i<datas.size();i++){
				datas.get(i).setNeedToShow(false);
			}
			exchangeAdapter.notifyDataSetChanged();
			return true;
		}else
			return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is always consumed; finish() checks the mode again, finds it off and
			// then closes.
			if(!cannelDelState())ExchangeActivity.this.finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the confirmation dialog so it does not outlive the visible screen.
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if(!cannelDelState())finish();
			break;
		case R.id.btn_del:
			if(datas==null||datas.size()==0){
				Toast.makeText(getApplicationContext(), "请选择要删除的项", Toast.LENGTH_SHORT).show();
				break;
			}
			// The first press only reveals the checkboxes; the delete path below needs a second
			// press.
			if(!datas.get(0).isNeedToShow()){
				for(int i=0;i<datas.size();i++){
					datas.get(i).setNeedToShow(true);
				}
				exchangeAdapter.notifyDataSetChanged();
			}else{
				boolean flg=false;
				// Set when any checked coupon is not yet expired, which adds a warning in front of
				// the confirmation text.
				boolean isNeedNoOverTimeToTip=false;
				for(int i=0;i<datas.size();i++){
					if(datas.get(i).isChecked()){
						flg=true;if(!datas.get(i).isHasOverTue())isNeedNoOverTimeToTip=true;
					}
				}
				if(!flg){
					Toast.makeText(getApplicationContext(), "请选择要删除的项", Toast.LENGTH_SHORT).show();
					return;
				}
				AlertDialog.Builder ab=new AlertDialog.Builder(this);
				ab.setTitle("提示!");
				ab.setMessage((isNeedNoOverTimeToTip?"选中的项中有未过期的优惠券,":"")+"确认删除选中项优惠券?");
				ab.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ExchangeActivity.this.dialog.dismiss();
					}
				});
				ab.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if(dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
						}
						// Rebuilds the ids from the current checks, e.g. records 7 and 9 give
						// "7,9," and the trim below makes it "7,9".
						String idz="";
						for(int i=0;i<datas.size();i++){
							if(datas.get(i).isChecked()){
								idz+=datas.get(i).getRecordId()+",";
							}
						}
						if(idz.length()==0){Toast.makeText(getApplicationContext(), "请选择要删除的项", Toast.LENGTH_SHORT).show();return;}
						 idz = idz.substring(0, idz.length()-1);
						final String deleteIds=idz;
						pg_del.setVisibility(View.VISIBLE);
						new AsyncTask<Void, Void, Boolean>(){
							@Override
							protected Boolean doInBackground(Void... params) {
								HttpMethod hm=new HttpMethod(ExchangeActivity.this);
								return hm.deletePreferential(SharedPreferUtils.getLoadUserId(ExchangeActivity.this), deleteIds);
							}
							@Override
							protected void onPostExecute(Boolean result) {
								pg_del.setVisibility(View.GONE);
								// A null result only hides the progress bar; true removes the
								// checked rows locally, and false shows a retry toast.
								if(result!=null){
									if(result){
										// Iterates backwards so each removal does not shift the
										// indices still to be visited.
										for(int i=datas.size()-1;i>=0;i--){
											if(datas.get(i).isChecked()){
												datas.remove(i);
											}
										}
										if(datas.isEmpty()){
											exceptionView=ViewUtils.getExceptionView(getApplicationContext(),listView,"您的没有任何兑换记录");
											pheadView.removeAllViews();
											pheadView.addView(exceptionView);
										}
										exchangeAdapter.notifyDataSetChanged();
										Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(getApplicationContext(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}.execute();
					}
				});
				// Stores the shown dialog so the cancel button, onStop and btn_pop_left can
				// dismiss it.
				dialog=ab.show();
			}
			break;
		case R.id.btn_pop_left:
			if(dialog!=null&&dialog.isShowing()){ 
				dialog.dismiss();}
			break;
		default:
			break;
		}
	}
	@Override
	public void finish() {
		// Because every close path goes through here, finish() leaves selection mode before it
		// closes.
		if(!cannelDelState())super.finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-attaches this activity to the parent's shared buttons each time the tab resumes, so
		// this tab handles them while it is in front.
		btn_del.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}
}
