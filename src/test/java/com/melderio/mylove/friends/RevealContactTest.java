/*
 * Checks revealing QQ and phone numbers on a profile as user 3. A non-member is sent to the
 * membership table. A member first uses free views, and the server reports how many remain; once
 * those are gone, a view costs 20 coins. With too few coins, the app offers the recharge screen.
 * member sets up the account on the server before login, so the app sees the membership from the
 * start.
 */
package com.melderio.mylove.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;

import com.melderio.mylove.R;
import com.melderio.mylove.activity.MemberShipTableActivity;
import com.melderio.mylove.activity.NearbyItemInfoActivity;
import com.melderio.mylove.db.MyPreference;
import com.melderio.mylove.ui.wallet.ChongZhiOneAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Revealing a user's QQ or phone on the profile — membership, free views, coins. */
public class RevealContactTest extends FriendsTestCase {
	/** 张伟 (3) buys 白银会员 (3 free views a day) on the server before logging in, keeping the coins given. */
	private void member(int coins) throws Exception {
		// Credits 100 more than asked, so buying the 100-coin level leaves exactly the given
		// coins; e.g. member(20) credits 120 and keeps 20.
		server.credit("3", 100 + coins);
		assertEquals("1", post("buymember.ashx", "userid=3&memberlevelid=1").getString("res"));
	}

	@Test
	public void notMemberIsSentToTheMembershipTable() throws Exception {
		loginAs(ZHANG);
		NearbyItemInfoActivity a = profile("1", "李雪");
		assertEquals("点击查看", text(a, R.id.tv_qq_number));
		click(a, R.id.tv_qq_number);
		confirm("您还不是会员，请充值后再查看!");
		assertEquals(MemberShipTableActivity.class.getName(), next(a));
		// The server still reports qq as 0 for this pair, showing nothing was revealed.
		assertEquals("0", post("getuserdata.ashx", "userid=3&beid=1").getString("qq"));
	}

	@Test
	public void freeViewShowsTheNumbersThenQqIsCopiedAndPhoneDialed() throws Exception {
		member(0);
		loginAs(ZHANG);
		NearbyItemInfoActivity a = profile("1", "李雪");
		click(a, R.id.tv_phone_number);
		confirm("您还有3次查看机会，是否确定查看!");
		waitFor(() -> text(a, R.id.tv_phone_number).equals("13800000001"));
		assertEquals("5100001", text(a, R.id.tv_qq_number));
		// One free view is spent: three before, two left on the server.
		assertEquals("2", post("getuserdata.ashx", "userid=3&beid=1").getString("msg"));

		click(a, R.id.tv_qq_number);
		// Each number then opens a dialog whose action button copies the QQ number or dials the
		// phone.
		ShadowDialog.getLatestDialog().findViewById(R.id.takePictureWithCamera).performClick();
		assertEquals("5100001", app.getSystemService(ClipboardManager.class).getText().toString());
		assertEquals("已复制到粘贴板", toast());
		click(a, R.id.tv_phone_number);
		ShadowDialog.getLatestDialog().findViewById(R.id.takePictureWithCamera).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
	}

	@Test
	public void noFreeViewLeftCostsTwentyCoinsOrAsksForARecharge() throws Exception {
		member(20);
		// Views of three other users spend all three free views on the server before login.
		for (String beid : new String[] { "1", "2", "4" }) {
			post("seehuiyuanreduce.ashx", "flag=0&userid=3&beid=" + beid);
		}
		loginAs(ZHANG);
		NearbyItemInfoActivity a = profile("5", "陈静");
		click(a, R.id.tv_qq_number);
		confirm("今日免费次数已经用尽，是否花费20密约币查看！");
		waitFor(() -> text(a, R.id.tv_qq_number).equals("5100005"));
		// The 20 coins kept by member(20) are fully spent, both in the local balance and in the
		// server's integral.
		assertEquals(0, Double.parseDouble(MyPreference.getInstance(app).getYuyueMoney()), 0);
		assertEquals("0", post("getmydata.ashx", "userid=3").getString("integral"));

		// New user 6 gives a profile not yet viewed, and with no coins left the paid view fails.
		post("regist.ashx", "mail=new@mylove.example&pwd=123456&username=new&sex=0&age=20&pro=p&city=c&county=d");
		NearbyItemInfoActivity b = profile("6", "new");
		click(b, R.id.tv_qq_number);
		confirm("今日免费次数已经用尽，是否花费20密约币查看！");
		waitFor(() -> "会员积分不足".equals(toast()));
		assertEquals("点击查看", text(b, R.id.tv_qq_number));
		confirm("是否充值密约币？");
		assertEquals(ChongZhiOneAct.class.getName(), next(b));
	}
}
