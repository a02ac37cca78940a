package com.melderio.mylove.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.melderio.mylove.AppTestCase;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.MainActivity;
import com.melderio.mylove.activity.NewFriendsMsgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The main screen's two tabs and its entry to the friend requests. */
public class MainScreenTest extends AppTestCase {
	@Test
	public void tabsShowTheirFragmentsAndNewFriendsOpens() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				login("lixue@mylove.example", "123456")).setup();
		MainActivity main = controller.get();
		ListView nearby = main.findViewById(R.id.listView_nearby);
		// 附近 first: the users nearby, two rows more for the refresh header and the footer
		waitFor(() -> nearby.getAdapter().getCount() == 3 + 2);
		assertTrue(nearby.isShown());

		click(main, R.id.btn_wallet);
		TextView name = main.findViewById(R.id.tv_name);
		waitFor(() -> "李雪".equals(name.getText().toString()));
		assertTrue(name.isShown());
		assertFalse(nearby.isShown());
		click(main, R.id.btn_nearby);
		assertTrue(nearby.isShown());
		assertFalse(name.isShown());

		// re-created on the 钱包 tab: the restored wallet alone, and 附近 then shows the list alone
		click(main, R.id.btn_wallet);
		main = controller.recreate().get();
		ListView list = main.findViewById(R.id.listView_nearby);
		TextView wallet = main.findViewById(R.id.tv_name);
		waitFor(() -> "李雪".equals(wallet.getText().toString()));
		assertTrue(wallet.isShown());
		assertFalse(list.isShown());
		click(main, R.id.btn_nearby);
		assertTrue(list.isShown());
		assertFalse(wallet.isShown());

		click(main, R.id.btn_new_friends);
		assertEquals(NewFriendsMsgActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
