/*
 * Keeps the chat login username and password in the app's default SharedPreferences under
 * "username" and "pwd", so they survive restarts; this is a different file from HXPreferenceUtils'
 * "saveInfo". Writes commit synchronously, and a missing key reads as null.
 */
package com.melderio.mylove;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 环信设置：保存聊天登录的用户名和密码，重启后仍保持登录
 */
public class MyLoveHXSDKModel {
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";
	private final SharedPreferences preferences;

	public MyLoveHXSDKModel(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setHXId(String hxId) {
		preferences.edit().putString(PREF_USERNAME, hxId).commit();
	}

	public String getHXId() {
		return preferences.getString(PREF_USERNAME, null);
	}

	public void setPwd(String pwd) {
		preferences.edit().putString(PREF_PWD, pwd).commit();
	}

	public String getPwd() {
		return preferences.getString(PREF_PWD, null);
	}
}
