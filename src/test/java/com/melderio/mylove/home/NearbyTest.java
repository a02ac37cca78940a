/*
 * Checks the nearby list on the main screen, and the filter screen that reloads it, against users
 * seeded on the test backend plus users each test registers. The fields hold the main activity,
 * its pull-to-refresh list and the wrapped NearbyAdapter; open sets them, so open must run before
 * any row helper. Rows are rendered through the adapter's getView to read name, age, signature and
 * log-in time. The footer comes from the list's own adapter, whose last item wraps it. A filter
 * run starts ScreenActivity with the intent the main screen requested, saves it, and feeds its
 * result back to the main screen.
 */
package com.melderio.mylove.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.melderio.mylove.AppTestCase;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.MainActivity;
import com.melderio.mylove.activity.NearbyItemInfoActivity;
import com.melderio.mylove.activity.ScreenActivity;
import com.melderio.mylove.adapter.NearbyAdapter;
import com.melderio.mylove.xlistview.XListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The nearby list with refresh and paging, and its filter; the filter and paging rules. */
public class NearbyTest extends AppTestCase {
	/**
	 * Set by open and read by every helper below.
	 */
	private MainActivity main;
	private XListView list;
	private NearbyAdapter rows;

	private void open(int count) throws Exception {
		main = start(MainActivity.class, login("lixue@mylove.example", "123456"));
		list = main.findViewById(R.id.listView_nearby);
		// The list wraps the adapter with header and footer rows, so user rows are read from the
		// wrapped adapter, whose count leaves those rows out.
		rows = (NearbyAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == count);
	}

