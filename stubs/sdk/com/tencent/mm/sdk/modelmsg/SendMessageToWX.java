// Stand-in for the WeChat SDK's share request (com.tencent.mm.sdk.modelmsg): plain data holder.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		/** 0 发给好友，1 发到朋友圈 */
		public int scene;
	}
}
