// Stand-in for the chat SDK's group manager (com.easemob.chat): the stand-in service has no groups.
package com.easemob.chat;

/**
 * 群组管理
 */
public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * 载入当前用户的群组（这里没有群组，只要求已登录）
	 */
	public void loadAllGroups() {
		if (EMChatManager.getInstance().getCurrentUser() == null) {
			throw new IllegalStateException("未登录聊天服务");
		}
	}
}
