/*
 * Shows the user's addresses in a pull-to-refresh list that loads from the server on refresh. It
 * keeps those changes in step with the detail and new-address screens through onActivityResult.
 * The adapter wraps the same addresses list that this class changes in place, so every change is
 * followed by notifyDataSetChanged.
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
import com.dorvonia.suishenshang.adapter.AddressAdapter;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Address;
import com.dorvonia.suishenshang.util.PublicUtil;

import java.util.ArrayList;

public class AddressListActivity extends Activity {

	TextView tv_title;

	private ImageButton ib_new;
	private ArrayList<Address> addresses;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private AddressAdapter adapter;
	private GetDataTask getDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);

		findViews();
		prepareData();
		initViews();

		// Runs after initViews so the adapter and refresh listener are already set when loading
		// starts.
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
		adapter = new AddressAdapter(this, addresses);
	}

	private void initViews() {
		tv_title.setText("我的地址");
		findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
		ib_new.setImageResource(R.drawable.icon_new);

		listView.setAdapter(adapter);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(View view, int scrollDirction) {
						PublicUtil.init();
						getDataTask = new GetDataTask();
						getDataTask.execute(scrollDirction);
					}
				});
		
		ib_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 2 marks a result from the new-address screen in onActivityResult.
				startActivityForResult(new Intent(AddressListActivity.this,
						NewAddressActivity.class), 2);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request code 1 brings back an edited address and its index; id 0 means it was
			// deleted.
			if (requestCode == 1) {
				Address address = (Address) data.getSerializableExtra(
						"address");
				int index = data.getIntExtra("index", -1);
				if (address.getId() != 0) {
					// Keeps a single default: when the returned address has become the default,
					// every entry is set to status 0 before it is stored. Example: with [A(1),
					// B(0)] and B returned with status 1 at index 1, A becomes 0 and B is
					// replaced.
					if (address.getStatus() == 1
							&& addresses.get(index).getStatus() != 1) {
						for (int i = 0; i < addresses.size(); i++) {
							Address add = addresses.get(i);
							add.setStatus(0);
						}
					}
					addresses.set(index, address);
				} else {
					addresses.remove(index);
				}
				adapter.notifyDataSetChanged();
			} else if (requestCode == 2) {
				Address address = (Address) data.getSerializableExtra(
						"address");
				// Id 0 means nothing was created; otherwise every existing entry's status is set
				// to 0 before the new address is added at the end.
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

	private class GetDataTask extends
			AsyncTask<Integer, String, ArrayList<Address>> {

		@Override
		protected ArrayList<Address> doInBackground(Integer... param) {
			return new HttpMethod(AddressListActivity.this).getAddress();
		}

		@Override
		protected void onPostExecute(ArrayList<Address> result) {
			if (result != null) {
				// The list is cleared and refilled in place because the adapter holds this same
				// list; a null result keeps the old entries.
				addresses.clear();
				addresses.addAll(result);
			}
			adapter.notifyDataSetChanged();
			// Called whether or not data arrived, so the refresh header is always finished.
			mPullRefreshListView.onRefreshComplete();
		}
	}
}
