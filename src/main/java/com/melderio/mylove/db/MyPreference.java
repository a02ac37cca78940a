/*
 * Wraps one private SharedPreferences file that holds the coin balance, email and password as
 * strings. getInstance keeps one instance per application context. Every setter writes with
 * commit, so the value is on disk when the call returns.
 */
package com.melderio.mylove.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的密约币、邮箱和密码
 */
public class MyPreference {
	private static final String PREFERENCE_NAME = "mylove";
	private static final String KEY_YUYUE_MONEY = "yuyue_money";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_PWD = "pwd";
	private static MyPreference instance;
	private final Context context;
	private final SharedPreferences sp;

	private MyPreference(Context context) {
		// Always the application context, since getInstance passes only that; getInstance compares
		// it by identity.
		this.context = context;
		sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized MyPreference getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// 应用重新创建时换用新的存储
		if (instance == null || instance.context != appContext) {
			instance = new MyPreference(appContext);
		}
		return instance;
	}

	/**
	 * 密约币，未登录时为0
	 */
	public String getYuyueMoney() {
		// Returns "0" until a value has been saved.
		return sp.getString(KEY_YUYUE_MONEY, "0");
	}

	public void setYuyueMoney(String money) {
		sp.edit().putString(KEY_YUYUE_MONEY, money).commit();
	}

	public String getEmail() {
		return sp.getString(KEY_EMAIL, null);
	}

	public void setEmail(String email) {
		sp.edit().putString(KEY_EMAIL, email).commit();
	}

	public void setPwd(String pwd) {
		sp.edit().putString(KEY_PWD, pwd).commit();
	}
}
