/*
 * Tests registration. It covers step one's local input checks and the full two-step flow from the
 * start screen to MainActivity, including the avatar pick and crop and the city and age dialogs.
 * It then checks the profile the server stored, the avatar bytes it serves, the chat login and the
 * local user row. Other tests cover a registration whose cropped avatar file is gone before
 * upload, and the user-name check. Album and crop results are fed back with receiveResult, since
 * Robolectric records started activities instead of running them.
 */
package com.melderio.mylove.account;

import static com.melderio.mylove.account.LoginTest.press;
import static com.melderio.mylove.account.LoginTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.melderio.mylove.AppTestCase;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.InputUserNameActivity;
import com.melderio.mylove.activity.LoginOrRegisterActivity;
import com.melderio.mylove.activity.MainActivity;
import com.melderio.mylove.activity.RegisterOneAct;
import com.melderio.mylove.activity.RegisterTwoAct;
import com.melderio.mylove.bean.UserBean;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.view.WheelView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Registering in two steps, and the user-name check. */
public class RegisterTest extends AppTestCase {
	private static final String MAIL = "xiaomei@mylove.example";

	private static Intent next(Activity activity, Class<?> type) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** the activity started for a result, taken off both lists */
	private static Intent forResult(Activity activity) {
		// A start for result appears in both recorded lists; the plain entry is dropped so that a
		// later next() call does not see it.
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	@Test
	public void stepOneRefusesBadInput() {
		Activity home = start(LoginOrRegisterActivity.class, new Intent());
		press(home, "注册");
		Activity one = start(RegisterOneAct.class, forResult(home));
		// Each row holds an e-mail, a password, its repeat and the expected toast, covering a bad
		// format, a short password, an empty repeat and a mismatch in turn.
		String[][] cases = { { "xiaomei@", "123456", "123456", "邮箱格式不正确！" },
				{ MAIL, "12345", "12345", "密码长度为6-12位！" },
				{ MAIL, "123456", "", one.getString(R.string.Confirm_password_cannot_be_empty) },
				{ MAIL, "123456", "1234567", one.getString(R.string.Two_input_password) } };
		for (String[] c : cases) {
			type(one, R.id.et_email, c[0]);
			type(one, R.id.et_pwd, c[1]);
			type(one, R.id.et_pwd_again, c[2]);
			click(one, R.id.bt_next_step);
			// The e-mail serves as the failure message to tell the cases apart.
			assertEquals(c[0], c[3], toast());
			assertTrue(shadowOf(one).getNextStartedActivity() == null);
		}
	}

	@Test
	public void registerInTwoSteps() throws Exception {
		// External storage is reported as mounted before the avatar steps run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity home = start(LoginOrRegisterActivity.class, new Intent());
		press(home, "注册");
		Activity one = start(RegisterOneAct.class, forResult(home));
		type(one, R.id.et_email, MAIL);
		type(one, R.id.et_pwd, "abc123");
		type(one, R.id.et_pwd_again, "abc123");
		click(one, R.id.bt_next_step);
		RegisterTwoAct two = start(RegisterTwoAct.class, next(one, RegisterTwoAct.class));
		// Step one closes itself once step two has started.
		assertTrue(one.isFinishing());

		click(two, R.id.btn);
		assertEquals("请选择头像！", toast());
		pickAvatar(two);
		click(two, R.id.btn);
		assertEquals("请输入昵称！", toast());

		type(two, R.id.et_nickname, "小美");
		click(two, R.id.iv_nv);
		click(two, R.id.ly_city);
		Dialog city = ShadowDialog.getLatestDialog();
		// The dialog's content may appear later, so it is polled.
		waitFor(() -> city.findViewById(R.id.ok) != null);
		((WheelView) city.findViewById(R.id.wheel1)).setCurrentItem(1, true);
		city.findViewById(R.id.ok).performClick();
		click(two, R.id.ly_age);
		// Confirmed without moving anything; the expected age implies that the dialog's default
		// year is 1990.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		String age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990);
		assertEquals(age, ((TextView) two.findViewById(R.id.tv_age)).getText().toString());
		click(two, R.id.btn);
		// peek rather than get, so that next() below can still take and check the intent.
		waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
		next(two, MainActivity.class);

		// Logs in directly, as another client would, to read back the stored profile.
		JSONObject me = post("Login.ashx", "username=" + MAIL + "&pwd=abc123");
		assertEquals("1", me.getString("res"));
		assertEquals("小美 0 " + age + " 浙江省 杭州市 上城区", me.getString("username") + " " + me.getString("sex") + " "
				+ me.getString("age") + " " + me.getString("pro") + " " + me.getString("city") + " " + me.getString("county"));
		assertEquals("upload/1.jpg", me.getString("avatar"));
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/upload/1.jpg").openStream()) {
			// The served upload must match the album image byte for byte.
			assertArrayEquals(Files.readAllBytes(new File(two.getCacheDir(), "album.jpg").toPath()), in.readAllBytes());
		}
		// The chat library's current user must be the usernumber the server holds.
		assertEquals(me.getString("usernumber"), EMChatManager.getInstance().getCurrentUser());
		NativeUserDao dao = new NativeUserDao(two);
		// The local row is polled until it also carries the uploaded avatar path.
		waitFor(() -> dao.getNativeUser(me.optString("userid")) != null
				&& "upload/1.jpg".equals(dao.getNativeUser(me.optString("userid")).getAvatar()));
	}

	/** an album image, saved and cropped; returns the cropped file */
	private static File pickAvatar(RegisterTwoAct two) throws Exception {
		click(two, R.id.iv_head);
		ShadowDialog.getLatestDialog().findViewById(R.id.choosePictureFromAlbum).performClick();
		Intent pick = forResult(two);
		File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		// A black 640×480 JPEG written with ImageIO is the picked image; write returns false if no
		// JPEG writer is found.
		assertTrue(ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", album));
		shadowOf(two).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		Intent crop = forResult(two);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop returns no data, and the returned File is the path the app named in
		// EXTRA_OUTPUT.
		shadowOf(two).receiveResult(crop, Activity.RESULT_OK, null);
		return new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	@Test
	public void avatarLostBeforeTheUploadStillLogsIn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserBean bean = new UserBean();
		bean.setMail(MAIL);
		bean.setPwd("abc123");
		RegisterTwoAct two = start(RegisterTwoAct.class, new Intent().putExtra("bean", bean));
		// Deleting the cropped file before submitting makes the upload fail, yet the flow must
		// still reach MainActivity and show the failure toast.
		assertTrue(pickAvatar(two).delete());
		type(two, R.id.et_nickname, "小美");
		click(two, R.id.btn);
		waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
		next(two, MainActivity.class);
		assertEquals("上传失败!", toast());
	}

	@Test
	public void userNameCheck() throws Exception {
		Activity activity = start(InputUserNameActivity.class, new Intent());
		type(activity, R.id.et_input_username, "李雪");
		click(activity, R.id.bt_next_step);
		// 李雪 is the name the server already holds from the log-in tests, so it is refused once the
		// server answers.
		waitFor(() -> "用户名已经存在，请重新输入!".equals(toast()));
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);
		type(activity, R.id.et_input_username, "小美");
		click(activity, R.id.bt_next_step);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Activity one = start(RegisterOneAct.class, next(activity, RegisterOneAct.class));
		// The accepted name is carried into step one and shown in its e-mail field.
		assertEquals("小美", ((TextView) one.findViewById(R.id.et_email)).getText().toString());
	}
}
