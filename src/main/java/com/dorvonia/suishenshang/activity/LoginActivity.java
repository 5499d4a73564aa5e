/*
 * Login screen. It checks the length of the trimmed password, then calls HttpMethod.login on a
 * background thread while a progress dialog shows and the button reads as busy. A reply with a
 * non-zero user id is stored on the JisiApp singleton, together with its card JSON, and the screen
 * closes. Every call to finish reports RESULT_OK to the caller. A RESULT_OK coming back from the
 * register screen closes this screen as well.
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
import android.widget.Toast;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.User;
import com.dorvonia.suishenshang.util.PublicUtil;

/**
 * 登陆Activity
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private Button btn_login, btn_register;
	private EditText et_username, et_pw;
	private TextView tv_title;
	/**
	 * Blocks a second login request while one is running. It is set before the task starts and
	 * cleared in onPostExecute.
	 */
	private boolean isLogining;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViews();
		prepareData();
		initViews();
	}

	/**
	 * 控件绑定
	 */
	void findViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.common_login);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		et_pw = (EditText) findViewById(R.id.et_pw);
		et_username = (EditText) findViewById(R.id.et_username);
	}

	/**
	 * 绑定数据
	 */
	void prepareData() {

	}

	/**
	 * 初始化界面
	 */
	void initViews() {
		findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
		findViewById(R.id.ib_right).setVisibility(View.INVISIBLE);
		btn_register.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void finish() {
		// The result is RESULT_OK whether or not login succeeded, so callers must check the login
		// state themselves; MainActivity rechecks the uid.
		setResult(RESULT_OK);
		super.finish();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			Intent toRegit = new Intent(this, RegisterActivity.class);
			// Request code 1 is matched in onActivityResult, where a RESULT_OK from registration
			// finishes this screen too.
			startActivityForResult(toRegit, 1);
			break;
		case R.id.btn_login:
			{
				final String username = et_username.getText().toString().trim();
				final String pw = et_pw.getText().toString().trim();
				int len = pw.length();
				// Only passwords of 6 to 25 characters after trimming pass. For example, a
				// 5-character password shows the toast and sends nothing. The username is not
				// checked.
				if (len > 25 || len < 6) {
					Toast.makeText(getApplicationContext(), R.string.inputTPwd, Toast.LENGTH_SHORT).show();
					// Leaves the switch without starting a request.
					break;
				}
				if (!isLogining) {
					isLogining = true;
					btn_login.setText(R.string.login_ing);
					PublicUtil.init(); 
					dialog = ProgressDialog.show(LoginActivity.this, null, "正在发送请求，请稍候...");
					new AsyncTask<Void, Void, User>() {

						@Override
						protected User doInBackground(Void... params) {
							HttpMethod m = new HttpMethod(LoginActivity.this);
							// Runs off the UI thread. username and pw are final so the anonymous
							// task can capture them.
							return m.login(username, pw);
						}

						@Override
						protected void onPostExecute(User result) {
							// Restores the button and dismisses the dialog before looking at the
							// result, so the screen is usable again whether the login worked or
							// not.
							isLogining = false;
							btn_login.setText(R.string.common_login);
							dialog.dismiss();
							if (result != null) {
								if (result.getResponse() != null) {
									PublicUtil.showToast(LoginActivity.this,
											result.getResponse());
								}
								// A zero id means no logged-in user. Any response message has
								// already been shown, and the screen stays open for another try.
								if (result.getId() != 0) {
									JisiApp.getApp().setUser(result);
									JisiApp.getApp().setUserVipCard(result.getCardJson());
									finish();
								}
							}
						}

					}.execute();
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				finish();
				break;
			}
		}
	}
}
