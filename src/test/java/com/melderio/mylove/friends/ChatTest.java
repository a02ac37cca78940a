/*
 * Opens chats from profiles as user 3. A woman's profile sends the user to the membership table
 * and records no chat history. A man's profile records the contact, opens the chat, rejects an
 * empty message and sends a typed one. The test then logs in as user 4 and opens the chat the
 * other way, where the sent message must be the last row.
 */
package com.melderio.mylove.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.ChatActivity;
import com.melderio.mylove.activity.MemberShipTableActivity;
import com.melderio.mylove.activity.NearbyItemInfoActivity;
import com.melderio.mylove.db.ChatHistoryDao;

import org.junit.Test;

/** Chatting from a profile; the other user receives the message. */
public class ChatTest extends FriendsTestCase {
	@Test
	public void chatNeedsMembershipForAWomanStoresTheHistoryAndSends() throws Exception {
		loginAs(ZHANG);
		NearbyItemInfoActivity woman = profile("2", "王芳");
		click(woman, R.id.bt_nearby_chat);
		assertEquals(MemberShipTableActivity.class.getName(), next(woman));
		// No history row exists for the woman's usernumber, showing the blocked chat stored
		// nothing.
		assertNull(new ChatHistoryDao(app).getChatHistoryInfo("100002"));

		NearbyItemInfoActivity man = profile("4", "刘洋");
		click(man, R.id.bt_nearby_chat);
		// The history row is already written when the click returns, so it is checked before the
		// chat intent is popped.
		assertEquals("刘洋", new ChatHistoryDao(app).getChatHistoryInfo("100004").username);
		Intent intent = shadowOf(man).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("chatType", 0));
		ChatActivity chat = start(ChatActivity.class, intent);
		assertEquals("刘洋", text(chat, R.id.tv_title_text));
		ListView list = chat.findViewById(R.id.lv_chat);
		// The count before sending is the baseline, since earlier messages in the conversation may
		// already be listed.
		int shown = list.getAdapter().getCount();
		click(chat, R.id.btn_send);
		assertEquals("不能发送空消息", toast());
		assertEquals(shown, list.getAdapter().getCount());
		type(chat, R.id.et_sendmessage, "周末一起去爬山吗？");
		click(chat, R.id.btn_send);
		assertEquals(shown + 1, list.getAdapter().getCount());
		assertEquals("周末一起去爬山吗？", list.getAdapter().getItem(shown).toString());
		assertEquals("", text(chat, R.id.et_sendmessage));
		// The chat manager's conversation must hold as many messages as the list: the baseline
		// plus the one sent.
		assertEquals(shown + 1, EMChatManager.getInstance().getConversation("100004").getAllMessages().size());

		// 刘洋 logs in and opens 聊天 on 张伟's profile: the message is there
		loginAs(LIU);
		NearbyItemInfoActivity zhang = profile("3", "张伟");
		click(zhang, R.id.bt_nearby_chat);
		ListView received = start(ChatActivity.class, shadowOf(zhang).getNextStartedActivity()).findViewById(R.id.lv_chat);
		int count = received.getAdapter().getCount();
		assertEquals("周末一起去爬山吗？", received.getAdapter().getItem(count - 1).toString());
	}
}
