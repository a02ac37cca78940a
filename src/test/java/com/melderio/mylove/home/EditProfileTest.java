/*
 * Drives the profile editing screen end to end against the test backend: a user is registered or
 * logged in, fields are filled through the screen's widgets, and the test checks the toasts, the
 * server's record and the device's local user row. The helpers at the top read a text view, and
 * press save and then wait until the latest toast matches, so each validation step is checked in
 * the order the screen reports it. The photo tests tap the grid's trailing add cell and answer the
 * album pick through the shadowed activity-result flow. They then compare the grid count with the
 * server's photo list, and a content provider with no rows covers an album that has lost the
 * picked image.
 */
package com.melderio.mylove.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.AppTestCase;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.EditUserInfoActivity;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.db.bean.NativeUser;
import com.melderio.mylove.view.WheelView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing one's own profile, and one's own photos. */
public class EditProfileTest extends AppTestCase {
	/**
	 * Reads the current text of the TextView with this id; a view of another type fails the cast.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Presses save and waits until the most recent toast equals the expected text, so a test can
	 * step through the validation messages one at a time.
	 */
	private static void saveAndExpect(EditUserInfoActivity a, String toast) throws Exception {
		click(a, R.id.bt_save);
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The expected toasts show the order of the save checks: address first, then figure, then a
	 * blank nickname, then a taken one, and only then a save that succeeds and finishes the
	 * screen.
	 */
	@Test
	public void editOwnProfile() throws Exception {
		// a new user without address or figure
		String id = post("regist.ashx", "mail=ming@t.example&pwd=123456&username=小明&sex=1&age=27&mark=hi")
				.getString("userid");
		login("ming@t.example", "123456");
		EditUserInfoActivity a = start(EditUserInfoActivity.class, new Intent());
		// The registration sent sex=1, which the screen shows as 男 next to the nickname, age and
		// signature.
		assertEquals("小明 27 男 hi", text(a, R.id.edt_nick_name) + " " + text(a, R.id.edt_age) + " "
				+ text(a, R.id.tv_nearby_sex) + " " + text(a, R.id.edt_signature));
		// The address check comes first, even though the figure is also missing.
		saveAndExpect(a, "地址必填，请输入地址！");
		click(a, R.id.tv_nearby_address);
		Dialog city = ShadowDialog.getLatestDialog();
		// The city dialog's views are not ready at once, so the wheels are turned only after its
		// ok button can be found.
		waitFor(() -> city.findViewById(R.id.ok) != null);
		((WheelView) city.findViewById(R.id.wheel2)).setCurrentItem(1, true);
		((WheelView) city.findViewById(R.id.wheel3)).setCurrentItem(1, true);
		// Index 1 on the second and third wheels gives, as the server record below confirms, 南京市
		// and 鼓楼区 in 江苏省.
		city.findViewById(R.id.ok).performClick();
		saveAndExpect(a, "身材必填，请选择身材！");
		// a man's figures
		click(a, R.id.tv_nearby_figure);
		// For a man (sex=1) the figure dialog offers these four items; item 2 selects 高大, which
		// the server record later holds.
		ShadowAlertDialog figures = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "精瘦", "强壮", "高大", "偏矮" }, figures.getItems());
		figures.clickOnItem(2);
		// A nickname of a single space counts as empty, so this save stops at the nickname check.
		type(a, R.id.edt_nick_name, " ");
		saveAndExpect(a, "昵称必填，请输入昵称！");
		// A nickname already held by another account is refused with the in-use message.
		type(a, R.id.edt_nick_name, "张伟");
		saveAndExpect(a, "该昵称已被使用！");

