// Stand-in for the chat SDK's callback (com.easemob), written from this project's callers.
package com.easemob;

/**
 * 聊天服务操作的回调
 */
public interface EMCallBack {

	void onSuccess();

	/** progress 为百分比 */
	void onProgress(int progress, String status);

	void onError(int code, String message);
}
