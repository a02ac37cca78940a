/*
 * Shows a one-to-one chat: the intent's "userId" names the other user and "userName" sets the
 * title. The list shows the conversation's messages through an ArrayAdapter over the list from
 * getAllMessages. send posts a text message and refreshes that adapter. Tapping a message that has
 * a body opens ShowNormalFileActivity with that body.
 */
package com.melderio.mylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.melderio.mylove.R;

/**
 * 单聊页面（chatType 为 1），userId 为对方的用户号，userName 为标题
 */
public class ChatActivity extends BaseActivity {

	private String toChatUsername;
	private EditText mEtSendMessage;
	private ArrayAdapter<EMMessage> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initTitleView(getIntent().getStringExtra("userName"));
		toChatUsername = getIntent().getStringExtra("userId");
		mEtSendMessage = (EditText) findViewById(R.id.et_sendmessage);
		// 显示与对方的会话记录
		adapter = new ArrayAdapter<EMMessage>(this, android.R.layout.simple_list_item_1,
				EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages());
		ListView listView = (ListView) findViewById(R.id.lv_chat);
		listView.setAdapter(adapter);
		// 点击文件消息：下载并打开文件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map straight onto the conversation's message list, because the adapter
				// holds that list directly.
				EMMessage message = adapter.getItem(position);
				if (message.body != null) {
					startActivity(new Intent(ChatActivity.this, ShowNormalFileActivity.class)
							.putExtra("msgbody", message.body));
				}
			}
		});
	}

	/**
	 * 发送文字消息
	 */
	public void send(View view) {
		String content = mEtSendMessage.getText().toString().trim();
		// The check runs after trimming, so whitespace-only input counts as empty and nothing is
		// sent.
		if (content.length() == 0) {
			showToast("不能发送空消息");
			return;
		}
		EMChatManager.getInstance().sendMessage(new EMMessage(toChatUsername, content));
		// The adapter holds the conversation's own list, so this redraw shows the new message only
		// if sendMessage added it to that list.
		adapter.notifyDataSetChanged();
		// The field is cleared only after the send call returns, so an exception leaves the typed
		// text in place.
		mEtSendMessage.setText("");
	}
}
