/*
 * Names the users table and its columns for MyLoveDBManager. Building a UserDao initialises the
 * shared manager, so saveContactList can then forward to it.
 */
package com.melderio.mylove.db;

import android.content.Context;

import com.melderio.mylove.domain.User;

import java.util.List;

public class UserDao {
	public static final String TABLE_NAME = "users";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";

	public UserDao(Context context) {
		MyLoveDBManager.getInstance().onInit(context);
	}

	/**
	 * 保存好友list
	 * @param contactList
	 */
	public void saveContactList(List<User> contactList) {
		MyLoveDBManager.getInstance().saveContactList(contactList);
	}
}
