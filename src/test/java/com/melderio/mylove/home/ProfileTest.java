/*
 * Checks the profile screen in two roles, plus the photo pager it launches: once as a nearby row
 * opens it for another user, and once for oneself from the wallet tab. Photos are added by a raw
 * multipart POST to the test server, and friendship and membership are set by posting to the
 * backend before the screen opens. Assertions compare joined texts and a compact string of + and -
 * built from view visibility.
 */
package com.melderio.mylove.home;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.melderio.mylove.AppTestCase;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.EditUserInfoActivity;
import com.melderio.mylove.activity.ImagePagerActivity;
import com.melderio.mylove.activity.MainActivity;
import com.melderio.mylove.activity.NearbyItemInfoActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.junit.Test;

/** Another user's profile, one's own, and the photo viewer. */
public class ProfileTest extends AppTestCase {
	/** a photo added by that user's app (a multipart upload) */
	private void upload(String userid) throws Exception {
		// Connects straight to the local test server's port with no proxy, and posts a multipart
		// body with boundary b: a userid field, then an img file part holding the four bytes JPEG.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/ajax/addphoto.ashx")
				.openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--b\r\nContent-Disposition: form-data; name=\"userid\"\r\n\r\n" + userid
					+ "\r\n--b\r\nContent-Disposition: form-data; name=\"img\"; filename=\"a.jpg\"\r\n\r\nJPEG\r\n--b--\r\n")
					.getBytes(UTF_8));
		}
		// Reading and closing the response completes the request; its body is not checked.
		c.getInputStream().close();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** + for each view shown, - for each one gone */
	private static String shown(Activity a, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// Only VISIBLE gives +; INVISIBLE and GONE both give -.
			s.append(a.findViewById(id).getVisibility() == View.VISIBLE ? '+' : '-');
		}
		return s.toString();
	}

	/** as a row of the nearby list opens it */
	private static NearbyItemInfoActivity zhangWei() throws Exception {
		// The extras are what a nearby row sends; the wait covers the profile's asynchronous load.
		NearbyItemInfoActivity a = start(NearbyItemInfoActivity.class,
				new Intent().putExtra("username", "张伟").putExtra("userid", "3").putExtra("usernumber", "100003"));
		waitFor(() -> "张伟".equals(text(a, R.id.tv_nick_name)));
		return a;
	}

	@Test
	public void anotherUsersProfileAndPhotos() throws Exception {
		// Two uploads for user 3 give that user two photos, which the grid lists after the avatar.
		upload("3");
		upload("3");
		login("lixue@mylove.example", "123456");
		NearbyItemInfoActivity a = zhangWei();
		assertEquals("张伟 30 男 强壮 江苏省 无锡市 崇安区 周末一起去爬山吧", text(a, R.id.tv_title_text) + " "
				+ text(a, R.id.tv_nearby_age) + " " + text(a, R.id.tv_nearby_sex) + " " + text(a, R.id.tv_nearby_figure)
				+ " " + text(a, R.id.tv_nearby_address) + " " + text(a, R.id.tv_nearby_signature));
		// contact fields hidden until revealed; chat and add-friend offered, no edit, no level
		assertEquals("点击查看 点击查看", text(a, R.id.tv_qq_number) + " " + text(a, R.id.tv_phone_number));
		// Read in order: the chat-or-add bar, chat and add-friend are shown; the level row, edit
		// button and name row are hidden.
		assertEquals("+++---", shown(a, R.id.ll_chat_or_add, R.id.bt_nearby_chat, R.id.bt_add_friend, R.id.ll_vip_level,
				R.id.bt_title_bar_right, R.id.ly_name));

		// the avatar and the two photos; the last opens the pager at it
		GridView grid = a.findViewById(R.id.gv_photo);
		assertEquals(3, grid.getAdapter().getCount());
		// Position 2 is the second photo; the pager intent carries all three urls, an empty one
		// first for the avatar, and the pager opens at index 2.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		Intent pager = shadowOf(a).getNextStartedActivity();
		assertArrayEquals(new String[] { "", "upload/1.jpg", "upload/2.jpg" }, pager.getStringArrayExtra("image_urls"));
		ViewPager pages = start(ImagePagerActivity.class, pager).findViewById(R.id.pager);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(2, pages.getCurrentItem());

		// once they are friends, no add-friend button
		post("addfriendask.ashx", "userid=3&friendid=1");
		post("addfriend.ashx", "askid=1&userid=3&friendid=1");
		a = zhangWei();
		assertEquals("+-", shown(a, R.id.bt_nearby_chat, R.id.bt_add_friend));
	}

	@Test
	public void ownProfile() throws Exception {
		MainActivity main = start(MainActivity.class, login("lixue@mylove.example", "123456"));
		// Credits user 1 with 300 and buys member level 2, which the profile then shows as 黄金会员.
		server.credit("1", 300);
		post("buymember.ashx", "userid=1&memberlevelid=2");
		// from the wallet tab's own-profile entry
		click(main, R.id.btn_wallet);
		waitFor(() -> "李雪".equals(text(main, R.id.tv_name)));
		click(main, R.id.bt_user_center_data);
		NearbyItemInfoActivity a = start(NearbyItemInfoActivity.class, shadowOf(main).getNextStartedActivity());
		waitFor(() -> "黄金会员".equals(text(a, R.id.tv_vip_level)));
		// For oneself the level row and edit button show and the chat bar is hidden, and the
		// contact fields hold real values instead of the reveal prompt.
		assertEquals("++-", shown(a, R.id.ll_vip_level, R.id.bt_title_bar_right, R.id.ll_chat_or_add));
		assertEquals("李雪 5100001 13800000001", text(a, R.id.tv_nick_name) + " " + text(a, R.id.tv_qq_number) + " "
				+ text(a, R.id.tv_phone_number));
		click(a, R.id.bt_title_bar_right);
		assertEquals(EditUserInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
