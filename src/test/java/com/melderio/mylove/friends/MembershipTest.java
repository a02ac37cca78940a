/*
 * Checks as user 3 that the membership table lists three levels, and that the first level opens a
 * purchase screen priced at 100 coins. Buying fails while the account has no coins and succeeds
 * once the server credits 150. Success is checked in the local user row, in the locally kept coin
 * balance and in the server's data. The balance drops to 50 after the 100 spent.
 */
package com.melderio.mylove.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melderio.mylove.R;
import com.melderio.mylove.activity.MemberShipTableActivity;
import com.melderio.mylove.activity.PurchaseMemberShipActivity;
import com.melderio.mylove.db.MyPreference;
import com.melderio.mylove.db.NativeUserDao;

import org.junit.Test;

/** The membership levels listed and one bought with coins. */
public class MembershipTest extends FriendsTestCase {
	@Test
	public void levelsListedAndOneBoughtOnlyWithEnoughCoins() throws Exception {
		loginAs(ZHANG);
		MemberShipTableActivity table = start(MemberShipTableActivity.class, new Intent());
		ListView list = table.findViewById(R.id.lv_vip);
		// Levels load asynchronously, so the test waits for all three rows.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("钻石会员",
				((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_name)).getText().toString());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		PurchaseMemberShipActivity buy = start(PurchaseMemberShipActivity.class, shadowOf(table).getNextStartedActivity());
		assertEquals("白银会员", text(buy, R.id.tv_name));
		assertEquals("100密约币", text(buy, R.id.tv_price));

		click(buy, R.id.bt_buy);
		waitFor(() -> "密约币不足，请先充值！".equals(toast()));
		// A failed purchase leaves the screen open and the local level at 0.
		assertFalse(buy.isFinishing());
		assertEquals("0", new NativeUserDao(app).getNativeUser("3").getMemberlevelprovide());

		server.credit("3", 150);
		click(buy, R.id.bt_buy);
		waitFor(buy::isFinishing);
		assertEquals("购买会员成功！", toast());
		assertEquals("1", new NativeUserDao(app).getNativeUser("3").getMemberlevelprovide());
		assertEquals("50", MyPreference.getInstance(app).getYuyueMoney());
		assertEquals("1", post("getmydata.ashx", "userid=3").getString("memberlevelprovide"));
	}
}
