/*
 * Checks friend requests from both ends. As user 3, asking a woman is refused for a non-member;
 * asking user 4 reaches the server once, and a repeat ask only toasts. The server's ask list is
 * read with post to confirm each case. As user 4, the requests screen is loaded through requests
 * and each row is answered through answer. The accepted and refused states are then checked on the
 * reloaded list, on a profile and on the server.
 */
package com.melderio.mylove.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melderio.mylove.R;
import com.melderio.mylove.activity.FriendRequestsActivity;
import com.melderio.mylove.activity.MemberShipTableActivity;
import com.melderio.mylove.activity.NearbyItemInfoActivity;
import com.melderio.mylove.activity.NewFriendsMsgActivity;

import org.json.JSONArray;
import org.junit.Test;

/** Asking for a friend on a profile; the requests listed, accepted and refused. */
public class FriendRequestTest extends FriendsTestCase {
	@Test
	public void requestNeedsMembershipForAWomanAndReachesTheOtherOnce() throws Exception {
		loginAs(ZHANG);
		NearbyItemInfoActivity woman = profile("1", "李雪");
		click(woman, R.id.bt_add_friend);
		assertEquals("只有会员才能查看，请充值会员查看！", toast());
		assertEquals(MemberShipTableActivity.class.getName(), next(woman));
		// The server holds no ask for user 1, showing the refused request never left the app.
		assertEquals(0, post("getfriendask.ashx", "userid=1").getJSONArray("friendlist").length());

		NearbyItemInfoActivity man = profile("4", "刘洋");
		click(man, R.id.bt_add_friend);
		// The request is sent asynchronously, so the test waits for the success toast.
		waitFor(() -> "添加好友请求已经发出！".equals(toast()));
		JSONArray asks = post("getfriendask.ashx", "userid=4").getJSONArray("friendlist");
		assertEquals(1, asks.length());
		assertEquals("张伟", asks.getJSONObject(0).getString("friendname"));
		click(man, R.id.bt_add_friend);
		waitFor(() -> "您已发送过好友请求，请等待对方回复！".equals(toast()));
		// The repeat click only toasts the already-sent message and adds nothing on the server.
		assertEquals(1, post("getfriendask.ashx", "userid=4").getJSONArray("friendlist").length());
	}

	/** the requests screen once loaded with n rows */
	private ListView requests(int n) throws InterruptedException {
		ListView list = start(NewFriendsMsgActivity.class, new Intent()).findViewById(R.id.list);
		// Waits for exactly n rows, because the list fills after a load.
		waitFor(() -> list.getAdapter().getCount() == n);
		return list;
	}

	private static String row(ListView list, int i, int id) {
		// Builds a fresh row view from the adapter instead of reading a view on screen, then
		// returns the text of the given field.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	/** clicks row i; answers the request on the screen it opens with the button */
	private void answer(ListView list, int i, int button, String done) throws InterruptedException {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// The list's context is the requests screen, and its queued start intent is taken here.
		Intent intent = shadowOf((NewFriendsMsgActivity) list.getContext()).getNextStartedActivity();
		assertEquals(FriendRequestsActivity.class.getName(), intent.getComponent().getClassName());
		FriendRequestsActivity screen = start(FriendRequestsActivity.class, intent);
		assertEquals(row(list, i, R.id.tv_user_name), text(screen, R.id.tv_user_name));
		click(screen, button);
		waitFor(screen::isFinishing);
		assertEquals(done, toast());
	}

	@Test
	public void requestsListedThenAcceptedAndRefused() throws Exception {
		loginAs(LIU);
		requests(0);
		waitFor(() -> "暂无消息".equals(toast()));
		post("addfriendask.ashx", "userid=3&friendid=4");
		// Both asks are posted to the server directly; the later one, from user 1, is listed at
		// row 0 and the one from user 3 at row 1.
		post("addfriendask.ashx", "userid=1&friendid=4");
		ListView list = requests(2);
		assertEquals("李雪", row(list, 0, R.id.tv_user_name));
		assertEquals("喜欢旅行和摄影", row(list, 0, R.id.tv_user_signature));
		assertEquals("待处理", row(list, 0, R.id.tv_state));
		// Accepts row 1, user 3's request, then refuses row 0, user 1's.
		answer(list, 1, R.id.bt_agree, "添加好友成功!");
		answer(list, 0, R.id.bt_refuse, "拒绝成功！");

		list = requests(2);
		assertEquals("已拒绝", row(list, 0, R.id.tv_state));
		assertEquals("已同意", row(list, 1, R.id.tv_state));
		// An answered row opens nothing, so no intent is queued.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertNull(next((NewFriendsMsgActivity) list.getContext()));
		assertEquals(View.GONE, profile("3", "张伟").findViewById(R.id.bt_add_friend).getVisibility());
		assertEquals("1", post("getuserdata.ashx", "userid=3&beid=4").getString("isfriend"));
		// Only the accepted pair counts as friends on the server.
		assertEquals("0", post("getuserdata.ashx", "userid=1&beid=4").getString("isfriend"));
	}
}
