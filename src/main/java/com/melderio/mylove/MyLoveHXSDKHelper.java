/*
 * Holds the stored chat login model, an in-memory contact map and the current user's avatar URL.
 * onInit must run before getModel, isLogined or logout, because it creates the model they use.
 * Login state is simply whether both stored credentials exist. logout signs out of the chat
 * manager, clears the credentials and contacts, then calls the callback.
 */
package com.melderio.mylove;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.melderio.applib.controller.HXSDKHelper;
import com.melderio.mylove.domain.User;

import java.util.Map;

/**
 * 环信SDK辅助类：聊天登录状态、好友列表和当前用户头像
 */
public class MyLoveHXSDKHelper extends HXSDKHelper {
	private MyLoveHXSDKModel model;
	private Map<String, User> contactList;
	private UserProfileManager userProManager = new UserProfileManager();

	public static MyLoveHXSDKHelper getInstance() {
		// Casts the shared base instance; this returns null before any helper is constructed.
		return (MyLoveHXSDKHelper) HXSDKHelper.getInstance();
	}

	public void onInit(Context context) {
		model = new MyLoveHXSDKModel(context);
	}

	public MyLoveHXSDKModel getModel() {
		return model;
	}

	/**
	 * 保存过聊天登录的用户名和密码即为已登录
	 */
	public boolean isLogined() {
		return model.getHXId() != null && model.getPwd() != null;
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		// Writing null to a SharedPreferences key removes it, so isLogined becomes false after
		// these two writes.
		model.setHXId(null);
		model.setPwd(null);
		contactList = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * 好友列表存入内存
	 */
	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public UserProfileManager getUserProfileManager() {
		return userProManager;
	}

	/**
	 * 当前用户的聊天资料
	 */
	public static class UserProfileManager {
		private String currentUserAvatar;

		public void uploadUserAvatar(String url) {
			// The URL is kept only in this field, in memory.
			currentUserAvatar = url;
		}
	}
}
