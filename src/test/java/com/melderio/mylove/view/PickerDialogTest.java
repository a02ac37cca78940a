/*
 * Exercises the place and date picker dialogs from the registration screen, turning their wheels
 * directly and reading what the ok button hands on. The city test checks that a province change
 * resets the later wheels. The date test collects each date the listener receives and checks that
 * the day wheel follows the month and year.
 */
package com.melderio.mylove.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melderio.mylove.AppTestCase;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.RegisterTwoAct;
import com.melderio.mylove.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The province/city/county and date pickers hand the chosen values to their listeners. */
public class PickerDialogTest extends AppTestCase {
	private static RegisterTwoAct register() {
		// Opens the registration screen with an empty UserBean, which it expects as its bean
		// extra.
		return start(RegisterTwoAct.class, new Intent().putExtra("bean", new UserBean()));
	}

	private static void wheel(Dialog dialog, int id, int index) {
		((WheelView) dialog.findViewById(id)).setCurrentItem(index, true);
	}

	@Test
	public void cityDialogGivesTheChosenPlace() throws Exception {
		RegisterTwoAct activity = register();
		click(activity, R.id.ly_city);
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> dialog.findViewById(R.id.ok) != null);
		// a city and county of the first province, then the second province: its first city and county
		wheel(dialog, R.id.wheel2, 2);
		wheel(dialog, R.id.wheel3, 1);
		// Turning the province last discards the earlier city and county choices.
		wheel(dialog, R.id.wheel1, 1);
		dialog.findViewById(R.id.ok).performClick();
		TextView city = activity.findViewById(R.id.tv_city);
		assertEquals("浙江省 杭州市 上城区", city.getText().toString());
		// Ok closes the dialog after handing over the place.
		assertFalse(dialog.isShowing());

		click(activity, R.id.ly_city);
		Dialog again = ShadowDialog.getLatestDialog();
		waitFor(() -> again.findViewById(R.id.ok) != null);
		// Province 4, then city 1, then county 1: a second dialog starts fresh and gives the
		// expected place.
		wheel(again, R.id.wheel1, 4);
		wheel(again, R.id.wheel2, 1);
		wheel(again, R.id.wheel3, 1);
		again.findViewById(R.id.ok).performClick();
		assertEquals("广东省 深圳市 南山区", city.getText().toString());
	}

	@Test
	public void dateDialogGivesTheChosenDate() {
		RegisterTwoAct activity = register();
		List<String> dates = new ArrayList<String>();
		DateDialog dialog = new DateDialog(activity, R.style.commonDialog, (which, date) -> dates.add(date));
		dialog.setTitle("选择生日");
		dialog.show();
		// setDefaultDate places the wheels, and each ok hands over the current wheels as
		// yyyy-MM-dd with a 1-based month.
		dialog.setDefaultDate(1990, 1, 1);
		dialog.findViewById(R.id.ok).performClick();
		dialog.setDefaultDate(2000, 3, 31);
		dialog.findViewById(R.id.ok).performClick();
		// February of a leap year, then of a common year: the day follows
		wheel(dialog, R.id.wheel2, 1);
		dialog.findViewById(R.id.ok).performClick();
		wheel(dialog, R.id.wheel1, 2001 - 1950);
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("[1990-01-01, 2000-03-31, 2000-02-29, 2001-02-28]", dates.toString());
		assertEquals("选择生日", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

		// as the register screen shows it: the age from the default 1990
		click(activity, R.id.ly_age);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Runs the main looper's pending work so the age text is updated before the check; the
		// expected age is the current year minus 1990.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990),
				((TextView) activity.findViewById(R.id.tv_age)).getText().toString());
	}
}
