/*
 * Wraps friend storage. Constructing the object passes the context to the MyLoveDBManager
 * singleton, and each method then forwards its argument to that singleton unchanged. The column
 * constants match the FriendInfo field names.
 */
package com.melderio.mylove.db;

import android.content.Context;

import com.melderio.mylove.bean.FriendInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendsDao {
	public static final String TABLE_NAME = "friends";
	public static final String COLUMN_FRIEND_ID = "friendid";
	public static final String COLUMN_FRIEND_NICK = "friendname";
	public static final String COLUMN_FRIEND_SEX = "friendsex";
	public static final String COLUMN_FRIEND_AVATAR = "friendavatarL";
	public static final String COLUMN_FRIEND_MARK = "friendmark" ;

	public FriendsDao(Context context) {
		// The shared manager receives this context before any method here calls into it.
		MyLoveDBManager.getInstance().onInit(context);
	}
	/**
	 * 保存好友列表
	 * @param FriendList
	 */
	public void saveContactList(List<FriendInfo> FriendList) {
		// Hands over the whole list in one call, while saveContact stores a single friend.
		MyLoveDBManager.getInstance().saveFriendList(FriendList);
	}
	/**
	 * 获取好友号列表
	 */
	public ArrayList<FriendInfo> getContactList() {
		// Returns whatever ArrayList the manager builds, with no filtering here.
		return MyLoveDBManager.getInstance().getFriendList();
	}
	/**
	 * 删除联系人
	 * @param userid
	 */
	public void deleteContact(String userid) {
		MyLoveDBManager.getInstance().deleteFriend(userid);
	}

	/**
	 * 保存联系人
	 * @param friend
	 */
	public void saveContact(FriendInfo friend) {
		MyLoveDBManager.getInstance().saveOneFriend(friend);
	}
}
