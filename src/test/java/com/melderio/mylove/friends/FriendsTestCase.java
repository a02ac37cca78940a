package com.melderio.mylove.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.AppTestCase;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.NearbyItemInfoActivity;
import com.melderio.mylove.db.NativeUserDao;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of this package's tests: logging in a seed user, opening a profile as the nearby list does. */
abstract class FriendsTestCase extends AppTestCase {
	/** seed users (MyLoveServer.SEED): 李雪 1 and 王芳 2 are women, 张伟 3 and 刘洋 4 men, 陈静 5 a woman */
	static final String ZHANG = "zhangwei@mylove.example", LIU = "liuyang@mylove.example";
	final Context app = RuntimeEnvironment.getApplication();

	/** Logs in and waits until the app has stored the user locally (it does so on a thread of its own). */
	void loginAs(String mail) throws InterruptedException {
		login(mail, "123456");
		waitFor(() -> new NativeUserDao(app).getNativeUser(HXPreferenceUtils.getInstance().getUserId()) != null);
	}

	/** The profile with the extras NearbyFragment puts, once loaded from the server. */
	NearbyItemInfoActivity profile(String userid, String username) throws InterruptedException {
		NearbyItemInfoActivity a = start(NearbyItemInfoActivity.class, new Intent(app, NearbyItemInfoActivity.class)
				.putExtra("username", username).putExtra("userid", userid).putExtra("usernumber", "10000" + userid));
		waitFor(() -> text(a, R.id.tv_nick_name).equals(username));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** the class name of the next activity started, or null */
	static String next(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Checks the latest alert's message and presses its 确定. */
	static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