	/** a user of 江苏省 无锡市, registered (and so logged in) now */
	private void reg(String name, String sex, int age, String county, String figure) throws Exception {
		// The name serves as both the mail prefix and the nickname, so each name must be unique
		// within a test.
		post("regist.ashx", "mail=" + name + "@t.example&pwd=123456&username=" + name + "&sex=" + sex + "&age=" + age
				+ "&pro=江苏省&city=无锡市&county=" + county + "&figure=" + figure + "&mark=hi");
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private String row(int i) {
		// Each call inflates the row anew, with no view to recycle, and joins name, age, signature
		// and relative log-in time with spaces.
		View row = rows.getView(i, null, list);
		return text(row, R.id.tv_user_name) + " " + text(row, R.id.tv_user_age) + " "
				+ text(row, R.id.tv_user_signature) + " " + text(row, R.id.tv_user_login_time);
	}

	private String names() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			s.append(text(rows.getView(i, null, list), R.id.tv_user_name)).append(' ');
		}
		return s.toString().trim();
	}

	private int background(int i) {
		// Returns the resource id the age badge's background was created from, which tells the
		// woman's badge from the man's.
		return shadowOf(rows.getView(i, null, list).findViewById(R.id.rl_user_age).getBackground()).getCreatedFromResId();
	}

	private View footer() {
		// The list adapter's last item is the footer row; its first child is the view that loads
		// more and is hidden once nothing is left.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return row.getChildAt(0);
	}

	private void touch(int action, float y) {
		// Sends a touch at x 10 and the given y straight to the list; three such events make up a
		// pull-down.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void nearbyListRefreshAndPaging() throws Exception {
		open(3);
		// the default filter (all of 无锡市), newest log-in first, the user herself left out
		assertEquals("王芳 28 安静的午后，一杯咖啡 26分钟前", row(0));
		assertEquals("张伟 30 周末一起去爬山吧 39分钟前", row(1));
		assertEquals("刘洋 26 爱运动，爱生活 52分钟前", row(2));
		assertEquals(R.drawable.neary_age_backgroud_woman, background(0));
		assertEquals(R.drawable.nearby_age_backgroud_male, background(1));
		// a row opens that user's profile
		list.performItemClick(null, 1 + list.getHeaderViewsCount(), 0);
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(NearbyItemInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("3 张伟 100003", profile.getStringExtra("userid") + " " + profile.getStringExtra("username") + " "
				+ profile.getStringExtra("usernumber"));

		// eleven more users log in; pulling down starts over from the first row
		for (int i = 0; i < 11; i++) {
			reg("u" + i, "1", 30, "崇安区", "强壮");
		}
		// Down at y 0, a move to 600 and up at 600 pull the header far enough to start a refresh.
		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, 600);
		touch(MotionEvent.ACTION_UP, 600);
		waitFor(() -> rows.getCount() == 10);
		assertFalse(names().contains("王芳"));
		// the footer adds the next rows, then tells there are no more
		footer().performClick();
		waitFor(() -> rows.getCount() == 14);
		String all = names();
		assertTrue(all, all.endsWith(" 王芳 张伟 刘洋"));
		assertEquals(14, Arrays.stream(all.split(" ")).distinct().count());
		// A further load finds nothing: the end-of-list toast appears, the count stays 14 and the
		// footer hides.
		footer().performClick();
		waitFor(() -> "到底啦！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(14, rows.getCount());
		assertEquals(View.GONE, footer().getVisibility());
	}

	private ScreenActivity screen(IntentForResult[] request) {
		click(main, R.id.bt_nearby_screening);
		// Keeps the started-for-result request in the one-slot array, so save can reply to the
		// same request.
		request[0] = shadowOf(main).getNextStartedActivityForResult();
		return start(ScreenActivity.class, request[0].intent);
	}

	private Bundle save(ScreenActivity screen, IntentForResult request) {
		click(screen, R.id.bt_save);
		// The screen must set RESULT_OK; its result intent is then handed to the main screen as
		// the reply, and the screen bundle is returned for checking.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
		return result.getBundleExtra("screen");
	}

	private static String extras(Bundle b) {
		// Formats sex, min-max age, figure and province/city/county; empty choices leave empty
		// gaps, as in 全部 0-100  //.
		return b.getString("sex") + " " + b.getInt("minage") + "-" + b.getInt("maxage") + " " + b.getString("figure") + " "
				+ b.getString("pro") + "/" + b.getString("city") + "/" + b.getString("county");
	}

	@Test
	public void filterReloadsWithExactlyItsChoices() throws Exception {
		// 张伟 (男 30 强壮 崇安区) matches; each of these fails one choice
		reg("young", "1", 24, "崇安区", "强壮");
		reg("old", "1", 36, "崇安区", "强壮");
		reg("south", "1", 30, "南长区", "强壮");
		reg("woman", "0", 30, "崇安区", "强壮");
		reg("tall", "1", 30, "崇安区", "高大");
		// The three seeded users plus the five just registered make eight rows.
		open(8);
		IntentForResult[] request = new IntentForResult[1];
		ScreenActivity screen = screen(request);
		// no figure before a sex is chosen
		click(screen, R.id.rl_choose_figure);
		assertEquals("只有在指定性别下才能选择身材！", ShadowToast.getTextOfLatestToast());
		// The refusal shows only a toast and opens no figure dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(screen, R.id.btn_man);
		click(screen, R.id.rl_choose_figure);
		ShadowAlertDialog figures = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "精瘦", "强壮", "高大", "偏矮" }, figures.getItems());
		// Item 1 of the man's figures is 强壮.
		figures.clickOnItem(1);
		// ages given the wrong way round
		type(screen, R.id.edt_min_age, "35");
		type(screen, R.id.edt_max_age, "25");
		click(screen, R.id.rl_choose_address);
		Dialog city = ShadowDialog.getLatestDialog();
		waitFor(() -> city.findViewById(R.id.ok) != null);
		// Accepting the city dialog without turning a wheel gives 江苏省 无锡市 崇安区, as the text view
		// shows.
		city.findViewById(R.id.ok).performClick();
		assertEquals("江苏省 无锡市 崇安区", ((TextView) screen.findViewById(R.id.tv_choose_address)).getText().toString());

		assertEquals("男 25-35 强壮 江苏省/无锡市/崇安区", extras(save(screen, request[0])));
		waitFor(() -> rows.getCount() == 1);
		assertEquals("张伟", names());
	}

	@Test
	public void filterLeftBlankAndNoMatch() throws Exception {
		open(3);
		reg("new", "0", 20, "滨湖区", "娇小");
		IntentForResult[] request = new IntentForResult[1];
		// nothing chosen: the default region, every sex and age, any figure
		assertEquals("全部 0-100  //", extras(save(screen(request), request[0])));
		waitFor(() -> rows.getCount() == 4);
		assertEquals("new 王芳 张伟 刘洋", names());

		// a minimum alone above the default maximum: 100 to 120, nobody
		ScreenActivity screen = screen(request);
		click(screen, R.id.btn_woman);
		type(screen, R.id.edt_min_age, "120");
		assertEquals("女 100-120  //", extras(save(screen, request[0])));
		waitFor(() -> rows.getCount() == 0);
		assertEquals("很抱歉，没找到你想要的人！", ShadowToast.getTextOfLatestToast());
		// An empty result shows the apology toast and hides the footer, so no further page can be
		// asked for.
		assertEquals(View.GONE, footer().getVisibility());
	}
}
