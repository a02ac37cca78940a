/*
 * Shows one membership level from the "memberinfo" extra, with its name, its price in coins and
 * its permissions, and buys it when the button is tapped. buyMemberRequest posts the user id and
 * level id. When "res" is "1" it records the new level in NativeUserDao, stores the returned
 * "integral" as the coin balance in MyPreference and closes the screen; otherwise it shows "msg".
 */
package com.melderio.mylove.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.MyLoveApplication;
import com.melderio.mylove.R;
import com.melderio.mylove.bean.MemberLevelInfo;
import com.melderio.mylove.contact.MyLoveContact;
import com.melderio.mylove.db.MyPreference;
import com.melderio.mylove.db.NativeUserDao;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买会员页面
 * 
 */
public class PurchaseMemberShipActivity extends BaseActivity {

	private MemberLevelInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_membership);
		initTitleView("购买会员");
		// The extra must be present, because the next lines read its fields.
		info = (MemberLevelInfo) getIntent().getSerializableExtra("memberinfo");
		((TextView) findViewById(R.id.tv_name)).setText(info.memberlevelname);
		((TextView) findViewById(R.id.tv_price)).setText(info.memberlevelprice + "密约币");
		((TextView) findViewById(R.id.tv_permissions)).setText(info.memberlevelpermissions);
		findViewById(R.id.bt_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyMemberRequest();
			}
		});
	}

	/**
	 * 用密约币购买会员
	 */
	private void buyMemberRequest() {
		showLoadingDialog(true);
		AsyncHttpClient client = MyLoveApplication.getInstance().getHttpClient();
		RequestParams params = new RequestParams();
		params.put("userid", HXPreferenceUtils.getInstance().getUserId());
		params.put("memberlevelid", info.memberlevelID);
		client.post(this, MyLoveContact.BUY_MEMBER_ORDER, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if ("1".equals(response.getString("res"))) {
						// The level is written before "integral" is read, so if that key is
						// missing the local level stays updated while the JSONException toast
						// appears.
						showToast("购买会员成功！");
						// 本地记下会员等级和剩余的密约币
						new NativeUserDao(PurchaseMemberShipActivity.this).updateLevel(info.memberlevelID,
								HXPreferenceUtils.getInstance().getUserId());
						MyPreference.getInstance(PurchaseMemberShipActivity.this).setYuyueMoney(response.getString("integral"));
						finish();
					} else {
						showToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					showToast("服务端数据异常！");
					e.printStackTrace();
				} finally {
					// Placed in finally so the dialog closes on success, on a server error and on
					// a JSONException alike.
					dissLoadingDialog();
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// For network or HTTP failures this override only closes the dialog and shows no
				// message of its own.
				dissLoadingDialog();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
