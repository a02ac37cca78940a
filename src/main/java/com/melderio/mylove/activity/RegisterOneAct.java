/*
 * First registration step: checks the email and password fields, then passes a UserBean to
 * RegisterTwoAct as "bean" and finishes. The email can be prefilled from the "username" extra, and
 * the "id" extra is carried into the bean. The checks run in a fixed order and stop at the first
 * failure with a toast, so the user sees one problem at a time.
 */
package com.melderio.mylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melderio.mylove.R;
import com.melderio.mylove.bean.UserBean;

/**
 * 注册第一步：邮箱和密码
 * 
 */
public class RegisterOneAct extends BaseActivity {

	private EditText mEtEmail;//邮箱
	private EditText mEtPwd;//密码
	private EditText mEtPwdAgain;//重复密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_one);
		initTitleView("注册");
		mEtEmail = (EditText) findViewById(R.id.et_email);
		mEtPwd = (EditText) findViewById(R.id.et_pwd);
		mEtPwdAgain = (EditText) findViewById(R.id.et_pwd_again);
		// 用户名检查通过后带过来的邮箱
		mEtEmail.setText(getIntent().getStringExtra("username"));
	}

	private boolean checkEmail(String email) {
		String regEx = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
		return email.matches(regEx);
	}

	/**
	 * 下一步
	 * 
	 * @param view
	 */
	public void nextStep(View view) {
		// Fields are trimmed first, so spaces neither satisfy the emptiness checks nor count
		// toward the 6–12 length.
		String email = mEtEmail.getText().toString().trim();
		String pwd = mEtPwd.getText().toString().trim();
		String pwdagain = mEtPwdAgain.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_email_tip), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!checkEmail(email)) {
			Toast.makeText(this, "邮箱格式不正确！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, getResources().getString(R.string.Password_cannot_be_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		// The bounds are inclusive: "12345" is rejected, while "123456" and any 12-character
		// password pass.
		if (pwd.length() < 6 || pwd.length() > 12) {
			Toast.makeText(this, "密码长度为6-12位！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(pwdagain)) {
			Toast.makeText(this, getResources().getString(R.string.Confirm_password_cannot_be_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		if (pwdagain.length() < 6 || pwdagain.length() > 12) {
			Toast.makeText(this, "重复密码长度为6-12位！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!pwd.equals(pwdagain)) {
			Toast.makeText(this, getResources().getString(R.string.Two_input_password), Toast.LENGTH_SHORT).show();
			return;
		}
		UserBean user = new UserBean();
		user.setMail(email);
		user.setPwd(pwd);
		// 第三方登录的id，注册时一并绑定
		user.setId(getIntent().getStringExtra("id"));
		Intent intent = new Intent(this, RegisterTwoAct.class);
		intent.putExtra("bean", user);
		startActivity(intent);
		// Because this screen finishes, going back from step two skips it.
		finish();
	}
}
