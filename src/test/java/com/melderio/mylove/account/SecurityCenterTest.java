/*
 * Drives the security-centre screens under Robolectric against the test server, then checks what
 * the screens show and what the server and local store hold afterwards. Most tests log in seed
 * user 3 through loggedIn, open the centre, click an entry, and start the activity whose intent
 * that click queued, taken from next. Because next consumes the queued intent, each click that
 * starts a screen needs exactly one matching next call, or later calls see the wrong intent.
 * Server-side checks go through post, outside the app's own requests.
 */
package com.melderio.mylove.account;

import static com.melderio.mylove.account.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melderio.mylove.AppTestCase;
import com.melderio.mylove.MyLoveHXSDKHelper;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.ForgetPasswordStepOneActivity;
import com.melderio.mylove.activity.ForgetPasswordStepTwoActivity;
import com.melderio.mylove.activity.ModifyQQAndPhoneActivity;
import com.melderio.mylove.activity.ResetPasswordActivity;
import com.melderio.mylove.activity.SecurityCenterActiivity;
import com.melderio.mylove.activity.SecurityCenterActiivity.ModifyType;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.db.bean.NativeUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Password by captcha, changing the password, the security centre, changing QQ or phone. */
public class SecurityCenterTest extends AppTestCase {
	/**
	 * Seed account whose user id is 3; every test that logs in with it passes "3" as the local row
	 * to wait for.
	 */
	private static final String MAIL = "zhangwei@mylove.example";

	/** logs in and waits for the local user row */
	private static NativeUserDao loggedIn(String mail, String userid) throws Exception {
		login(mail, "123456");
		NativeUserDao dao = new NativeUserDao(RuntimeEnvironment.getApplication());
		// The app writes the local user row on its own, so without this wait a later DAO read, or
		// a screen that needs the row, could find nothing.
		waitFor(() -> dao.getNativeUser(userid) != null);
		return dao;
	}

	private static Intent next(Activity activity, Class<?> type) {
		// Pops the oldest queued start intent and fails unless it targets the given class; callers
		// then hand the returned intent to start.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private boolean logsIn(String pwd) throws Exception {
		// True only when the server's login reply has res "1"; this shows a changed password took
		// effect on the server and not just in the UI.
		return "1".equals(post("Login.ashx", "username=" + MAIL + "&pwd=" + pwd).getString("res"));
	}

	private static Activity resetPassword() {
		Activity centre = start(SecurityCenterActiivity.class, new Intent());
		click(centre, R.id.rl_reset_password);
		return start(ResetPasswordActivity.class, next(centre, ResetPasswordActivity.class));
	}

	@Test
	public void forgottenPasswordByCaptcha() throws Exception {
		loggedIn(MAIL, "3");
		Activity reset = resetPassword();
		click(reset, R.id.bt_forget_password);
		Activity one = start(ForgetPasswordStepOneActivity.class, next(reset, ForgetPasswordStepOneActivity.class));
		assertEquals(MAIL, ((TextView) one.findViewById(R.id.tv_email)).getText().toString());
		type(one, R.id.editTxt_captcha, "123456");
		click(one, R.id.bt_next_step);
		assertEquals("请先获取验证码！", toast());
		click(one, R.id.btn_get_captcha);
		// The wait needs both the mailed code and the disabled button, so the request has finished
		// before the code is read; reading earlier could yield null.
		waitFor(() -> server.lastMail(MAIL) != null && !one.findViewById(R.id.btn_get_captcha).isEnabled());
		String captcha = server.lastMail(MAIL);
		// Picks a code that surely differs from the real one: if the server sent 100000 the test
		// types 100001, otherwise it types 100000.
		type(one, R.id.editTxt_captcha, captcha.equals("100000") ? "100001" : "100000");
		click(one, R.id.bt_next_step);
		assertEquals("验证码输入错误！", toast());
		type(one, R.id.editTxt_captcha, captcha);
		click(one, R.id.bt_next_step);

		Activity two = start(ForgetPasswordStepTwoActivity.class, next(one, ForgetPasswordStepTwoActivity.class));
		type(two, R.id.edt_new_password, "654321");
		type(two, R.id.edt_new_password_repeat, "654320");
		click(two, R.id.bt_submit);
		assertEquals("两次密码输入不一致！", toast());
		type(two, R.id.edt_new_password_repeat, "654321");
		click(two, R.id.bt_submit);
		// Submission completes asynchronously; peek waits without consuming the intent, so next
		// can still pop and check it.
		waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
		next(two, SecurityCenterActiivity.class);
		assertEquals("密码修改成功", toast());
		assertTrue(logsIn("654321"));
	}

