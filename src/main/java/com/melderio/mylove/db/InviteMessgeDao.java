/*
 * Forwards invite-message storage to the MyLoveDBManager singleton after the constructor passes it
 * the context. The constants name the new_friends_msgs table and its columns.
 */
package com.melderio.mylove.db;

import android.content.ContentValues;
import android.content.Context;

import com.melderio.mylove.domain.InviteMessage;

import java.util.List;

public class InviteMessgeDao {
	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_GROUP_ID = "groupid";
	public static final String COLUMN_NAME_GROUP_Name = "groupname";
	public static final String COLUMN_NAME_TIME = "time";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_ISINVITEFROMME = "isInviteFromMe";


	public InviteMessgeDao(Context context){
		MyLoveDBManager.getInstance().onInit(context);
	}

	
	/**
	 * 保存message
	 * @param message
	 * @return  返回这条messaged在db中的id
	 */
	public Integer saveMessage(InviteMessage message){
		return MyLoveDBManager.getInstance().saveMessage(message);
	}

	
	/**
	 * Passes the row id and values through unchanged. ContentValues keys are column names, so the
	 * constants above are the keys to use.
	 */
	public void updateMessage(int msgId,ContentValues values){
		MyLoveDBManager.getInstance().updateMessage(msgId,values);
	}

	
	/**
	 * Returns the manager's list as is.
	 */
	public List<InviteMessage> getMessagesList(){
		return MyLoveDBManager.getInstance().getMessagesList();
	}

	/**
	 * 删除
	 * @param from
	 */
	public void deleteMessage(String from){
		// Takes a sender string, not the Integer id that saveMessage returns.
		MyLoveDBManager.getInstance().deleteMessage(from);
	}
}
