/*
 * Drives the account screens end to end against the local server. It covers the launcher moving
 * straight on after an earlier log-in, e-mail log-in with a wrong and then a right password and
 * what it stores, the two third-party login buttons, and resetting a password with a mailed code.
 * press and toast are shared with RegisterTest. Each next screen is started by hand from the
 * intent the previous screen recorded, because Robolectric records started activities rather than
 * launching them.
 */
package com.melderio.mylove.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melderio.mylove.AppTestCase;
import com.melderio.mylove.MyLoveHXSDKHelper;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.ForgetPassWordInputNickActivity;
import com.melderio.mylove.activity.ForgetPassWordInputNickActivity2;
import com.melderio.mylove.activity.LoginActivity;
import com.melderio.mylove.activity.LoginOrRegisterActivity;
import com.melderio.mylove.activity.MainActivity;
import com.melderio.mylove.bean.WxBean;
import com.melderio.mylove.db.MyPreference;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.db.bean.NativeUser;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The launcher after a saved chat login, logging in, QQ and WeChat login, forgotten password by e-mailed code. */
public class LoginTest extends AppTestCase {
	private static final String MAIL = "lixue@mylove.example";

	/** clicks the view showing exactly this text, as the user taps it */
	static void press(Activity activity, String text) {
		// findViewsWithText also matches longer texts that contain the label, so the loop picks
		// the view whose whole text equals it, e.g. 登录 rather than a longer label ending in it.
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (((TextView) view).getText().toString().equals(text)) {
				view.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no view " + text);
	}

	static String toast() {
		// The text of the latest toast in this test, or null if none has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	private static Intent next(Activity activity, Class<?> type) {
		// Takes the intent off the recorded list, so each call sees the next start.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void launcherOpensMainScreenAfterSavedChatLogin() throws Exception {
		// The earlier log-in is what the launcher finds saved; the launcher must forward to
		// MainActivity and finish itself.
		login(MAIL, "123456");
		Activity launcher = start(LoginOrRegisterActivity.class, new Intent());
		next(launcher, MainActivity.class);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void logInWithEmailAndPassword() throws Exception {
		// Gives user 1 a balance of 50 on the server, which the log-in must store and
		// getYuyueMoney must return as "50".
		server.credit("1", 50);
		Activity home = start(LoginOrRegisterActivity.class, new Intent());
		press(home, "登录");
		LoginActivity activity = start(LoginActivity.class, next(home, LoginActivity.class));
		View button = activity.findViewById(R.id.bt_login);
		type(activity, R.id.username, MAIL);
		// The button stays unclickable until both fields are filled in.
		assertFalse(button.isClickable());
		type(activity, R.id.password, "654321");
		assertTrue(button.isClickable());
		click(activity, R.id.bt_login);
		waitFor(() -> "邮箱或密码错误！".equals(toast()));
		// A rejected log-in must not open another screen.
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);

		type(activity, R.id.password, "123456");
		click(activity, R.id.bt_login);
		waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
		NativeUserDao dao = new NativeUserDao(activity);
		// The stored user row is polled separately because it may appear after the screen change.
		waitFor(() -> dao.getNativeUser("1") != null);
		NativeUser user = dao.getNativeUser("1");
		assertEquals("李雪", user.getUsername());
		assertEquals(MAIL, user.getMail());
		MyPreference pref = MyPreference.getInstance(activity);
		assertEquals("50", pref.getYuyueMoney());
		assertEquals(MAIL, pref.getEmail());
		assertTrue(MyLoveHXSDKHelper.getInstance().isLogined());

		// logged out, the log-in form offers the last e-mail
		MyLoveHXSDKHelper.getInstance().logout(true, null);
		// Even after logging out, a fresh form must prefill the last e-mail used.
		LoginActivity again = start(LoginActivity.class, new Intent());
		assertEquals(MAIL, ((TextView) again.findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void qqLoginShowsTheRefusal() {
		// from the log-in form, whose QQ button is inherited from the start screen
		click(start(LoginActivity.class, new Intent()), R.id.bt_qq);
		assertEquals("#onError 此处无法使用QQ", toast());
	}

	@Test
	public void weChatLogin() throws Exception {
		Activity home = start(LoginOrRegisterActivity.class, new Intent());
		press(home, "微信登录");
		// With no package of that id installed, the app shows a toast and opens the store page for
		// the package.
		assertEquals("您还没有安装微信，请下载!", toast());
		Intent market = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.tencent.mm", market.getDataString());
		// installed, the request goes to WeChat, which this machine's stand-in refuses
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Registering a PackageInfo makes the package count as installed, so the second press
		// takes the other branch and records no started activity.
		shadowOf(home.getPackageManager()).installPackage(weChat);
		press(home, "微信登录");
		assertNull(shadowOf(home).getNextStartedActivity());

		// WeChat hands its authorisation back: the screen before is closed, the server's refusal shown
		WxBean bean = new WxBean();
		bean.setCode("code");
		start(LoginOrRegisterActivity.class, new Intent().putExtra("wxbean", bean));
		// The first screen instance is the one that must close, which is why the check is on home
		// and not on the newly started screen.
		assertTrue(home.isFinishing());
		waitFor(() -> "微信授权失败，请稍后重试！".equals(toast()));
	}

	@Test
	public void forgottenPasswordByMailedCode() throws Exception {
		Activity home = start(LoginOrRegisterActivity.class, new Intent());
		press(home, "忘记密码");
		Activity code = start(ForgetPassWordInputNickActivity.class, next(home, ForgetPassWordInputNickActivity.class));
		type(code, R.id.et_input_username, "lixue@mylove");
		click(code, R.id.tv_send);
		// The address has no dot after @, so it fails locally and the toast is there right after
		// the click, with no wait.
		assertEquals("邮箱格式不正确！", toast());
		type(code, R.id.et_input_username, "nobody@mylove.example");
		click(code, R.id.tv_send);
		// An unknown address is only rejected by the server's answer, so the toast is polled.
		waitFor(() -> "该邮箱尚未注册！".equals(toast()));
		type(code, R.id.et_input_username, MAIL);
		click(code, R.id.tv_send);
		waitFor(() -> "验证码已发送至邮箱，请查收！".equals(toast()));
		String mailed = server.lastMail(MAIL);
		// The code the server recorded for this address; the wrong guess is built to differ from
		// it, e.g. a mailed 100000 is answered with 100001.
		type(code, R.id.et_verify, mailed.equals("100000") ? "100001" : "100000");
		click(code, R.id.bt_next_step);
		// A wrong code is rejected locally, so no wait is needed.
		assertEquals("验证码错误，请重新输入！", toast());
		type(code, R.id.et_verify, mailed);
		click(code, R.id.bt_next_step);

		Activity pwd = start(ForgetPassWordInputNickActivity2.class, next(code, ForgetPassWordInputNickActivity2.class));
		// On this screen the same ids hold the new password and its repeat.
		type(pwd, R.id.et_input_username, "12345");
		click(pwd, R.id.bt_next_step);
		assertEquals("密码长度为6-12位！", toast());
		type(pwd, R.id.et_input_username, "654321");
		type(pwd, R.id.et_verify, "654322");
		click(pwd, R.id.bt_next_step);
		assertEquals(pwd.getString(R.string.Two_input_password), toast());
		type(pwd, R.id.et_verify, "654321");
		click(pwd, R.id.bt_next_step);
		waitFor(pwd::isFinishing);
		assertEquals("密码修改成功！", toast());
		// Logging in with the new password proves that the server stored it.
		login(MAIL, "654321");
	}
}
