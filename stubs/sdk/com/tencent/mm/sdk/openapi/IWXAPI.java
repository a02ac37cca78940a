// Stand-in for the WeChat SDK's API (com.tencent.mm.sdk.openapi), written from this project's callers.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** req 为 modelmsg 包中的请求 */
	boolean sendReq(Object req);

	boolean isWXAppInstalled();
}
