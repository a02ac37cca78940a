/*
 * Shows the membership levels a user can upgrade to and opens the purchase screen for the level
 * the user taps. On creation it builds an empty levelList and its adapter, then POSTs for the
 * level list. The reply's "memberlist" array is parsed with Gson into levelList, and the adapter
 * is refreshed. The adapter shows only each level's name. A tapped row passes its MemberLevelInfo
 * to PurchaseMemberShipActivity under "memberinfo".
 */
package com.melderio.mylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melderio.mylove.MyLoveApplication;
import com.melderio.mylove.R;
import com.melderio.mylove.bean.MemberLevelInfo;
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
 * 选择要升级的VIP等级页面
 * 
 */
public class MemberShipTableActivity extends BaseActivity {

	private List<MemberLevelInfo> levelList;
	private LevelAdapter adapter;
	private ListView mLvVip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_membership_table);
		initTitleView(R.string.choose_vip_level);
		// init must run before the request, because the response callback writes into levelList
		// and notifies the adapter.
		init();
		getVipLevelRequest();
	}

	private void init() {
		mLvVip=(ListView) findViewById(R.id.lv_vip);
		levelList = new ArrayList<MemberLevelInfo>();
		adapter = new LevelAdapter();
		mLvVip.setAdapter(adapter);
		mLvVip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position indexes levelList directly, because the adapter serves items in
				// list order.
				MemberLevelInfo info = levelList.get(position);
				Intent intent=new Intent(MemberShipTableActivity.this,PurchaseMemberShipActivity.class);
				intent.putExtra("memberinfo", info);
				startActivity(intent);
			}
		});
	}

	public class LevelAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public LevelAdapter() {
			inflater = LayoutInflater.from(MemberShipTableActivity.this);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return levelList == null ? 0 : levelList.size();
		}

		@Override
		public Object getItem(int position) {
			return levelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, because levels carry no separate key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only when its tag is this ViewHolder. Any other tag
			// inflates a new row.
			if (convertView == null
					|| !(convertView.getTag() instanceof ViewHolder)) {
				convertView = inflater.inflate(R.layout.item_merbership_level,
						parent, false);
				ViewHolder holder = new ViewHolder();
				holder.mTvLevelName = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.mTvLevelName.setText(levelList.get(position).memberlevelname);
			return convertView;
		}

		public class ViewHolder {
			public TextView mTvLevelName;
		}
	}
	/**
	 * 获取会员的所有等级列表
	 */
	private void getVipLevelRequest() {
		showLoadingDialog(true);
		AsyncHttpClient client = MyLoveApplication.getInstance().getHttpClient();
		RequestParams params = new RequestParams();
		client.post(MemberShipTableActivity.this, "http://www.app-api.example/ajax/getmemberlevel.ashx", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							String res = response.getString("res");
							// A "res" value of "1" means success. Any other value shows the
							// server's "msg" text.
							if ("1".equals(res)) {
								Gson gson = new Gson();
								JSONArray jsonArray = response.getJSONArray("memberlist");
								// Each array element is turned back into a JSON string and parsed
								// with Gson. It is appended to levelList, which only init empties.
								for (int i = 0; i < jsonArray.length(); i++) {
									MemberLevelInfo levelInfo = gson.fromJson(jsonArray.get(i).toString(), MemberLevelInfo.class);
									levelList.add(levelInfo);
								}
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(MemberShipTableActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(MemberShipTableActivity.this, "服务端数据异常！",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						} finally {
							// The finally block dismisses the loading dialog on success, on a
							// server-reported error, and on a parse exception. onFailure handles
							// network failure.
							dissLoadingDialog();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						dissLoadingDialog();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});
	}
}
