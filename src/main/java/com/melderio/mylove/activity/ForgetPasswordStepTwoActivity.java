/*
 * Runs the last step of the account-based reset. It checks that the new password and its repeat
 * are non-empty and equal, then posts the userid extra and the password to the change service.
 * When the reply has res "1", it stores the password in the application and opens
 * SecurityCenterActiivity for the "login" flow, or LoginActivity otherwise.
 */
package com.melderio.mylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melderio.mylove.MyLoveApplication;
import com.melderio.mylove.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordStepTwoActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mEdtNewPassWord;

	private EditText mEdtPassWordRepeat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password_steptwo);
		initTitleView(R.string.user_forget_password_two_title);
		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {

		mEdtNewPassWord = (EditText) findViewById(R.id.edt_new_password);

		mEdtPassWordRepeat = (EditText) findViewById(R.id.edt_new_password_repeat);

		findViewById(R.id.bt_submit).setOnClickListener(this);

	}

	/**
	 * 发送请求
	 */
	private void sendRequest() {
		String newPassWord = mEdtNewPassWord.getText().toString().trim();
		String passWordRepeat = mEdtPassWordRepeat.getText().toString().trim();
		// The checks run in order and only the first failure shows a toast; no request is sent
		// unless all three pass.
		if (isEmpty(newPassWord)) {
			Toast.makeText(this, "请输入新密码！", Toast.LENGTH_SHORT).show();
		} else if (isEmpty(passWordRepeat)) {
			Toast.makeText(this, "请输入重复输入新密码！", Toast.LENGTH_SHORT).show();
		} else if (!newPassWord.equals(passWordRepeat)) {
			Toast.makeText(this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
		} else {
			requestGetCaptcha(newPassWord);
		}
	}

	private boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			sendRequest();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the userid from the intent and the new password, and handles the JSON reply.
	 */
	private void requestGetCaptcha(final String newPassWord) {
		showLoadingDialog(true);
		AsyncHttpClient client = MyLoveApplication.getInstance()
				.getHttpClient();
		RequestParams params = new RequestParams();
		String userid = getIntent().getStringExtra("userid");
		// Step one can pass a null userid in the logged-out flow; the dialog is closed at once and
		// no request is made.
		if (userid == null) {
			dissLoadingDialog();
			Toast.makeText(this, "数据异常请重新进入！", Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("userid", userid);
		params.put("newpwd", newPassWord);
		client.post(this, "http://www.service.example/ajax/changepwd.ashx", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							String res = response.getString("res");
							if ("1".equals(res)) {
								// The new password is stored in the application only after the
								// server reports success.
								MyLoveApplication.getInstance().setPassword(newPassWord);
								Toast.makeText(ForgetPasswordStepTwoActivity.this,
										"密码修改成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = null;
								// A missing islogin, or any value other than "login", routes to
								// LoginActivity.
								if (getIntent().getStringExtra("islogin") != null
										&& getIntent().getStringExtra("islogin").equals("login")) {
									intent = new Intent(ForgetPasswordStepTwoActivity.this, SecurityCenterActiivity.class);
								} else {
									intent = new Intent(ForgetPasswordStepTwoActivity.this, LoginActivity.class);
								}
								// If the target activity is already in the task, the activities
								// above it, including both reset steps, are closed; otherwise a
								// new instance is started on top.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							} else {
								Toast.makeText(ForgetPasswordStepTwoActivity.this,
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(ForgetPasswordStepTwoActivity.this,
									"服务端数据异常！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}finally{
							// Runs on both the success and the JSON-error paths, so the dialog
							// never stays open after a reply.
							dissLoadingDialog();
						}
						super.onSuccess(statusCode, headers, response);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// A failed request only closes the dialog; the fields keep their values so
						// the user can retry.
						dissLoadingDialog();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});
	}

}
