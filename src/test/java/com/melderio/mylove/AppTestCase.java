/*
 * Base class for the Robolectric tests. Before each test it starts a MyLoveServer on a free port
 * and routes plain HTTP through it with the JVM proxy properties; after each test it clears those
 * properties and stops the server. The helpers drive the UI by idling the main looper. waitFor
 * polls for work that finishes off the main thread, and login goes through the real log-in screen.
 * post reaches the server directly, without the proxy.
 */
package com.melderio.mylove;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melderio.mylove.activity.LoginActivity;
import com.melderio.mylove.activity.MainActivity;
import com.melderio.mylove.server.MyLoveServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Shared by the tests: the server replacement behind the proxy setting, waiting, and logging in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected MyLoveServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back with port().
		server = MyLoveServer.start(0);
		// The standard http.proxyHost and http.proxyPort properties make HttpURLConnection send
		// http requests to this server, whatever host the app names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		// Cleared so that later code does not send traffic to the port of a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms; each pass runs queued main-thread work so that results posted from
		// background threads get delivered.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		// Checked once more after the deadline, so a condition that became true during the last
		// sleep still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() moves the activity through creation to a resumed, visible state.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		// Idling runs whatever the click posted to the main thread before the test inspects the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the log-in screen; returns the started main screen's intent. */
	protected static Intent login(String mail, String pwd) throws InterruptedException {
		LoginActivity activity = start(LoginActivity.class, new Intent());
		type(activity, R.id.username, mail);
		type(activity, R.id.password, pwd);
		click(activity, R.id.bt_login);
		Intent[] next = new Intent[1];
		// The array carries the intent out of the lambda, because a captured local must be
		// effectively final; reading the intent also removes it from the recorded list.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertTrue(next[0].getComponent().getClassName().equals(MainActivity.class.getName()));
		return next[0];
	}

	/** A request straight to the server replacement, as another user's app would send it. */
	protected JSONObject post(String action, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/ajax/" + action)
				.openConnection(java.net.Proxy.NO_PROXY);
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
