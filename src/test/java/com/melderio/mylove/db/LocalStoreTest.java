/*
 * Exercises the DAOs directly against the SQLite store that Robolectric provides for the test
 * application, with no server or screens involved. Each test writes through a DAO and reads back
 * through the same DAO; the last test also opens the database file itself to see the rows a DAO
 * left. Together the cases show which saves replace existing rows and which add to them, that
 * updates touch only the named row, and that deletes remove just the targeted key.
 */
package com.melderio.mylove.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.melderio.mylove.bean.ChatHistoryInfo;
import com.melderio.mylove.bean.FriendInfo;
import com.melderio.mylove.db.bean.NativeUser;
import com.melderio.mylove.domain.InviteMessage;
import com.melderio.mylove.domain.User;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store behind the DAOs. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void nativeUserSavedUpdatedReadAndDeleted() {
		NativeUserDao dao = new NativeUserDao(context);
		dao.saveNativeUser(new Gson().fromJson("{\"userid\":\"7\",\"username\":\"Ann\",\"usernumber\":\"100007\","
				+ "\"qq\":\"\",\"tel\":\"\",\"avatar\":\"a.jpg\",\"memberlevelprovide\":\"0\"}", NativeUser.class));
		// User 8 is saved with only a name and a level, so the later checks show that the column
		// updates for user 7 left this row alone.
		dao.saveNativeUser(new Gson().fromJson("{\"userid\":\"8\",\"username\":\"Bob\",\"memberlevelprovide\":\"0\"}",
				NativeUser.class));
		dao.updateAvater("b.jpg", "7");
		dao.updateQQ("12345", "7");
		dao.updatePhone("13800000000", "7");
		dao.updateLevel("2", "7");
		NativeUser user = dao.getNativeUser("7");
		assertEquals("Ann", user.getUsername());
		assertEquals("100007", user.getUsernumber());
		assertEquals("b.jpg", user.getAvatar());
		assertEquals("12345", user.getQq());
		assertEquals("13800000000", user.getTel());
		assertEquals("2", user.getMemberlevelprovide());
		assertEquals("0", dao.getNativeUser("8").getMemberlevelprovide());
		// saving again replaces the row
		user.setUsername("Anne");
		dao.saveNativeUser(user);
		assertEquals("Anne", dao.getNativeUser("7").getUsername());
		dao.deleteNativeUser("7");
		assertNull(dao.getNativeUser("7"));
		assertEquals("Bob", dao.getNativeUser("8").getUsername());
	}

	/**
	 * Builds a friend whose avatar name is derived from its id, e.g. id 4 gives 4.jpg, which the
	 * list check relies on.
	 */
	private static FriendInfo friend(String id, String name) {
		FriendInfo friend = new FriendInfo();
		friend.friendid = id;
		friend.friendname = name;
		friend.friendsex = "1";
		friend.friendavatarL = id + ".jpg";
		return friend;
	}

	@Test
	public void friendsAndChatContacts() {
		FriendsDao friends = new FriendsDao(context);
		friends.saveContactList(Arrays.asList(friend("1", "A"), friend("2", "B")));
		// saveContactList replaces the whole list: 1 and 2 are saved, then only 3; saveContact
		// adds 4; deleting 3 leaves the single row D.
		friends.saveContactList(Arrays.asList(friend("3", "C")));
		friends.saveContact(friend("4", "D"));
		friends.deleteContact("3");
		List<FriendInfo> list = friends.getContactList();
		assertEquals(1, list.size());
		assertEquals("D", list.get(0).friendname);
		assertEquals("4.jpg", list.get(0).friendavatarL);

		ChatHistoryDao history = new ChatHistoryDao(context);
		ChatHistoryInfo info = new ChatHistoryInfo();
		info.usernumber = "100007";
		info.username = "Ann";
		info.avatar = "a.jpg";
		history.saveUser(info);
		info.username = "Anne";
		// Saving the same usernumber again overwrites the row, so the second name is read back
		// while the avatar stays the same.
		history.saveUser(info);
		assertEquals("Anne", history.getChatHistoryInfo("100007").username);
		assertEquals("a.jpg", history.getChatHistoryInfo("100007").avatar);
		history.deleteContact("100007");
		assertNull(history.getChatHistoryInfo("100007"));
	}

	private static InviteMessage invite(String from, long time) {
		InviteMessage msg = new InviteMessage();
		msg.setFrom(from);
		msg.setReason("hi " + from);
		msg.setTime(time);
		msg.setStatus(0);
		return msg;
	}

	@Test
	public void inviteMessagesAndChatUsers() {
		InviteMessgeDao dao = new InviteMessgeDao(context);
		// saveMessage returns the new row's id, which updateMessage then uses as the key.
		int first = dao.saveMessage(invite("ann", 1000L));
		int second = dao.saveMessage(invite("bob", 2000L));
		assertNotEquals(first, second);
		ContentValues values = new ContentValues();
		values.put(InviteMessgeDao.COLUMN_NAME_STATUS, 2);
		dao.updateMessage(first, values);
		List<InviteMessage> list = dao.getMessagesList();
		assertEquals(2, list.size());
		// List order is not relied on; each message is matched to its expected id and status by
		// sender, and ann's status has become 2.
		for (InviteMessage msg : list) {
			assertEquals(msg.getFrom().equals("ann") ? first : second, msg.getId());
			assertEquals(msg.getFrom().equals("ann") ? 2 : 0, msg.getStatus());
			assertEquals("hi " + msg.getFrom(), msg.getReason());
		}
		// Deletion here is keyed by sender, not by id.
		dao.deleteMessage("ann");
		list = dao.getMessagesList();
		assertEquals(1, list.size());
		assertEquals("bob", list.get(0).getFrom());

		UserDao users = new UserDao(context);
		User a = new User();
		a.setUsername("100007");
		a.setNick("Ann");
		User b = new User();
		b.setUsername("100008");
		b.setNick("Bob");
		users.saveContactList(Arrays.asList(a, b));
		// A second save holding only b replaces the earlier list, so the table should hold one
		// row.
		users.saveContactList(Arrays.asList(b));
		// Opens the file the DAOs write, read-only, to check the raw columns instead of trusting
		// the DAO's own reading.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("mylove.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT username, nick FROM " + UserDao.TABLE_NAME, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("100008", cursor.getString(0));
		assertEquals("Bob", cursor.getString(1));
		cursor.close();
		db.close();
	}
}
