/*
 * Keeps NativeUser records through the MyLoveDBManager singleton, which the constructor first
 * hands the context. Besides saving or deleting a whole record, the update methods each send one
 * new value with a userid, so a single column can change without building a full NativeUser. The
 * constants give the native_user table's column names. Every method only forwards its arguments.
 */
package com.melderio.mylove.db;

import android.content.Context;

import com.melderio.mylove.db.bean.NativeUser;

public class NativeUserDao {
	public static final String TABLE_NAME = "native_user";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_USER_NAME = "username";
	public static final String COLUMN_USER_SEX = "sex";
	public static final String COLUMN_USER_AGE = "age";
	public static final String COLUMN_USER_MARK = "mark";
	public static final String COLUMN_USER_MAIL = "mail";
	public static final String COLUMN_USER_TEL = "tel";
	public static final String COLUMN_USER_QQ = "qq";
	public static final String COLUMN_USER_NUMBER = "usernumber";
	public static final String COLUMN_USER_AVATAR = "avatar";
	public static final String COLUMN_USER_TRUE_NAME = "truename";
	public static final String COLUMN_USER_PRO = "pro";
	public static final String COLUMN_USER_CITY = "city";
	public static final String COLUMN_USER_COUNTY = "county";
	public static final String COLUMN_USER_FIGURE = "figure";
	public static final String COLUMN_USER_PROFESS = "professional";
	public static final String COLUMN_USER_HOBBY = "hobby";
	public static final String COLUMN_USER_MEMBERLEVEL = "memberlevel";
	public static final String COLUMN_USER_MEMBERPROVIDE = "memberlevelprovide";

	public NativeUserDao(Context context) {
		// Each instance passes its context to the shared manager again before any of its calls are
		// used.
		MyLoveDBManager.getInstance().onInit(context);
	}
	/**
	 * 保存本地数据
	 * @param nativeUser
	 */
	public void saveNativeUser(NativeUser nativeUser) {
		MyLoveDBManager.getInstance().saveNativeUser(nativeUser);
	}
	/**
	 * 更新头像
	 * @param avater
	 * @param userid
	 */
	public void updateAvater(String avater,String userid){
		// The value comes first and the userid second, as in updateQQ, updatePhone and
		// updateLevel. Both are Strings, so a swapped pair still compiles.
		MyLoveDBManager.getInstance().updateAvater(avater,userid);
	}
	/**
	 * 更新qq
	 * @param qq
	 * @param userid
	 */
	public void updateQQ(String qq,String userid){
		MyLoveDBManager.getInstance().updateQQ(qq,userid);
	}
	/**
	 * 更新电话
	 * @param phone
	 * @param userid
	 */
	public void updatePhone(String phone,String userid){
		MyLoveDBManager.getInstance().updatePhone( phone, userid);
	}
	/**
	 * 更新会员等级
	 * @param level
	 * @param userid
	 */
	public void updateLevel(String level,String userid){
		MyLoveDBManager.getInstance().updateLevel( level, userid);
	}
	/**
	 * 获取本地用户数据
	 * @param userid
	 * @return
	 */
	public NativeUser getNativeUser(String userid){
		// Looks the record up by userid. What comes back when no row matches is decided by the
		// manager.
		return MyLoveDBManager.getInstance().getNativeUser(userid);
	}
	/**
	 * 删除本地用户数据
	 * @param userid
	 */
	public void deleteNativeUser(String userid) {
		// Removes the record for the given userid through the same singleton.
		MyLoveDBManager.getInstance().deleteNativeUser(userid);
	}
}
