/*
 * Serves chat-history contacts by forwarding the constructor and every method straight to the
 * MyLoveDBManager singleton. The constants name the table and its columns.
 */
package com.melderio.mylove.db;

import android.content.Context;

import com.melderio.mylove.bean.ChatHistoryInfo;

public class ChatHistoryDao {
	public static final String TABLE_NAME = "chat_history";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";

	public ChatHistoryDao(Context context) {
		// Each new instance runs onInit again with its context on the shared manager, so the
		// manager gets a context before any call made through this object.
		MyLoveDBManager.getInstance().onInit(context);
	}
	/**
	 * 删除联系人
	 * @param username
	 */
	public void deleteContact(String username) {
		MyLoveDBManager.getInstance().deleteContact(username);
	}

	/**
	 * 保存联系人
	 * @param userInfo
	 */
	public void saveUser(ChatHistoryInfo userInfo) {
		MyLoveDBManager.getInstance().saveUser(userInfo);
	}
	/**
	 * 获取联系人
	 * @param userid
	 */
	public ChatHistoryInfo getChatHistoryInfo(String userid){
		return MyLoveDBManager.getInstance().getChatHistoryInfo(userid);
	}
}
