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

/** J12: the main screen's two tabs and its entry to the friend requests. */
public class MainScreenTest extends AppTestCase {
	@Test
	public void tabsShowTheirFragmentsAndNewFriendsOpens() throws Exception {
		MainActivity main = start(MainActivity.class, login("lixue@mylove.example", "123456"));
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

		click(main, R.id.btn_new_friends);
		assertEquals(NewFriendsMsgActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
