package com.melderio.mylove.friends;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.easemob.chat.FileMessageBody;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.ShowNormalFileActivity;

import java.io.File;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

/** J31: a chat file downloaded to its local path and opened. */
public class ChatFileTest extends FriendsTestCase {
	private ShowNormalFileActivity open(String remote, File local) throws InterruptedException {
		ShowNormalFileActivity a = start(ShowNormalFileActivity.class, new Intent(app, ShowNormalFileActivity.class)
				.putExtra("msgbody", new FileMessageBody("http://chat.example/" + remote, local.getPath(), "s3cret")));
		waitFor(a::isFinishing);
		return a;
	}

	@Test
	public void fileDownloadedToTheLocalPathAndOpened() throws Exception {
		// the server keeps the QR code it draws as an upload and serves it by its path
		String path = post("getqrcode.ashx", "usernumber=100001").getString("msg");
		byte[] served;
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection(Proxy.NO_PROXY)
				.getInputStream()) {
			served = in.readAllBytes();
		}
		File local = new File(app.getFilesDir(), "code.png");
		ShowNormalFileActivity a = open(path, local);
		assertArrayEquals(served, Files.readAllBytes(local.toPath()));
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(local), view.getData());
	}

	@Test
	public void missingRemoteFileToastsAndLeavesNoPartialFile() throws Exception {
		File local = new File(app.getFilesDir(), "gone.doc");
		Files.write(local.toPath(), new byte[] { 1, 2, 3 });
		open("upload/gone.doc", local);
		assertTrue(toast().startsWith(app.getString(R.string.Failed_to_download_file)));
		assertFalse(local.exists());
	}
}