	@Test
	public void changePassword() throws Exception {
		loggedIn(MAIL, "3");
		Activity reset = resetPassword();
		type(reset, R.id.et_old_password, "111111");
		type(reset, R.id.et_new_password, "abcdef");
		type(reset, R.id.et_password_repeat, "abcdef");
		click(reset, R.id.bt_reset);
		// The wrong old password is rejected only after a server round trip, so the test waits for
		// the toast instead of asserting at once.
		waitFor(() -> "原密码错误！".equals(toast()));
		type(reset, R.id.et_old_password, "123456");
		click(reset, R.id.bt_reset);
		waitFor(reset::isFinishing);
		assertEquals("密碼修改成功", toast());
		assertTrue(logsIn("abcdef"));
		// The helper's model must also carry the new password, not only the server.
		assertEquals("abcdef", MyLoveHXSDKHelper.getInstance().getModel().getPwd());
	}

	private static String level() throws Exception {
		Activity centre = start(SecurityCenterActiivity.class, new Intent());
		TextView level = centre.findViewById(R.id.tv_safe_level);
		// The level text is filled in after loading, so the helper waits for its label prefix
		// before returning the full text.
		waitFor(() -> level.getText().toString().startsWith("安全等级："));
		return level.getText().toString();
	}

	@Test
	public void securityCentreLevelsAndEntries() throws Exception {
		// Registers a fresh account given no QQ or phone; it follows the five seed users as id 6,
		// which is what loggedIn waits for, and its level reads low.
		post("regist.ashx", "mail=new@mylove.example&pwd=123456&username=新人");
		loggedIn("new@mylove.example", "6");
		assertEquals("安全等级：低", level());
		// The first account is logged out before the seed account logs in, so the level read next
		// belongs to user 3.
		MyLoveHXSDKHelper.getInstance().logout(true, null);
		loggedIn(MAIL, "3");
		assertEquals("安全等级：高", level());

		Activity centre = start(SecurityCenterActiivity.class, new Intent());
		click(centre, R.id.rl_reset_password);
		next(centre, ResetPasswordActivity.class);
		click(centre, R.id.rl_reset_qq_number);
		// Both entries open the same activity and differ only in the ModifyType extra, which is
		// checked for each.
		assertEquals(ModifyType.qq, next(centre, ModifyQQAndPhoneActivity.class).getSerializableExtra("modify_type"));
		click(centre, R.id.rl_reset_phone_number);
		assertEquals(ModifyType.phone, next(centre, ModifyQQAndPhoneActivity.class).getSerializableExtra("modify_type"));
	}

	@Test
	public void changeQqAndPhone() throws Exception {
		NativeUserDao dao = loggedIn(MAIL, "3");
		Activity centre = start(SecurityCenterActiivity.class, new Intent());
		// ids and values are paired by index: the first pass edits QQ and the second edits the
		// phone number.
		int[] ids = { R.id.rl_reset_qq_number, R.id.rl_reset_phone_number };
		String[] values = { "98765432", "13912345678" };
		for (int i = 0; i < 2; i++) {
			click(centre, ids[i]);
			Activity modify = start(ModifyQQAndPhoneActivity.class, next(centre, ModifyQQAndPhoneActivity.class));
			ModifyType type = (ModifyType) modify.getIntent().getSerializableExtra("modify_type");
			assertEquals(modify.getString(type.titleId),
					((TextView) modify.findViewById(R.id.tv_title_text)).getText().toString());
			String hint = modify.getString(type.hintId);
			assertEquals(hint, ((EditText) modify.findViewById(R.id.et_modify_value)).getHint().toString());
			click(modify, R.id.bt_save);
			// Saving with the field empty toasts the same text as the field's hint, and the screen
			// stays open.
			assertEquals(hint, toast());
			type(modify, R.id.et_modify_value, values[i]);
			click(modify, R.id.bt_save);
			waitFor(modify::isFinishing);
			assertEquals("修改成功！", toast());
		}
		// Both edits must reach the server and also the local row, which is read through the DAO
		// returned by loggedIn.
		JSONObject me = post("getmydata.ashx", "userid=3");
		assertEquals("98765432", me.getString("qq"));
		assertEquals("13912345678", me.getString("tel"));
		NativeUser user = dao.getNativeUser("3");
		assertEquals("98765432", user.getQq());
		assertEquals("13912345678", user.getTel());
	}
}
