/*
 * Shows the user's delivery addresses in a pull-to-refresh list and hands the tapped one back to
 * the caller as the "address" extra of a RESULT_OK result. Every refresh reloads the full list
 * from the server through GetDataTask, and the load starts once the listener is in place at the
 * end of onCreate. Results from the new-address screen (request 2) and from edits (request 1)
 * update the same addresses list in place, which the adapter shows. When an address is added, or
 * an edit gives one address status 1, the other entries are set to status 0.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.lib.PullToRefreshBase;
import com.alrorex.lib.PullToRefreshListView;
import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.adapter.SelectAddressAdapter;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Address;
import com.dorvonia.suishenshang.util.PublicUtil;

import java.util.ArrayList;

/**
 * 收货地址选择
 */
public class SelectAddressListActivity extends Activity {

	TextView tv_title;

	/**
	 * 标识是否有点击选择按钮了
	 */
	boolean hasSelected;

	private ImageButton ib_new;

	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private SelectAddressAdapter adapter;

	private ArrayList<Address> addresses;

	private GetDataTask getDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		findViews();
		prepareData();
		initViews();
		mPullRefreshListView.startLoad();
	}

	private void findViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_new = (ImageButton) findViewById(R.id.ib_right);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
		listView = mPullRefreshListView.getRefreshableView();
	}

	private void prepareData() {
		addresses = new ArrayList<Address>();
		adapter = new SelectAddressAdapter(this, addresses);

		adapter.setOnItemClick(new SelectAddressAdapter.ItemClick() {

			@Override
			public void call(int itemIndex) {
				// Reuses the Intent that started this screen as the result, so the caller gets
				// back its own extras plus "address".
				Intent data = getIntent();
				data.putExtra("address", addresses.get(itemIndex));
				setResult(Activity.RESULT_OK, data);

				hasSelected = true;

				finish();
			}
		});
	}

	private void initViews() {
		tv_title.setText("我的地址");
		findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
		ib_new.setImageResource(R.drawable.icon_new);
		listView.setAdapter(adapter);
		// Set before startLoad in onCreate so the first load also goes through GetDataTask.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(View refreshView, int scrollDirction) {
				PublicUtil.init();
				getDataTask = new GetDataTask();
				getDataTask.execute(scrollDirction);
			}

		});

		ib_new.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivityForResult(new Intent(SelectAddressListActivity.this, NewAddressActivity.class), 2);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {// 编辑地址

				// An id of 0 in the returned address means it should be removed at "index".
				// Otherwise it replaces the entry at that position. If the extra is missing,
				// "index" falls back to -1.
				Address address = (Address) data.getSerializableExtra("address");
				int index = data.getIntExtra("index", -1);
				if (address.getId() != 0) {

					// Only when an edit gives the address status 1 and the entry it replaces did
					// not have it are all entries reset to 0 first. The replacement then stays the
					// only one with status 1.
					if (address.getStatus() == 1 && addresses.get(index).getStatus() != 1)
						for (int i = 0; i < addresses.size(); i++) {
							Address add = addresses.get(i);
							add.setStatus(0);
						}

					addresses.set(index, address);

				} else
					addresses.remove(index);
				adapter.notifyDataSetChanged();
			} else if (requestCode == 2) {// 新增地址
				Address address = (Address) data.getSerializableExtra("address");
				// A new address is appended only if it has a non-zero id. All existing entries are
				// reset to status 0 first, whatever status the new one has.
				if (address.getId() != 0) {

					for (int i = 0; i < addresses.size(); i++) {
						Address add = addresses.get(i);
						add.setStatus(0);
					}
					addresses.add(address);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Loads the address list for the refresh listener. The scroll direction is passed in but does
	 * not change the request.
	 */
	private class GetDataTask extends AsyncTask<Integer, String, ArrayList<Address>> {

		@Override
		protected ArrayList<Address> doInBackground(Integer... param) {
			return new HttpMethod(SelectAddressListActivity.this).getAddress();
		}

		@Override
		protected void onPostExecute(ArrayList<Address> list) {

			// Replaces the whole list instead of appending, so pulling in either direction gives
			// the same full reload. onRefreshComplete then ends the refresh state of the list.
			addresses.clear();
			addresses.addAll(list);

			adapter.notifyDataSetChanged();

			mPullRefreshListView.onRefreshComplete();
		}
	}
}
