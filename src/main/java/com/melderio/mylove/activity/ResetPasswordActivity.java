/*
 * Lets a logged-in user change the password. The three fields are checked, then the user id, the
 * old password and the new one are posted to the server. A "res" of "1" stores the new password in
 * MyLoveApplication and closes the screen; any other value shows the server's "msg". Two more
 * buttons go back or open the forgot-password flow.
 */
package com.melderio.mylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.MyLoveApplication;
import com.melderio.mylove.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码页面
 */
public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mEtOldPassWord;
	private EditText mEtNewPassword;
	private EditText mEtPasswordRepeat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initTitleView(R.string.user_change_password);
		initView();
	}

	private void initView() {
		mEtOldPassWord = (EditText) findViewById(R.id.et_old_password);
		mEtNewPassword = (EditText) findViewById(R.id.et_new_password);
		mEtPasswordRepeat = (EditText) findViewById(R.id.et_password_repeat);

		findViewById(R.id.bt_forget_password).setOnClickListener(this);
		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.bt_reset).setOnClickListener(this);
	}

	/**
	 * 检查是否可以发送请求
	 */
	private void canSendRequest() {
		// Inputs are trimmed first, so a field of only spaces counts as empty.
		String oldPassword = mEtOldPassWord.getText().toString().trim();
		String newPassword = mEtNewPassword.getText().toString().trim();
		String passwordRepeat = mEtPasswordRepeat.getText().toString().trim();

		// The old password is checked first, then both new fields, then that the two new values
		// match; only the first failure is reported.
		if (isEmpty(oldPassword)) {
			Toast.makeText(this, "请输入旧密码！", Toast.LENGTH_SHORT).show();
		} else if (isEmpty(newPassword) || isEmpty(passwordRepeat)) {
			Toast.makeText(this, "请输入新密码！", Toast.LENGTH_SHORT).show();
		} else if (!newPassword.equals(passwordRepeat)) {
			Toast.makeText(this,
					getResources().getString(R.string.Two_input_password),
					Toast.LENGTH_SHORT).show();
		} else {
			// 一切OK，可以发送请求
			sendResetPassword(newPassword, oldPassword);
		}
	}

	/**
	 * 发送重置密码请求
	 */
	private void sendResetPassword(final String newPassword, String oldPasswrod) {
		// The dialog is dismissed in the finally of onSuccess or in onFailure.
		showLoadingDialog(true);
		AsyncHttpClient client = MyLoveApplication.getInstance()
				.getHttpClient();
		RequestParams params = new RequestParams();

		// The user id comes from HXPreferenceUtils, where login or registration stored it.
		params.put("userid", HXPreferenceUtils.getInstance().getUserId());
		params.put("oldpwd", oldPasswrod);
		params.put("newpwd", newPassword);

		client.post(this, "http://www.app-server.example/ajax/uploadpwd.ashx", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							String res = response.getString("res");
							// Only the exact string "1" counts as success. A reply without "res"
							// throws JSONException and shows the data-error toast.
							if ("1".equals(res)) {
								// （重）保存密码到内存
								MyLoveApplication.getInstance().setPassword(
										newPassword);
								Toast.makeText(ResetPasswordActivity.this,
										"密碼修改成功", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								// 如果不是1表示修改密码失败，直接返回失败信息给用户
								Toast.makeText(ResetPasswordActivity.this,
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(ResetPasswordActivity.this,
									"服务端数据异常！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						} finally {
							dissLoadingDialog();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// A transport or HTTP failure only dismisses the dialog and shows no
						// message.
						dissLoadingDialog();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	/**
	 * True for null or ""; callers pass trimmed text, so whitespace-only input also counts as
	 * empty.
	 */
	private boolean isEmpty(String str) {
		if (str == null || "".equals(str)) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_reset:
			canSendRequest();
			break;
		case R.id.bt_forget_password:
			startActivity(new Intent(this, ForgetPasswordStepOneActivity.class));
			break;
		default:
			break;
		}
	}
}
