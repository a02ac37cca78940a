/*
 * Owns the app's one SQLite database and every read and write to its five tables: local user
 * profile, friends, chat contacts, invite messages and chat users. The singleton is built eagerly,
 * but onInit must run first, because it creates the DbOpenHelper that every data method
 * dereferences. Each method that touches the database is synchronized or calls one that is, so
 * calls from different threads run one at a time. Saves use replace keyed on each table's primary
 * key, so saving an existing key overwrites that row instead of adding a second one. List saves
 * clear their table first.
 */
package com.melderio.mylove.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melderio.mylove.bean.ChatHistoryInfo;
import com.melderio.mylove.bean.FriendInfo;
import com.melderio.mylove.db.bean.NativeUser;
import com.melderio.mylove.domain.InviteMessage;
import com.melderio.mylove.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：本地用户、好友、聊天联系人、申请与通知
 */
public class MyLoveDBManager {
	/**
	 * SQLiteOpenHelper creates the file on first open; raising DATABASE_VERSION calls onUpgrade,
	 * which leaves the tables unchanged.
	 */
	private static final String DATABASE_NAME = "mylove.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Built when the class loads, so getInstance never returns null, but dbHelper stays null until
	 * onInit runs.
	 */
	private static final MyLoveDBManager dbMgr = new MyLoveDBManager();
	/**
	 * Kept only so that onInit can tell, by identity, whether it has already run for this
	 * application context.
	 */
	private Context appContext;
	private DbOpenHelper dbHelper;

	public static MyLoveDBManager getInstance() {
		return dbMgr;
	}

	/**
	 * Calling it again with a context of the same application does nothing. A different
	 * application context replaces the helper with a new one for that context.
	 */
	public synchronized void onInit(Context context) {
		// 同一个应用只打开一次数据库
		if (appContext != context.getApplicationContext()) {
			appContext = context.getApplicationContext();
			dbHelper = new DbOpenHelper(appContext);
		}
	}

	/**
	 * SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so all five
	 * tables are created together in one pass. Every column name comes from the Dao constants, so
	 * the schema and the queries below stay in step.
	 */
	private static class DbOpenHelper extends SQLiteOpenHelper {
		DbOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every native-user column is TEXT, age and member levels included. The user id is the
			// primary key, which is what lets saveNativeUser overwrite an existing profile.
			db.execSQL("CREATE TABLE " + NativeUserDao.TABLE_NAME + " ("
					+ NativeUserDao.COLUMN_USER_ID + " TEXT PRIMARY KEY, "
					+ NativeUserDao.COLUMN_USER_NAME + " TEXT, "
					+ NativeUserDao.COLUMN_USER_SEX + " TEXT, "
					+ NativeUserDao.COLUMN_USER_AGE + " TEXT, "
					+ NativeUserDao.COLUMN_USER_MARK + " TEXT, "
					+ NativeUserDao.COLUMN_USER_MAIL + " TEXT, "
					+ NativeUserDao.COLUMN_USER_TEL + " TEXT, "
					+ NativeUserDao.COLUMN_USER_QQ + " TEXT, "
					+ NativeUserDao.COLUMN_USER_NUMBER + " TEXT, "
					+ NativeUserDao.COLUMN_USER_AVATAR + " TEXT, "
					+ NativeUserDao.COLUMN_USER_TRUE_NAME + " TEXT, "
					+ NativeUserDao.COLUMN_USER_PRO + " TEXT, "
					+ NativeUserDao.COLUMN_USER_CITY + " TEXT, "
					+ NativeUserDao.COLUMN_USER_COUNTY + " TEXT, "
					+ NativeUserDao.COLUMN_USER_FIGURE + " TEXT, "
					+ NativeUserDao.COLUMN_USER_PROFESS + " TEXT, "
					+ NativeUserDao.COLUMN_USER_HOBBY + " TEXT, "
					+ NativeUserDao.COLUMN_USER_MEMBERLEVEL + " TEXT, "
					+ NativeUserDao.COLUMN_USER_MEMBERPROVIDE + " TEXT);");
			db.execSQL("CREATE TABLE " + FriendsDao.TABLE_NAME + " ("
					+ FriendsDao.COLUMN_FRIEND_ID + " TEXT PRIMARY KEY, "
					+ FriendsDao.COLUMN_FRIEND_NICK + " TEXT, "
					+ FriendsDao.COLUMN_FRIEND_SEX + " TEXT, "
					+ FriendsDao.COLUMN_FRIEND_AVATAR + " TEXT, "
					+ FriendsDao.COLUMN_FRIEND_MARK + " TEXT);");
			db.execSQL("CREATE TABLE " + ChatHistoryDao.TABLE_NAME + " ("
					+ ChatHistoryDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
					+ ChatHistoryDao.COLUMN_NAME_NICK + " TEXT, "
					+ ChatHistoryDao.COLUMN_NAME_AVATAR + " TEXT);");
			// This is the only table with an autoincrement integer key. saveMessage returns that
			// key and updateMessage finds rows by it. Status, the invite-from-me flag and time are
			// stored as integers.
			db.execSQL("CREATE TABLE " + InviteMessgeDao.TABLE_NAME + " ("
					+ InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
					+ InviteMessgeDao.COLUMN_NAME_GROUP_ID + " TEXT, "
					+ InviteMessgeDao.COLUMN_NAME_GROUP_Name + " TEXT, "
					+ InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
					+ InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER, "
					+ InviteMessgeDao.COLUMN_NAME_ISINVITEFROMME + " INTEGER, "
					+ InviteMessgeDao.COLUMN_NAME_TIME + " INTEGER);");
			// Keyed by username; only saveContactList writes to this table.
			db.execSQL("CREATE TABLE " + UserDao.TABLE_NAME + " ("
					+ UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
					+ UserDao.COLUMN_NAME_NICK + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 只有第一版，无需升级
		}
	}

