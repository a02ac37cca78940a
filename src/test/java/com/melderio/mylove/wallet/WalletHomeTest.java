/*
 * Robolectric tests that log a user in, open MainActivity's wallet tab and drive it by clicks,
 * reading results from started intents, dialogs, toasts, the local user store and the test server.
 * The first test checks the header fields and the screens its rows start, and ends with a logout.
 * The second follows a new avatar from the album pick through resizing, cropping and upload to the
 * local store and the header. The third checks that the earning-plan dialog orders its options by
 * the user's sex. waitFor is used wherever the result appears only after the app's own work
 * finishes.
 */
package com.melderio.mylove.wallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.MyLoveHXSDKHelper;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.LoginOrRegisterActivity;
import com.melderio.mylove.activity.MainActivity;
import com.melderio.mylove.activity.MemberShipTableActivity;
import com.melderio.mylove.activity.NearbyItemInfoActivity;
import com.melderio.mylove.activity.SecurityCenterActiivity;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.ui.wallet.WangZhuanJiHuaAct;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The wallet home and the earning plan. */
public class WalletHomeTest extends WalletTestCase {
	@Test
	public void homeShowsTheAccountAndOpensItsScreens() throws Exception {
		// User 3 is credited 120 before logging in, so the header must show exactly that amount.
		// The same user appears as 密约号 100003 and as chat user 100003.
		server.credit("3", 120);
		MainActivity main = openWallet("zhangwei@mylove.example");
		assertEquals("120", text(main, R.id.tv_money));
		assertEquals("密约号：100003", text(main, R.id.tv_mynum));
		assertEquals("张伟", text(main, R.id.tv_name));

		// The profile screen is opened with this user's id and name as extras.
		click(main, R.id.bt_user_center_data);
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(NearbyItemInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("3", profile.getStringExtra("userid"));
		assertEquals("张伟", profile.getStringExtra("username"));
		click(main, R.id.rl_security_center);
		assertEquals(SecurityCenterActiivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.rl_opening_member);
		assertEquals(MemberShipTableActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Logging out must clear the chat session as well as the app's own login flag, finish the
		// wallet and send the user to the login screen.
		assertEquals("100003", EMChatManager.getInstance().getCurrentUser());
		click(main, R.id.rl_login_out);
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertFalse(MyLoveHXSDKHelper.getInstance().isLogined());
		assertTrue(main.isFinishing());
		assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void avatarFromTheAlbumIsResizedCroppedUploadedShownAndStored() throws Exception {
		// External storage is reported as mounted so that the avatar flow can run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = openWallet("zhangwei@mylove.example");
		click(main, R.id.rl_modify_picture);
		ShadowDialog.getLatestDialog().findViewById(R.id.choosePictureFromAlbum).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		// A 3000×2000 JPEG in the app cache plays the picked album image, and its file Uri is
		// returned as the album's result.
		File album = new File(main.getCacheDir(), "album.jpg");
		ImageIO.write(new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB), "jpg", album);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		// The crop request already points at a resized copy. 3000×2000 becomes 1008×672, which
		// keeps the ratio of 1.5 wide for every 1 high.
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		File avatar = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		BufferedImage resized = ImageIO.read(avatar);
		assertEquals(1008, resized.getWidth());
		assertEquals(672, resized.getHeight());

		// The crop result carries no data, so the upload uses the file named in the crop request,
		// and the server must then hold exactly those bytes.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		waitForToast("头像上传成功!");
		String stored = post("getmydata.ashx", "userid=3").getString("avatar");
		// Proxy.NO_PROXY sends the fetch straight to the local test server even if a system proxy
		// is set.
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/" + stored).openConnection(Proxy.NO_PROXY).getInputStream()) {
			assertArrayEquals(Files.readAllBytes(avatar.toPath()), in.readAllBytes());
		}
		// The new avatar path reaches the local user row and the header shows the image rounded.
		// Both appear only later, which is why each is polled.
		NativeUserDao dao = new NativeUserDao(main);
		waitFor(() -> stored.equals(dao.getNativeUser("3").getAvatar()));
		ImageView shown = (ImageView) main.findViewById(R.id.iv_userhead);
		waitFor(() -> shown.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}

	@Test
	public void earningPlanDialogFollowsTheSexAndOpensThePlan() throws Exception {
		// without the user's row on this device there is no sex to choose by: the tap does nothing
		HXPreferenceUtils.getInstance().setUserId("3");
		MainActivity early = start(MainActivity.class, new Intent());
		click(early, R.id.btn_wallet);
		click(early, R.id.ly_kechengbiao);
		// getLatestDialog being null means no dialog was shown at all, not merely one that was
		// closed.
		assertNull(ShadowDialog.getLatestDialog());
		// a man gets the men's plan first, a woman the women's
		String[][] cases = { { "zhangwei@mylove.example", "男士网赚计划", "1" }, { "lixue@mylove.example", "女士网赚计划", "0" } };
		// Each case holds a mail address, the title of the dialog's first option and the type
		// extra that option passes to the plan screen: 1 for the men's plan, 0 for the women's.
		for (String[] c : cases) {
			MainActivity main = openWallet(c[0]);
			click(main, R.id.ly_kechengbiao);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The options share a parent with the cancel button, so that parent's first child is
			// the option listed first.
			TextView first = (TextView) ((ViewGroup) dialog.findViewById(R.id.choosePictureCancel).getParent()).getChildAt(0);
			assertEquals(c[1], first.getText().toString());
			first.performClick();
			assertFalse(dialog.isShowing());
			WangZhuanJiHuaAct plan = follow(main, WangZhuanJiHuaAct.class);
			assertEquals(c[2], plan.getIntent().getStringExtra("type"));
			// The plan text loads after the screen opens and begins with the plan's title and a
			// full-width colon.
			waitFor(() -> text(plan, R.id.tv_content).startsWith(c[1] + "："));
			// Each pass ends with a logout so that the next case can log in as the other user.
			click(main, R.id.rl_login_out);
			assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
