// Stand-in for the QQ SDK's result listener (com.tencent.tauth), written from this project's callers.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
