// Stand-in for the chat SDK's conversation (com.easemob.chat): the messages with one user, in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个用户的会话
 */
public class EMConversation {

	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public List<EMMessage> getAllMessages() {
		return messages;
	}
}
