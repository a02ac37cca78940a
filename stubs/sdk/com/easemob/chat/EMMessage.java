// Stand-in for the chat SDK's message (com.easemob.chat): a text message, plain data holder.
package com.easemob.chat;

/**
 * 文字消息
 */
public class EMMessage {

	public final String to;
	public final String text;

	public EMMessage(String to, String text) {
		this.to = to;
		this.text = text;
	}

	/** 列表中显示消息内容 */
	@Override
	public String toString() {
		return text;
	}
}
