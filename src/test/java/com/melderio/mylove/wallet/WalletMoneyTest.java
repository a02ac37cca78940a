/*
 * Robolectric tests of the wallet's money screens, each opening the wallet as a different user,
 * setting balances through the test server and checking what the recharge, withdrawal and history
 * screens show and send. The cell helper renders one adapter row to read a field from it. Balances
 * are kept in coins, and the withdrawal form shows them as yuan at ten coins each. The withdrawal
 * test traces one balance from 500 coins down to zero.
 */
package com.melderio.mylove.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melderio.mylove.R;
import com.melderio.mylove.activity.MainActivity;
import com.melderio.mylove.bean.ChongZhi;
import com.melderio.mylove.db.MyPreference;
import com.melderio.mylove.ui.wallet.ChongZhiActiivity3;
import com.melderio.mylove.ui.wallet.ChongZhiOneAct;
import com.melderio.mylove.ui.wallet.ShouZhiActiivity;
import com.melderio.mylove.ui.wallet.TiXianActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Recharge, withdrawal, income and expense history. */
public class WalletMoneyTest extends WalletTestCase {
	/**
	 * Builds a fresh row view from the adapter instead of reading a child of the ListView, so the
	 * check does not depend on the list having laid out its rows.
	 */
	private static String cell(ListView list, int row, int id) {
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void rechargeShowsBalanceAndPackages() throws Exception {
		// The 30 credited coins appear unchanged on the packages screen as 30币.
		server.credit("2", 30);
		MainActivity main = openWallet("wangfang@mylove.example");
		click(main, R.id.ly_chongzhi);
		ChongZhiOneAct packages = follow(main, ChongZhiOneAct.class);
		assertEquals("30币", text(packages, R.id.tv_yue));
		ListView list = (ListView) packages.findViewById(R.id.lv);
		waitFor(() -> list.getAdapter() != null);
		// Each row pairs a price with the coins it buys, and the list must hold exactly these
		// three rows in this order.
		String[][] rows = { { "10元", "100密约币" }, { "50元", "520密约币" }, { "100元", "1100密约币" } };
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], cell(list, i, R.id.tv_money));
			assertEquals(rows[i][1], cell(list, i, R.id.tv_yuyuebi));
		}

		// Tapping the second row (50元) opens the payment screen with that package, whose coin
		// field is 520.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ChongZhiActiivity3 pay = follow(packages, ChongZhiActiivity3.class);
		assertEquals("520", ((ChongZhi) pay.getIntent().getSerializableExtra("bean")).coin);
		// A typed amount of 5 is shown back with one decimal, as 5.0.
		type(pay, R.id.et_money, "5");
		assertEquals("(5.0预约币)", text(pay, R.id.tv_yuyuebi));
		// The WeChat pay row only answers that the service is not yet open.
		click(pay, R.id.rl_wx);
		assertEquals("暂未开通", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withdrawChecksTheFormAndLowersTheBalance() throws Exception {
		// 500 coins show on the form as 50.0 yuan, at ten coins to the yuan.
		server.credit("4", 500);
		MainActivity main = openWallet("liuyang@mylove.example");
		click(main, R.id.ly_tixian);
		TiXianActivity form = follow(main, TiXianActivity.class);
		assertEquals("当前可用余额50.0元", text(form, R.id.tv_yue));
		// empty fields are refused in order
		click(form, R.id.btn);
		assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_account, "liuyang@pay.example");
		click(form, R.id.btn);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_name, "刘洋");
		click(form, R.id.btn);
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_jine, "20");
		click(form, R.id.btn);
		waitForToast("提现申请处理成功");
		assertTrue(form.isFinishing());
		// A 20 yuan withdrawal takes 200 coins. 500 - 200 leaves 300, both in the local preference
		// and on the server.
		assertEquals("300.0", MyPreference.getInstance(main).getYuyueMoney());
		assertEquals("300", post("getmydata.ashx", "userid=4").getString("integral"));

		// more than the balance: the server's refusal, nothing taken off
		click(main, R.id.ly_tixian);
		TiXianActivity again = follow(main, TiXianActivity.class);
		// The 300 coins left show as 30.0 yuan.
		assertEquals("当前可用余额30.0元", text(again, R.id.tv_yue));
		type(again, R.id.et_account, "liuyang@pay.example");
		type(again, R.id.et_name, "刘洋");
		// This amount is far above the 30 yuan left. The server refuses it, and the local balance
		// stays at 300.
		type(again, R.id.et_jine, "429496730");
		click(again, R.id.btn);
		waitForToast("余额不足，无法提现！");
		assertEquals("300.0", MyPreference.getInstance(main).getYuyueMoney());
		// Withdrawing exactly the 30 yuan left brings the balance to 0, which the last check
		// needs.
		type(again, R.id.et_jine, "30");
		click(again, R.id.btn);
		waitForToast("提现申请处理成功");

		// an empty balance is refused in the wallet itself
		click(main, R.id.ly_tixian);
		assertEquals("您的当前余额为0，无法提现！", ShadowToast.getTextOfLatestToast());
		// Once the balance is 0, no form is opened.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void historyListsTheAccountsRecords() throws Exception {
		// This user starts with no records, so the history screen only shows a toast and leaves
		// the list without an adapter.
		MainActivity main = openWallet("chenjing@mylove.example");
		click(main, R.id.ly_shouzhi);
		ShouZhiActiivity empty = follow(main, ShouZhiActiivity.class);
		waitForToast("暂无任何记录");
		assertNull(((ListView) empty.findViewById(R.id.lv)).getAdapter());

		// Four records are made through the server: a 200 coin credit, a membership bought for
		// 100, a contact viewed for 20 and a 5 yuan withdrawal that costs 50 coins.
		server.credit("5", 200);
		post("buymember.ashx", "userid=5&memberlevelid=1");
		post("seehuiyuanreduce.ashx", "userid=5&beid=1&flag=1");
		post("tixian.ashx", "userid=5&account=a&name=b&jine=5");
		click(main, R.id.ly_shouzhi);
		ListView list = (ListView) follow(main, ShouZhiActiivity.class).findViewById(R.id.lv);
		waitFor(() -> list.getAdapter() != null);
		// Rows come newest first, with signed coin amounts. 200 - 100 - 20 - 50 leaves 30.
		String[][] rows = { { "提现5元", "-50" }, { "查看李雪的联系方式", "-20" }, { "购买白银会员", "-100" }, { "充值", "+200" } };
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], cell(list, i, R.id.tv_type));
			assertEquals(rows[i][1], cell(list, i, R.id.tv_money));
			// Only the yyyy-MM-dd HH:mm:ss shape is checked, since the value depends on when the
			// test runs.
			assertTrue(cell(list, i, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		}
	}
}
