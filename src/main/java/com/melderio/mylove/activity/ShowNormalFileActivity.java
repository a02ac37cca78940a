/*
 * Downloads the file attached to a chat message and opens it. The FileMessageBody comes from the
 * "msgbody" extra. The chat SDK downloads its remote URL to its local path, and progress callbacks
 * move the bar. On success the file is opened and the activity finishes. On error the partial file
 * is removed, a toast is shown and the activity finishes. Each callback does its view work through
 * runOnUiThread.
 */
package com.melderio.mylove.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melderio.mylove.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载非图片文件
 * 
 */
public class ShowNormalFileActivity extends BaseActivity {

	private ProgressBar progressBar;
	private File file;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		FileMessageBody messageBody = (FileMessageBody) getIntent()
				.getParcelableExtra("msgbody");

		// This is the same path the download writes to, so success opens this file and failure
		// deletes it.
		file = new File(messageBody.getLocalUrl());

		// down load file
		Map<String, String> maps = new HashMap<String, String>();
		// The share-secret header is sent only when the message carries a secret. Otherwise the
		// map stays empty.
		if (!TextUtils.isEmpty(messageBody.getSecret())) {
			maps.put("share-secret", messageBody.getSecret());
		}
		// 下载文件
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(),
				messageBody.getLocalUrl(), maps, new EMCallBack() {
					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								FileUtils.openFile(file,
										ShowNormalFileActivity.this);
								finish();
							}
						});
					}

					@Override
					public void onProgress(final int progress, String status) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(progress);
							}
						});
					}

					@Override
					public void onError(int error, String msg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 如果下载失败，最好应该将该文件从sd卡中删除掉
								if (file != null && file.exists()
										&& file.isFile()) {
									// Removes the partial file so a failed download leaves nothing
									// at the local path.
									file.delete();
								}

								// The SDK error message is appended directly to the localized
								// failure text.
								String failedText = getResources().getString(
										R.string.Failed_to_download_file);
								Toast.makeText(ShowNormalFileActivity.this,
										failedText + msg, Toast.LENGTH_SHORT)
										.show();
								finish();
							}
						});
					}
				});
	}
}