	/**
	 * Looks the column up by name on every call. getColumnIndex gives -1 for a name not in the
	 * result set, so every name passed here must match a column created in onCreate.
	 */
	private static String getString(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndex(column));
	}

	// ######################## 本地用户 ########################

	public synchronized void saveNativeUser(NativeUser user) {
		// Copies nineteen profile fields, one per column. NativeUser's integral and msg have no
		// column and are not stored. replace removes any row with the same user id before
		// inserting, so each save writes the whole profile, and a null getter value stores NULL.
		ContentValues values = new ContentValues();
		values.put(NativeUserDao.COLUMN_USER_ID, user.getUserid());
		values.put(NativeUserDao.COLUMN_USER_NAME, user.getUsername());
		values.put(NativeUserDao.COLUMN_USER_SEX, user.getSex());
		values.put(NativeUserDao.COLUMN_USER_AGE, user.getAge());
		values.put(NativeUserDao.COLUMN_USER_MARK, user.getMark());
		values.put(NativeUserDao.COLUMN_USER_MAIL, user.getMail());
		values.put(NativeUserDao.COLUMN_USER_TEL, user.getTel());
		values.put(NativeUserDao.COLUMN_USER_QQ, user.getQq());
		values.put(NativeUserDao.COLUMN_USER_NUMBER, user.getUsernumber());
		values.put(NativeUserDao.COLUMN_USER_AVATAR, user.getAvatar());
		values.put(NativeUserDao.COLUMN_USER_TRUE_NAME, user.getTruename());
		values.put(NativeUserDao.COLUMN_USER_PRO, user.getPro());
		values.put(NativeUserDao.COLUMN_USER_CITY, user.getCity());
		values.put(NativeUserDao.COLUMN_USER_COUNTY, user.getCounty());
		values.put(NativeUserDao.COLUMN_USER_FIGURE, user.getFigure());
		values.put(NativeUserDao.COLUMN_USER_PROFESS, user.getProfessional());
		values.put(NativeUserDao.COLUMN_USER_HOBBY, user.getHobby());
		values.put(NativeUserDao.COLUMN_USER_MEMBERLEVEL, user.getMemberlevel());
		values.put(NativeUserDao.COLUMN_USER_MEMBERPROVIDE, user.getMemberlevelprovide());
		dbHelper.getWritableDatabase().replace(NativeUserDao.TABLE_NAME, null, values);
	}

	/**
	 * Writes one column of the row that matches userid. If no row matches, update changes nothing
	 * and no row is created. Its only callers are the four wrappers below, each passing a fixed
	 * column constant.
	 */
	private synchronized void updateNativeUser(String column, String value, String userid) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		dbHelper.getWritableDatabase().update(NativeUserDao.TABLE_NAME, values,
				NativeUserDao.COLUMN_USER_ID + " = ?", new String[] { userid });
	}

	public void updateAvater(String avater, String userid) {
		updateNativeUser(NativeUserDao.COLUMN_USER_AVATAR, avater, userid);
	}

	public void updateQQ(String qq, String userid) {
		updateNativeUser(NativeUserDao.COLUMN_USER_QQ, qq, userid);
	}

	public void updatePhone(String phone, String userid) {
		updateNativeUser(NativeUserDao.COLUMN_USER_TEL, phone, userid);
	}

	public void updateLevel(String level, String userid) {
		// The level goes into the member-level-provide column, not the member-level column.
		updateNativeUser(NativeUserDao.COLUMN_USER_MEMBERPROVIDE, level, userid);
	}

	public synchronized NativeUser getNativeUser(String userid) {
		Cursor cursor = dbHelper.getReadableDatabase().query(NativeUserDao.TABLE_NAME, null,
				NativeUserDao.COLUMN_USER_ID + " = ?", new String[] { userid }, null, null, null);
		// Stays null when no row has this user id, so callers must check for null. When a row
		// exists, integral and msg are left unset because the table has no columns for them.
		NativeUser user = null;
		if (cursor.moveToFirst()) {
			user = new NativeUser();
			user.setUserid(getString(cursor, NativeUserDao.COLUMN_USER_ID));
			user.setUsername(getString(cursor, NativeUserDao.COLUMN_USER_NAME));
			user.setSex(getString(cursor, NativeUserDao.COLUMN_USER_SEX));
			user.setAge(getString(cursor, NativeUserDao.COLUMN_USER_AGE));
			user.setMark(getString(cursor, NativeUserDao.COLUMN_USER_MARK));
			user.setMail(getString(cursor, NativeUserDao.COLUMN_USER_MAIL));
			user.setTel(getString(cursor, NativeUserDao.COLUMN_USER_TEL));
			user.setQq(getString(cursor, NativeUserDao.COLUMN_USER_QQ));
			user.setUsernumber(getString(cursor, NativeUserDao.COLUMN_USER_NUMBER));
			user.setAvatar(getString(cursor, NativeUserDao.COLUMN_USER_AVATAR));
			user.setTruename(getString(cursor, NativeUserDao.COLUMN_USER_TRUE_NAME));
			user.setPro(getString(cursor, NativeUserDao.COLUMN_USER_PRO));
			user.setCity(getString(cursor, NativeUserDao.COLUMN_USER_CITY));
			user.setCounty(getString(cursor, NativeUserDao.COLUMN_USER_COUNTY));
			user.setFigure(getString(cursor, NativeUserDao.COLUMN_USER_FIGURE));
			user.setProfessional(getString(cursor, NativeUserDao.COLUMN_USER_PROFESS));
			user.setHobby(getString(cursor, NativeUserDao.COLUMN_USER_HOBBY));
			user.setMemberlevel(getString(cursor, NativeUserDao.COLUMN_USER_MEMBERLEVEL));
			user.setMemberlevelprovide(getString(cursor, NativeUserDao.COLUMN_USER_MEMBERPROVIDE));
		}
		// Reached on both the found and the not-found path, so the cursor is closed either way.
		cursor.close();
		return user;
	}

	public synchronized void deleteNativeUser(String userid) {
		dbHelper.getWritableDatabase().delete(NativeUserDao.TABLE_NAME,
				NativeUserDao.COLUMN_USER_ID + " = ?", new String[] { userid });
	}

	// ######################## 好友 ########################

	public synchronized void saveFriendList(List<FriendInfo> friendList) {
		// Clears the whole friends table first, so the stored list becomes exactly friendList, and
		// an empty list leaves the table empty. The manager's lock is held from the delete through
		// the last insert, so no other manager call can read the table half-filled; saveOneFriend
		// re-enters the same lock.
		dbHelper.getWritableDatabase().delete(FriendsDao.TABLE_NAME, null, null);
		for (FriendInfo friend : friendList) {
			saveOneFriend(friend);
		}
	}

	public synchronized ArrayList<FriendInfo> getFriendList() {
		ArrayList<FriendInfo> friends = new ArrayList<FriendInfo>();
		Cursor cursor = dbHelper.getReadableDatabase().query(FriendsDao.TABLE_NAME, null, null,
				null, null, null, null);
		// No ORDER BY is given, so rows come back in SQLite's own order. An empty table gives an
		// empty list, never null.
		while (cursor.moveToNext()) {
			FriendInfo friend = new FriendInfo();
			friend.friendid = getString(cursor, FriendsDao.COLUMN_FRIEND_ID);
			friend.friendname = getString(cursor, FriendsDao.COLUMN_FRIEND_NICK);
			friend.friendsex = getString(cursor, FriendsDao.COLUMN_FRIEND_SEX);
			friend.friendavatarL = getString(cursor, FriendsDao.COLUMN_FRIEND_AVATAR);
			friend.friendmark = getString(cursor, FriendsDao.COLUMN_FRIEND_MARK);
			friends.add(friend);
		}
		cursor.close();
		return friends;
	}

	public synchronized void deleteFriend(String userid) {
		dbHelper.getWritableDatabase().delete(FriendsDao.TABLE_NAME,
				FriendsDao.COLUMN_FRIEND_ID + " = ?", new String[] { userid });
	}

	/**
	 * Also used on its own to add or refresh one friend; replace keyed on friendid overwrites a
	 * friend that is already stored.
	 */
	public synchronized void saveOneFriend(FriendInfo friend) {
		ContentValues values = new ContentValues();
		values.put(FriendsDao.COLUMN_FRIEND_ID, friend.friendid);
		values.put(FriendsDao.COLUMN_FRIEND_NICK, friend.friendname);
		values.put(FriendsDao.COLUMN_FRIEND_SEX, friend.friendsex);
		values.put(FriendsDao.COLUMN_FRIEND_AVATAR, friend.friendavatarL);
		values.put(FriendsDao.COLUMN_FRIEND_MARK, friend.friendmark);
		dbHelper.getWritableDatabase().replace(FriendsDao.TABLE_NAME, null, values);
	}

	// ######################## 聊天联系人（以聊天账号即密约号为主键） ########################

	public synchronized void deleteContact(String username) {
		// Removes the chat-contact row whose id equals username, which is the value saveUser
		// stores from usernumber.
		dbHelper.getWritableDatabase().delete(ChatHistoryDao.TABLE_NAME,
				ChatHistoryDao.COLUMN_NAME_ID + " = ?", new String[] { username });
	}

	/**
	 * Rows are keyed by usernumber, so getChatHistoryInfo and deleteContact must be given that
	 * number, not the nickname.
	 */
	public synchronized void saveUser(ChatHistoryInfo userInfo) {
		ContentValues values = new ContentValues();
		values.put(ChatHistoryDao.COLUMN_NAME_ID, userInfo.usernumber);
		values.put(ChatHistoryDao.COLUMN_NAME_NICK, userInfo.username);
		values.put(ChatHistoryDao.COLUMN_NAME_AVATAR, userInfo.avatar);
		dbHelper.getWritableDatabase().replace(ChatHistoryDao.TABLE_NAME, null, values);
	}

	public synchronized ChatHistoryInfo getChatHistoryInfo(String userid) {
		Cursor cursor = dbHelper.getReadableDatabase().query(ChatHistoryDao.TABLE_NAME, null,
				ChatHistoryDao.COLUMN_NAME_ID + " = ?", new String[] { userid }, null, null, null);
		// Stays null when this id is not stored.
		ChatHistoryInfo info = null;
		if (cursor.moveToFirst()) {
			info = new ChatHistoryInfo();
			info.usernumber = getString(cursor, ChatHistoryDao.COLUMN_NAME_ID);
			info.username = getString(cursor, ChatHistoryDao.COLUMN_NAME_NICK);
			info.avatar = getString(cursor, ChatHistoryDao.COLUMN_NAME_AVATAR);
		}
		cursor.close();
		return info;
	}

	// ######################## 申请与通知 ########################

	/**
	 * 保存message
	 * @return 返回这条message在db中的id
	 */
	public synchronized Integer saveMessage(InviteMessage message) {
		// No id is put, so SQLite assigns the next autoincrement value.
		ContentValues values = new ContentValues();
		values.put(InviteMessgeDao.COLUMN_NAME_FROM, message.getFrom());
		values.put(InviteMessgeDao.COLUMN_NAME_GROUP_ID, message.getGroupId());
		values.put(InviteMessgeDao.COLUMN_NAME_GROUP_Name, message.getGroupName());
		values.put(InviteMessgeDao.COLUMN_NAME_REASON, message.getReason());
		values.put(InviteMessgeDao.COLUMN_NAME_TIME, message.getTime());
		values.put(InviteMessgeDao.COLUMN_NAME_STATUS, message.getStatus());
		// The boolean is stored as 1 or 0; getMessagesList reads 1 back as true and any other
		// value as false.
		values.put(InviteMessgeDao.COLUMN_NAME_ISINVITEFROMME, message.isInviteFromMe() ? 1 : 0);
		// insert returns the new row id, or -1 if the insert fails. The long is narrowed to int,
		// and because of autoboxing the returned Integer is never null.
		return (int) dbHelper.getWritableDatabase().insert(InviteMessgeDao.TABLE_NAME, null, values);
	}

	/**
	 * Applies the caller's values to the row with this id, so the keys in values must be
	 * InviteMessgeDao column names.
	 */
	public synchronized void updateMessage(int msgId, ContentValues values) {
		dbHelper.getWritableDatabase().update(InviteMessgeDao.TABLE_NAME, values,
				InviteMessgeDao.COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(msgId) });
	}

	public synchronized List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		Cursor cursor = dbHelper.getReadableDatabase().query(InviteMessgeDao.TABLE_NAME, null,
				null, null, null, null, InviteMessgeDao.COLUMN_NAME_ID + " DESC");
		while (cursor.moveToNext()) {
			InviteMessage msg = new InviteMessage();
			msg.setId(cursor.getInt(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_ID)));
			msg.setFrom(getString(cursor, InviteMessgeDao.COLUMN_NAME_FROM));
			msg.setGroupId(getString(cursor, InviteMessgeDao.COLUMN_NAME_GROUP_ID));
			msg.setGroupName(getString(cursor, InviteMessgeDao.COLUMN_NAME_GROUP_Name));
			msg.setReason(getString(cursor, InviteMessgeDao.COLUMN_NAME_REASON));
			msg.setTime(cursor.getLong(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_TIME)));
			msg.setStatus(cursor.getInt(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_STATUS)));
			msg.setInviteFromMe(cursor.getInt(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_ISINVITEFROMME)) == 1);
			msgs.add(msg);
		}
		cursor.close();
		return msgs;
	}

	public synchronized void deleteMessage(String from) {
		// Deletes every message from this sender, not just one, because from is not a unique
		// column.
		dbHelper.getWritableDatabase().delete(InviteMessgeDao.TABLE_NAME,
				InviteMessgeDao.COLUMN_NAME_FROM + " = ?", new String[] { from });
	}

	// ######################## 聊天好友（申请与通知等） ########################

	public synchronized void saveContactList(List<User> contactList) {
		// Replaces the whole users table with contactList. Rows are keyed by username, so
		// duplicates collapse: two entries named "a" leave one row, holding the nick of the later
		// entry.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(UserDao.TABLE_NAME, null, null);
		for (User user : contactList) {
			ContentValues values = new ContentValues();
			values.put(UserDao.COLUMN_NAME_ID, user.getUsername());
			values.put(UserDao.COLUMN_NAME_NICK, user.getNick());
			db.replace(UserDao.TABLE_NAME, null, values);
		}
	}
}
