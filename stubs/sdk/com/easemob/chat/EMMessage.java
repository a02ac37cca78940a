// Stand-in for the chat SDK's message (com.easemob.chat): a text or file message, plain data holder.
package com.easemob.chat;

import java.io.File;

/**
 * 消息：文字或文件，发送时记下发送方
 */
public class EMMessage {

	public String from;
	public final String to;
	public final String text;
	/** 文件消息的内容，文字消息为null */
	public final FileMessageBody body;

	public EMMessage(String to, String text) {
		this.to = to;
		this.text = text;
		this.body = null;
	}

	/** 文件消息（由对方的聊天应用发送） */
	public EMMessage(String to, FileMessageBody body) {
		this.to = to;
		this.text = null;
		this.body = body;
	}

	/** 列表中显示消息内容，文件消息显示文件名 */
	@Override
	public String toString() {
		return body == null ? text : new File(body.getLocalUrl()).getName();
	}
}
