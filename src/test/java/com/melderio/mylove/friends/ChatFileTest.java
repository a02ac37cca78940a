package com.melderio.mylove.friends;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.ChatActivity;
import com.melderio.mylove.activity.NearbyItemInfoActivity;
import com.melderio.mylove.activity.ShowNormalFileActivity;

import java.io.File;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

/** A file that the other user sent, tapped in the chat, downloaded to its local path and opened. */
public class ChatFileTest extends FriendsTestCase {
	/** Taps the chat's row and runs the download screen it starts until that closes. */
	private ShowNormalFileActivity tap(ChatActivity chat, ListView list, int position) throws InterruptedException {
		list.performItemClick(null, position, position);
		ShowNormalFileActivity a = start(ShowNormalFileActivity.class, shadowOf(chat).getNextStartedActivity());
		waitFor(a::isFinishing);
		return a;
	}

	@Test
	public void fileRowDownloadsAndOpensTheFileOrToastsTheFailure() throws Exception {
		// the server keeps the QR code it draws as an upload and serves it by its path
		String path = post("getqrcode.ashx", "usernumber=100001").getString("msg");
		byte[] served;
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection(Proxy.NO_PROXY)
				.getInputStream()) {
			served = in.readAllBytes();
		}
		// 刘洋's chat app sends 张伟 that file, and one the server does not have
		File local = new File(app.getFilesDir(), "code.png"), gone = new File(app.getFilesDir(), "gone.doc");
		loginAs(LIU);
		EMChatManager.getInstance().sendMessage(new EMMessage("100003",
				new FileMessageBody("http://chat.example/" + path, local.getPath(), "s3cret")));
		EMChatManager.getInstance().sendMessage(new EMMessage("100003",
				new FileMessageBody("http://chat.example/upload/gone.doc", gone.getPath(), "s3cret")));

		loginAs(ZHANG);
		NearbyItemInfoActivity liu = profile("4", "刘洋");
		click(liu, R.id.bt_nearby_chat);
		ChatActivity chat = start(ChatActivity.class, shadowOf(liu).getNextStartedActivity());
		ListView list = chat.findViewById(R.id.lv_chat);
		int count = list.getAdapter().getCount();
		assertEquals("code.png", list.getAdapter().getItem(count - 2).toString());

		ShowNormalFileActivity a = tap(chat, list, count - 2);
		assertArrayEquals(served, Files.readAllBytes(local.toPath()));
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(local), view.getData());

		Files.write(gone.toPath(), new byte[] { 1, 2, 3 });
		tap(chat, list, count - 1);
		assertTrue(toast().startsWith(app.getString(R.string.Failed_to_download_file)));
		assertFalse(gone.exists());
	}
}
