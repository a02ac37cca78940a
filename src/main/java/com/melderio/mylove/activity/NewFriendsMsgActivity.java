/*
 * Shows the current user's incoming friend requests, fetched from the server, in a list. onStart
 * reloads the list each time the screen becomes visible, and a loading dialog stays up until the
 * response or the failure arrives. A successful response replaces every entry in the list that
 * backs the adapter. Tapping an entry whose statue is "0" opens the request screen with that
 * message passed as an extra.
 */
package com.melderio.mylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.MyLoveApplication;
import com.melderio.mylove.R;
import com.melderio.mylove.adapter.NewFriendsMsgAdapter;
import com.melderio.mylove.bean.MsgInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的朋友界面
 *
 */
public class NewFriendsMsgActivity extends BaseActivity {

	private ListView listView;
	private NewFriendsMsgAdapter adapter;
	private List<MsgInfo> msgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		listView = (ListView) findViewById(R.id.list);
		msgs = new ArrayList<MsgInfo>();
		adapter = new NewFriendsMsgAdapter(this, msgs);
		// 设置adapter
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Ignores taps on positions beyond the current entries.
				if(msgs == null || msgs.size() <= position){
					return;
				}
				
				// Only entries with statue "0" open the request screen; other taps do nothing. The
				// MsgInfo goes whole into putExtra, so it must be Serializable or Parcelable.
				if(msgs.get(position).statue.equals("0")){
					Intent intent = new Intent(NewFriendsMsgActivity.this, FriendRequestsActivity.class);
					intent.putExtra("msg", msgs.get(position));
					startActivity(intent);
				}
			}
		});

	}

	@Override
	protected void onStart() {
		// Because the fetch runs on every onStart, returning from the request screen refreshes the
		// list.
		getFriendAskRequest();
		super.onStart();
	}
	
	private void getFriendAskRequest() {
		showLoadingDialog(true);
		AsyncHttpClient client = MyLoveApplication.getInstance().getHttpClient();
		RequestParams params = new RequestParams();
		params.put("userid", HXPreferenceUtils.getInstance().getUserId());
		client.post(this,
				"http://www.app.example/ajax/getfriendask.ashx", params, new JsonHttpResponseHandler(){			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String res = response.getString("res");
					Gson gson = new Gson();
					
					if("1".equals(res)){
						// The list is cleared only when res is "1", so an error reply, malformed
						// JSON or a failed request keeps the previous entries.
						msgs.clear();
						JSONArray jsonArray = response.getJSONArray("friendlist");
						if(jsonArray != null && jsonArray.length() > 0){
							for(int i = 0; i < jsonArray.length(); i++){
								MsgInfo msg = gson.fromJson(jsonArray.get(i).toString(), MsgInfo.class);
								msgs.add(msg);
							}
						}else{
							Toast.makeText(NewFriendsMsgActivity.this, "暂无消息", Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(NewFriendsMsgActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(NewFriendsMsgActivity.this, "服务端数据异常！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}finally{
					// The finally block dismisses the dialog whether parsing succeeds or throws;
					// onFailure dismisses it separately.
					dissLoadingDialog();
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				dissLoadingDialog();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	@Override
	public void back(View view) {
		finish();
	}

}
