/*
 * Email and password login screen built on LoginOrRegisterActivity. The button passes the trimmed
 * username and password fields to requestLogin, and canClick(false) runs once the listener is set.
 */
package com.melderio.mylove.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melderio.mylove.R;

/**
 * 邮箱密码登录页面
 * 
 */
public class LoginActivity extends LoginOrRegisterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initTitleView("登录");
		initView();
		findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLogin(((EditText) findViewById(R.id.username)).getText().toString().trim(),
						((EditText) findViewById(R.id.password)).getText().toString().trim());
			}
		});
		canClick(false);
	}
}
