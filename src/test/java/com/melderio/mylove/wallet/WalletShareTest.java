/*
 * Robolectric tests of the wallet's sharing screens: the agent application form and the server's
 * limit of one application, the invite screen's copy and share rows, and the promotion QR code.
 * The QR image is decoded with ZXing to check the link it holds. Every test opens the wallet as
 * the same user, whose number 100003 is the invite code. The clip helper reads back what the copy
 * actions put on the system clipboard.
 */
package com.melderio.mylove.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.MainActivity;
import com.melderio.mylove.ui.wallet.DaiLiActivity;
import com.melderio.mylove.ui.wallet.InviteFriendsActivity;
import com.melderio.mylove.ui.wallet.TuiGuangAct;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Applying as agent, inviting friends, the promotion QR code. */
public class WalletShareTest extends WalletTestCase {
	private static String clip(Activity activity) {
		return activity.getSystemService(ClipboardManager.class).getText().toString();
	}

	@Test
	public void agentFormIsCheckedAndTheServerTakesOneApplication() throws Exception {
		MainActivity main = openWallet("zhangwei@mylove.example");
		click(main, R.id.ly_daili);
		DaiLiActivity form = follow(main, DaiLiActivity.class);
		// The phone number 15412345678 is refused while the four-character name is valid.
		type(form, R.id.et_phone, "15412345678");
		type(form, R.id.et_account, "zhangwei@pay.example");
		type(form, R.id.et_name, "欧阳娜娜");
		click(form, R.id.btn);
		assertEquals("手机输入格式有误请重新输入！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_phone, "13812345678");
		// Five characters are one more than the name check allows.
		type(form, R.id.et_name, "欧阳娜娜子");
		click(form, R.id.btn);
		assertEquals("只能输入2到4个汉字", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_name, "欧阳娜娜");
		click(form, R.id.btn);
		waitForToast("申请成功！");
		assertTrue(form.isFinishing());

		// The server refuses a second application from the same user, and no form opens.
		click(main, R.id.ly_daili);
		waitForToast("您已经申请过推广代理，请勿重复申请！");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void invitesCopyTheCodeAndShareThroughTheServices() throws Exception {
		MainActivity main = openWallet("zhangwei@mylove.example");
		click(main, R.id.ly_invitefriends);
		InviteFriendsActivity invite = follow(main, InviteFriendsActivity.class);
		assertEquals("我的邀请码：100003", text(invite, R.id.tv_mynum));
		click(invite, R.id.tv_fuzhi);
		assertEquals("100003", clip(invite));
		assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
		// WeChat is reported as not installed, so sharing there only shows that message.
		click(invite, R.id.rl_wx_haoyou);
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		// QQ and Qzone end in the refusing stand-in: nothing opens, nothing is said
		int toasts = ShadowToast.shownToastCount();
		click(invite, R.id.rl_qq_haoyou);
		click(invite, R.id.rl_qq_qzone);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNull(shadowOf(invite).getNextStartedActivity());

		// The SMS row opens a message with no recipient and 密约 as its body.
		click(invite, R.id.rl_duanxin);
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("密约", sms.getStringExtra("sms_body"));
	}

	@Test
	public void qrCodeOfTheInviteLinkIsShownCopiedAndSaved() throws Exception {
		// External storage is reported as mounted so that the saved picture can be written under
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = openWallet("zhangwei@mylove.example");
		click(main, R.id.ly_erweima);
		TuiGuangAct qr = follow(main, TuiGuangAct.class);
		ImageView image = (ImageView) qr.findViewById(R.id.iv);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The bitmap's ARGB pixels are copied out with the width as the row stride and passed to
		// ZXing to decode the link.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		// Only the end of the link is checked, and it must carry this user's invite code.
		assertTrue(link, link.endsWith("?invite=100003"));

		ArrayList<View> copy = new ArrayList<>();
		// The copy button is found by its label rather than by an id.
		qr.getWindow().getDecorView().findViewsWithText(copy, "复制推广链接", View.FIND_VIEWS_WITH_TEXT);
		copy.get(0).performClick();
		assertEquals(link, clip(qr));
		assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());

		// A long press opens a dialog. Its button with the id takePictureWithCamera saves the code
		// image, after which the screen closes.
		image.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.takePictureWithCamera).performClick();
		waitForToast("保存成功！");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "myLove/savePic/tuiguang.jpg").isFile());
		assertTrue(qr.isFinishing());
	}
}
