/*
 * Edits one saved address passed in as an extra along with its list index, and sends delete,
 * set-default or update requests on background tasks while a progress dialog is showing. On a
 * success result of 1, it changes its copy of the address: status 1 for set-default, id 0 for
 * delete, or the newly edited object for update. finish is overridden so that, however the screen
 * closes, the caller gets back the index and the current address. AddressListActivity reads id 0
 * as deleted and status 1 as the default.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Address;
import com.dorvonia.suishenshang.util.PublicUtil;

/**
 * 修改地址页面
 * 
 */
public class AddressDetailActivity extends Activity implements
		View.OnClickListener {

	private ProgressDialog dialog;

	TextView tv_title;
	Address address;
	Button btn_modify, btn_delete, btn_set_default;
	EditText et_addressee, et_city, et_address, et_code, et_phone;
	/**
	 * Reset before each update and cleared by getValue when any field is blank.
	 */
	private boolean isFilled = true;
	int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_detail);
		findViews();
		prepareData();
		initViews();
	}

	private void findViews() {
		tv_title = (TextView) findViewById(R.id.text_head_title);
		btn_modify = (Button) findViewById(R.id.btn_right);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_set_default = (Button) findViewById(R.id.btn_set_default);
		et_addressee = (EditText) findViewById(R.id.et_addressee);
		et_city = (EditText) findViewById(R.id.et_city);
		et_address = (EditText) findViewById(R.id.et_address);
		et_code = (EditText) findViewById(R.id.et_code);
		et_phone = (EditText) findViewById(R.id.et_phone);
	}

	private void prepareData() {
		Intent intent = getIntent();
		address = (Address) intent.getSerializableExtra("address");
		// Defaults to -1 when no index is passed; the value is only handed back to the caller in
		// finish.
		index = intent.getIntExtra("index", -1);
	}

	private void initViews() {
		tv_title.setText(R.string.address_detail);
		btn_modify.setText(R.string.modify);
		et_address.setText(address.getAddress());
		et_addressee.setText(address.getAddressee());
		et_city.setText(address.getArea());
		et_code.setText(address.getCode());
		et_phone.setText(address.getPhone());

		btn_delete.setOnClickListener(this);
		btn_set_default.setOnClickListener(this);
		btn_modify.setOnClickListener(this);
		
		// Status 1 marks the default address, so its delete and set-default buttons are hidden.
		if (address.getStatus() == 1) {
			btn_delete.setVisibility(View.GONE);
			btn_set_default.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		// Reuses the incoming intent, so its extras are overwritten with the current index and
		// address before setResult.
		Intent data = getIntent();
		data.putExtra("index", index);
		data.putExtra("address", address);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			address(2);
			break;
		case R.id.btn_set_default:
			address(1);
			break;
		case R.id.btn_right:
			updateAddress();
			break;
		default:
			break;
		}

	}

	/**
	 * type 2 deletes and type 1 sets the default, matching the click handler; the server result 1
	 * means success.
	 */
	private void address(final int type) {
		PublicUtil.init();
		dialog = ProgressDialog.show(this, null, "正在发送请求，请稍候...");
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				HttpMethod m = new HttpMethod(AddressDetailActivity.this);
				return m.address(address.getId(), type);
			}

			@Override
			protected void onPostExecute(Integer result) {
				dialog.dismiss();
				if (result == 1) {
					PublicUtil.showToast(AddressDetailActivity.this, type == 1 ? "设置成功"
							: "删除成功");
					if (type == 1) {
						address.setStatus(1);
					}else {
						// Setting id 0 tells the list screen to remove this entry when finish
						// returns the address.
						address.setId(0);
						finish();
					}
				}
			}
		}.execute();
	}

	private void updateAddress() {
		// Cleared here before the five getValue calls, which all run before the check, so any one
		// blank field blocks the request.
		isFilled = true;
		// A local copy shadows the field, so the screen's address is replaced only after the
		// server accepts the update.
		final Address address = new Address();
		address.setId(this.address.getId());
		address.setAddress(getValue(et_address));
		address.setArea(getValue(et_city));
		address.setAddressee(getValue(et_addressee));
		address.setCode(getValue(et_code));
		address.setPhone(getValue(et_phone));
		// The status is copied so an update does not change which address is the default.
		address.setStatus(this.address.getStatus());

		if (!isFilled) {
			PublicUtil.showToast(this, "您还有信息未填写");
		} else {
			PublicUtil.init();
			dialog = ProgressDialog.show(this, null, "正在发送请求，请稍候...");
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					HttpMethod m = new HttpMethod(AddressDetailActivity.this);
					return m.updateAddress(address);
				}

				@Override
				protected void onPostExecute(Integer result) {
					dialog.dismiss();
					if (result == 1) {
						PublicUtil.hideIM(getCurrentFocus());
						AddressDetailActivity.this.address = address;
						PublicUtil.showToast(AddressDetailActivity.this,
								"修改地址成功");
					} else {
						PublicUtil.showToast(AddressDetailActivity.this,
								"修改地址失败");
					}
				}
			}.execute();
		}
	}

	private String getValue(EditText editText) {
		// Trimming makes a field holding only spaces count as blank.
		String value = editText.getText().toString().trim();
		if (value.length() == 0) {
			isFilled = false;
		}
		return value;
	}
}
