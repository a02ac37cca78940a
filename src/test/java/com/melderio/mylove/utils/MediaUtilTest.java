package com.melderio.mylove.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.melderio.mylove.AppTestCase;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.RegisterTwoAct;
import com.melderio.mylove.bean.UserBean;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** An album image is saved to the app's file and resized into the 960x720 pixel budget. */
public class MediaUtilTest extends AppTestCase {
	private File dir;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = RuntimeEnvironment.getApplication().getCacheDir();
	}

	/** An album JPEG of the given size, as the gallery hands it over. */
	private Uri album(String name, int width, int height) throws Exception {
		File file = new File(dir, name);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(width / 2, height / 2, 0xff0000);
		assertTrue(ImageIO.write(image, "jpg", file));
		return Uri.fromFile(file);
	}

	private static void assertSize(String path, int width, int height) throws Exception {
		BufferedImage image = ImageIO.read(new File(path));
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
	}

	@Test
	public void albumAvatarIsResizedBeforeCropping() throws Exception {
		RegisterTwoAct activity = start(RegisterTwoAct.class,
				new Intent().putExtra("bean", new UserBean()));
		// 3000x2000 sampled by 2, scaled to about the budget, sides cut to multiples of 16;
		// 1920x1440 sampled by 2 straight into the budget, and that sampled image is kept
		for (int[] size : new int[][] { { 3000, 2000, 1008, 672 }, { 1920, 1440, 960, 720 } }) {
			click(activity, R.id.iv_head);
			ShadowDialog.getLatestDialog().findViewById(R.id.choosePictureFromAlbum).performClick();
			IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

			shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
					new Intent().setData(album("album.jpg", size[0], size[1])));
			Intent crop = shadowOf(activity).getNextStartedActivity();
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			assertSize(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), size[2], size[3]);
		}
	}

	@Test
	public void smallerImagesAndMissingStorage() throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		String out = new File(dir, "out.jpg").getPath();
		// under four times the budget: decoded whole and scaled straight down
		assertTrue(MediaUtil.saveUriToFileAndResizeIfNeeded(cr, album("a.jpg", 1280, 960), out));
		assertSize(out, 960, 720);
		// within the budget and aligned: the very bytes, replacing the old file
		Uri small = album("b.jpg", 640, 480);
		assertTrue(MediaUtil.saveUriToFileAndResizeIfNeeded(cr, small, out));
		assertArrayEquals(Files.readAllBytes(new File(small.getPath()).toPath()),
				Files.readAllBytes(new File(out).toPath()));
		// within the budget but not aligned: sides snapped down to multiples of 16
		assertTrue(MediaUtil.saveUriToFileAndResizeIfNeeded(cr, album("c.jpg", 650, 490), out));
		assertSize(out, 640, 480);

		assertFalse(MediaUtil.saveUriToFileAndResizeIfNeeded(cr, null, out));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		String none = new File(dir, "none.jpg").getPath();
		assertFalse(MediaUtil.saveUriToFileAndResizeIfNeeded(cr, small, none));
		assertFalse(new File(none).exists());
	}
}
