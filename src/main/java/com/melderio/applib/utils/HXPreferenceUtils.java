/*
 * Stores the user id and the user number as strings in the private "saveInfo" preferences file,
 * through one shared instance. init must run before any getter or setter, because they all use the
 * static SharedPreferences it sets; MyLoveApplication.onCreate calls it. Setters commit
 * synchronously, and a key that was never written reads as null.
 */
package com.melderio.applib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的用户id和密约号
 */
public class HXPreferenceUtils {
	private static final String PREFERENCE_NAME = "saveInfo";
	private static final String SHARED_KEY_USER_ID = "shared_key_user_id";
	private static final String SHARED_KEY_NATIVE_USER_NUMBER = "shared_key_native_user_number";
	private static final HXPreferenceUtils mPreferenceUtils = new HXPreferenceUtils();
	private static SharedPreferences mSharedPreferences;

	public static void init(Context cxt) {
		mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static HXPreferenceUtils getInstance() {
		return mPreferenceUtils;
	}

	public void setUserId(String userId) {
		mSharedPreferences.edit().putString(SHARED_KEY_USER_ID, userId).commit();
	}

	public String getUserId() {
		return mSharedPreferences.getString(SHARED_KEY_USER_ID, null);
	}

	public void setNativeUserNumber(String number) {
		mSharedPreferences.edit().putString(SHARED_KEY_NATIVE_USER_NUMBER, number).commit();
	}

	public String getNativeUserNumber() {
		return mSharedPreferences.getString(SHARED_KEY_NATIVE_USER_NUMBER, null);
	}
}
