package com.melderio.mylove.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.AppTestCase;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.MainActivity;
import com.melderio.mylove.db.NativeUserDao;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The wallet jobs all start from MainActivity's 钱包 tab after logging in. */
abstract class WalletTestCase extends AppTestCase {
	/** Logs in and opens the 钱包 tab, once its header is read from the local store. */
	protected static MainActivity openWallet(String mail) throws InterruptedException {
		Intent intent = login(mail, "123456");
		// the log-in stores the user on a worker thread; the wallet reads it from there
		waitFor(() -> new NativeUserDao(RuntimeEnvironment.getApplication())
				.getNativeUser(HXPreferenceUtils.getInstance().getUserId()) != null);
		MainActivity main = start(MainActivity.class, intent);
		click(main, R.id.btn_wallet);
		waitFor(() -> text(main, R.id.tv_mynum).startsWith("密约号"));
		return main;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the activity the screen starts, checks its class and starts it from that intent. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return start(type, next[0]);
	}

	protected static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
