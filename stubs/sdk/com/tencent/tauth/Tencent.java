// Stand-in for the QQ SDK's entry point (com.tencent.tauth): QQ sign-in and share are not available
// here, so every call ends in the listener's onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	private static final String NOT_AVAILABLE = "此处无法使用QQ";

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(NOT_AVAILABLE));
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(NOT_AVAILABLE));
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(NOT_AVAILABLE));
	}

	/** 从不打开QQ的页面，所以没有要处理的返回结果 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	/** 同上，没有QQ的返回结果 */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}
}
