/*
 * Registers a new account from a user name and a password typed twice. onClick checks the input in
 * order: all three fields filled, then both passwords equal, then a length of 6 to 25. Only after
 * that does it post the name and password on an AsyncTask while a progress dialog shows. isReging
 * blocks a second request until the first returns. A non-zero user id stores the user app-wide and
 * opens CompleteInfoActivity; the login button switches to LoginActivity instead. Both paths close
 * this screen through finish(), which always reports RESULT_OK.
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

public class RegisterActivity extends Activity implements View.OnClickListener {
    private TextView tv_title;
    private Button btn_register;
    private Button btn_login;
    private EditText et_username, et_pw, et_pw1;

    private ProgressDialog dialog;
    /**
     * True from the start of a request until its onPostExecute runs; taps on register in between
     * start nothing.
     */
    private boolean isReging;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        findViews();
        prepareData();
        initViews();
    }

    void findViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.common_register);
        et_username = (EditText) findViewById(R.id.et_username);
        et_pw = (EditText) findViewById(R.id.et_pw);
        et_pw1 = (EditText) findViewById(R.id.et_pw1);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_register = (Button) findViewById(R.id.btn_register);
    }

    void prepareData() {

    }

    void initViews() {
        findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
        findViewById(R.id.ib_right).setVisibility(View.INVISIBLE);
        btn_register.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void finish() {
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                final String username = et_username.getText().toString().trim();
                final String pw = et_pw.getText().toString().trim();
                String pw1 = et_pw1.getText().toString().trim();

                // Any empty field ends the click without a message or a request.
                if (username.equals("") || pw.equals("") || pw1.equals(""))
                    ;
                else if (!et_pw1.getText().toString().trim()
                        .equals(et_pw.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(),
                            R.string.notsameoftwocountpwd,
                            Toast.LENGTH_SHORT).show();
                } else if (et_pw1.getText().toString().trim().length() > 25
                        || et_pw1.getText().toString().trim().length() < 6) {
                    Toast.makeText(getApplicationContext(), R.string.inputTPwd,
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (!isReging) {
                        isReging = true;
                        dialog = ProgressDialog.show(this, null,
                                "正在发送请求，请稍候...");
                        PublicUtil.init();
                        new AsyncTask<Void, Void, User>() {
                            @Override
                            protected User doInBackground(Void... params) {
                                HttpMethod m = new HttpMethod(RegisterActivity.this);
                                // Yields a User or null; onPostExecute handles both.
                                return m.reg(username, pw);
                            }

                            protected void onPostExecute(User result) {
                                // Reset before any checks, so every outcome, including a null
                                // result, allows another attempt.
                                isReging = false;
                                dialog.dismiss();
                                if (result != null) {
                                    // The server's message is shown whether or not the
                                    // registration succeeded.
                                    if (result.getResponse() != null) {
                                        PublicUtil.showToast(RegisterActivity.this, result.getResponse());
                                    }
                                    // An id of 0 leaves the user on this screen to correct the
                                    // input.
                                    if (result.getId() != 0) {// 注册成功
                                        JisiApp.getApp().setUser(result);

                                        Intent intent = new Intent(RegisterActivity.this,
                                                CompleteInfoActivity.class);
                                        intent.putExtra("register", true);
                                        startActivity(intent);
                                        // Closing this screen means the back button on
                                        // CompleteInfoActivity does not return to the registration
                                        // form.
                                        finish();
                                    }

                                }
                            }
                        }.execute();

                    }
                }
                break;
            case R.id.btn_login:
                // Replaces this screen with LoginActivity rather than stacking on top of it.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps the progress dialog from outliving the visible activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