		type(a, R.id.edt_nick_name, "小明哥");
		type(a, R.id.edt_hobbies, "读书");
		type(a, R.id.edt_work, "教师");
		// Only after nickname, hobbies and work are set does the save succeed, and the screen then
		// finishes.
		saveAndExpect(a, "修改成功！");
		waitFor(a::isFinishing);
		JSONObject me = post("getmydata.ashx", "userid=" + id);
		assertEquals("小明哥 高大 江苏省 南京市 鼓楼区 读书 教师", me.getString("username") + " " + me.getString("figure") + " "
				+ me.getString("pro") + " " + me.getString("city") + " " + me.getString("county") + " "
				+ me.getString("hobby") + " " + me.getString("professional"));
		// The local row can lag the success toast, so the test waits for the new nickname there
		// before reading figure, city and county.
		NativeUserDao dao = new NativeUserDao(a);
		waitFor(() -> "小明哥".equals(dao.getNativeUser(id).getUsername()));
		NativeUser stored = dao.getNativeUser(id);
		assertEquals("高大 南京市 鼓楼区", stored.getFigure() + " " + stored.getCity() + " " + stored.getCounty());
	}

	/**
	 * Province and city without a county pass the address check; the server keeps the county
	 * empty, hence the trailing space in the expected text.
	 */
	@Test
	public void addressWithoutCountyIsSaved() throws Exception {
		String id = post("regist.ashx", "mail=hong@t.example&pwd=123456&username=小红&sex=0&figure=娇小&pro=江苏省&city=南京市")
				.getString("userid");
		login("hong@t.example", "123456");
		EditUserInfoActivity a = start(EditUserInfoActivity.class, new Intent());
		saveAndExpect(a, "修改成功！");
		JSONObject me = post("getmydata.ashx", "userid=" + id);
		assertEquals("江苏省 南京市 ", me.getString("pro") + " " + me.getString("city") + " " + me.getString("county"));
	}

	@Test
	public void screenWithoutTheLocalRecordStillTakesPhotos() throws Exception {
		// A three-byte file serves as the album image; its content is never decoded by this test.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// the user id is kept, the user's row is not stored on this device
		HXPreferenceUtils.getInstance().setUserId("1");
		EditUserInfoActivity a = start(EditUserInfoActivity.class, new Intent());
		// A touch on the screen and a click on the figure field run before the photo is added,
		// with no local row in place.
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		click(a, R.id.tv_nearby_figure);
		addFromAlbum(a, a.findViewById(R.id.gv_photo), photo);
		assertEquals(1, photos().length());
	}

	/**
	 * Lists the server's photos for user id 1, the account these photo tests add to.
	 */
	private JSONArray photos() throws Exception {
		return post("getmyphoto.ashx", "userid=1").getJSONArray("photolist");
	}

	/** the last cell ("add"), then an album photo */
	private static void addFromAlbum(EditUserInfoActivity a, GridView grid, File photo) throws Exception {
		// Counts the cells before the pick and waits for exactly one more, because the upload and
		// grid refresh complete later.
		int count = grid.getAdapter().getCount();
		pick(a, grid, Uri.fromFile(photo));
		waitFor(() -> grid.getAdapter().getCount() == count + 1);
	}

	private static void pick(EditUserInfoActivity a, GridView grid, Uri picked) {
		int count = grid.getAdapter().getCount();
		// The last cell, at position count - 1, is the add cell; its click opens the chooser whose
		// album button must start an ACTION_PICK for result.
		grid.performItemClick(null, count - 1, count - 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.choosePictureFromAlbum).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick is answered with RESULT_OK and the given Uri as data, as a gallery would return
		// it.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** an album that no longer has the picked image: its query finds no row */
	public static class EmptyAlbum extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Returns a cursor with the requested columns and zero rows, so any lookup of the picked
		 * image finds nothing.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(projection);
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Each cell count here is the server's photos plus the add cell: two uploads give three cells.
	 */
	@Test
	public void ownPhotosAddedListedAndDeleted() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		login("lixue@mylove.example", "123456");
		EditUserInfoActivity a = start(EditUserInfoActivity.class, new Intent());
		GridView grid = a.findViewById(R.id.gv_photo);
		addFromAlbum(a, grid, photo);
		addFromAlbum(a, grid, photo);
		assertEquals(2, photos().length());
		Robolectric.setupContentProvider(EmptyAlbum.class, "album");
		pick(a, grid, Uri.parse("content://album/7"));
		assertEquals(a.getString(R.string.cant_find_pictures), ShadowToast.getTextOfLatestToast());
		// The failed pick shows the cannot-find toast and adds no cell.
		assertEquals(3, grid.getAdapter().getCount());

		// listed from the server when the screen opens again
		EditUserInfoActivity b = start(EditUserInfoActivity.class, new Intent());
		GridView listed = b.findViewById(R.id.gv_photo);
		// Waits for both the adapter count and the laid-out children, since getChildAt needs the
		// row views to exist.
		waitFor(() -> listed.getAdapter().getCount() == 3 && listed.getChildCount() == 3);
		// a long press shows the delete icon; confirming deletes that photo
		View cell = listed.getChildAt(0);
		assertTrue(cell.performLongClick());
		View delete = cell.findViewById(R.id.delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除照片吗？", shadowOf(confirm).getMessage());
		// The positive button confirms the deletion asked about in the dialog.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除照片成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, listed.getAdapter().getCount());
		assertEquals(1, photos().length());
		// One photo remains, with imgid 2, so the first cell held the first upload.
		assertEquals("2", photos().getJSONObject(0).getString("imgid"));
	}
}
