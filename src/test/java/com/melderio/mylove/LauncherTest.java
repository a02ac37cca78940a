/*
 * Checks three things: the manifest's launch intent points at LoginOrRegisterActivity, the app
 * runs as MyLoveApplication, and with nobody logged in the start screen shows each of its five
 * entry labels.
 */
package com.melderio.mylove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import com.melderio.mylove.activity.LoginOrRegisterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The launcher starts as the manifest says. */
public class LauncherTest extends AppTestCase {
	@Test
	public void launcherShowsItsButtonsWhenNobodyIsLoggedIn() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(LoginOrRegisterActivity.class.getName(), launch.getComponent().getClassName());
		Activity activity = start(LoginOrRegisterActivity.class, launch);
		assertTrue(activity.getApplication() instanceof MyLoveApplication);
		for (String text : new String[] { "登录", "注册", "忘记密码", "QQ登录", "微信登录" }) {
			ArrayList<View> found = new ArrayList<View>();
			// This matches every view whose text contains the label, and only the first match has
			// to be shown.
			activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			assertTrue(text, !found.isEmpty() && found.get(0).isShown());
		}
	}
}
