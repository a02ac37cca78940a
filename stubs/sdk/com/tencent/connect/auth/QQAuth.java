// Stand-in for the QQ SDK's session holder (com.tencent.connect.auth): QQ is not available here,
// so no session is ever valid.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return false;
	}
}
