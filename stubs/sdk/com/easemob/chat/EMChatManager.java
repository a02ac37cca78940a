// Stand-in for the chat SDK's chat manager (com.easemob.chat): a plain chat service kept in memory;
// downloadFile really downloads over HttpURLConnection.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天服务：登录、会话、消息和文件下载
 */
public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private String currentUser;
	private String currentUserNick;
	/** 每个用户的会话，以对方用户名区分 */
	private final Map<String, Map<String, EMConversation>> allConversations = new HashMap<String, Map<String, EMConversation>>();
	private Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * 登录：用户名和密码都不为空即成功，记住当前用户
	 */
	public void login(String username, String password, EMCallBack callback) {
		// Any non-empty name and password succeed here without being checked, whereas the real SDK
		// verifies them with its server.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			callback.onError(-1, "用户名或密码为空");
			return;
		}
		currentUser = username;
		callback.onSuccess();
	}

	public void logout() {
		currentUser = null;
		currentUserNick = null;
		conversations = new HashMap<String, EMConversation>();
	}

	/** 当前登录的用户名，未登录为null */
	public String getCurrentUser() {
		return currentUser;
	}

	public void updateCurrentUserNick(String nick) {
		currentUserNick = nick;
	}

	/**
	 * 载入当前用户的会话
	 */
	public void loadAllConversations() {
		if (currentUser == null) {
			throw new IllegalStateException("未登录聊天服务");
		}
		conversations = conversationsOf(currentUser);
	}

	/** user的全部会话，没有时新建 */
	private Map<String, EMConversation> conversationsOf(String user) {
		Map<String, EMConversation> map = allConversations.get(user);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			allConversations.put(user, map);
		}
		return map;
	}

	/** 与username的会话，没有时新建 */
	public EMConversation getConversation(String username) {
		return conversationWith(conversations, username);
	}

	private static EMConversation conversationWith(Map<String, EMConversation> map, String username) {
		EMConversation conversation = map.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			map.put(username, conversation);
		}
		return conversation;
	}

	/** 发送消息：放入与接收方的会话，并送到接收方与发送方的会话 */
	public void sendMessage(EMMessage message) {
		message.from = currentUser;
		getConversation(message.to).getAllMessages().add(message);
		conversationWith(conversationsOf(message.to), currentUser).getAllMessages().add(message);
	}

	/**
	 * 在后台线程下载remoteUrl到localUrl，带上headers，回调进度（百分比）、成功或失败
	 */
	public void downloadFile(final String remoteUrl, final String localUrl,
			final Map<String, String> headers, final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
					int code = conn.getResponseCode();
					if (code / 100 != 2) {
						callback.onError(code, conn.getResponseMessage());
						conn.disconnect();
						return;
					}
					long length = conn.getContentLength();
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(localUrl)) {
						byte[] buffer = new byte[8192];
						long total = 0;
						int count;
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
							total += count;
							if (length > 0) {
								callback.onProgress((int) (total * 100 / length), null);
							}
						}
					}
					callback.onSuccess();
				} catch (IOException e) {
					callback.onError(-1, e.getMessage());
				}
			}
		}.start();
	}
}
