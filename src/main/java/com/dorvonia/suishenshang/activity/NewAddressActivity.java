/*
 * Collects a new delivery address from five text fields, posts it to the server on a background
 * task and hands it back to the caller as the "address" result extra. onCreate binds the views,
 * creates an empty Address and fills the fields from it. The save button runs addAddress, which
 * reads every field through getValue and posts only when none is empty. When the server returns an
 * id other than -1, the id is stored on the Address and finish() returns the object with
 * RESULT_OK.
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
 * 新增地址
 * 
 * 
 */
public class NewAddressActivity extends Activity implements View.OnClickListener {
	TextView tv_title;
	EditText et_addressee;
	EditText et_city;
	EditText et_phone;
	EditText et_address;
	EditText et_code;
	Address address;
	Button btn_save;
	int index;

	/**
	 * Cleared by getValue as a side effect of reading an empty field, and set back to true by
	 * addAddress before each read pass, so an empty field from an earlier attempt does not block a
	 * later one.
	 */
	boolean isFilled = true;

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_address);
		findViews();
		prepareData();
		initViews();
	}

	private void findViews() {
		tv_title = (TextView) findViewById(R.id.text_head_title);
		btn_save = (Button) findViewById(R.id.btn_right);
		et_addressee = (EditText) findViewById(R.id.et_addressee);
		et_city = (EditText) findViewById(R.id.et_city);
		et_address = (EditText) findViewById(R.id.et_address);
		et_code = (EditText) findViewById(R.id.et_code);
		et_phone = (EditText) findViewById(R.id.et_phone);
	}

	private void prepareData() {
		Intent intent = getIntent();
		address = new Address();
		// Defaults to -1 when the launching Intent carries no "index" extra.
		index = intent.getIntExtra("index", -1);
	};

	private void initViews() {
		tv_title.setText(R.string.new_address);
		btn_save.setText(R.string.common_save);

		et_address.setText(address.getAddress());
		et_addressee.setText(address.getAddressee());
		et_city.setText(address.getAddress());
		et_code.setText(address.getCode());
		et_phone.setText(address.getPhone());
		btn_save.setOnClickListener(this);

	}

	@Override
	public void finish() {
		PublicUtil.hideIM(getCurrentFocus());
		// The launching Intent is reused as the result, so its extras, such as "index", travel
		// back together with the address.
		Intent data = getIntent();
		data.putExtra("address", address);
		setResult(Activity.RESULT_OK, data);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			addAddress();
			break;
		default:
			break;
		}

	}

	/**
	 * 上传新地址
	 */
	private void addAddress() {
		// Must come before the reads below, because any of the five getValue calls may clear it.
		isFilled = true;
		address.setAddress(getValue(et_address));
		address.setAddressee(getValue(et_addressee));
		address.setArea(getValue(et_city));
		address.setCode(getValue(et_code));
		address.setPhone(getValue(et_phone));
		address.setStatus(1);

		if (!isFilled) {
			PublicUtil.showToast(this, "您还有信息未填写");
		} else {
			PublicUtil.init();
			dialog = ProgressDialog.show(this, null, "正在发送请求，请稍候...");
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					HttpMethod m = new HttpMethod(NewAddressActivity.this);
					// Returns the new server id, or -1 on failure; onPostExecute branches on that
					// value.
					return m.addAddress(address);
				}

				protected void onPostExecute(Integer result) {
					dialog.dismiss();
					// Only a result other than -1 closes the screen. On -1 the progress dialog is
					// already dismissed, so the user can edit the fields and save again.
					if (result != -1) {
						address.setId(result);
						finish();
					} else
						PublicUtil.showToast(NewAddressActivity.this, "新增地址失败");
				};
			}.execute();
		}

	}

	private String getValue(EditText editText) {
		// Whitespace-only input trims to an empty string and counts as missing. The trimmed text
		// is the value stored on the Address.
		String value = editText.getText().toString().trim();
		if (value.length() == 0) {
			isFilled = false;
		}
		return value;
	}
}
