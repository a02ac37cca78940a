/*
 * Changes the user's QQ number or phone number. The ModifyType passed as "modify_type" supplies
 * the title, hint, request parameter name and URL. save posts the user id and the trimmed value.
 * When "res" is "1" it copies the change into NativeUserDao and closes the screen; otherwise it
 * shows the server's "msg".
 */
package com.melderio.mylove.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.MyLoveApplication;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.SecurityCenterActiivity.ModifyType;
import com.melderio.mylove.db.NativeUserDao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改qq、手机号
 * 
 */
public class ModifyQQAndPhoneActivity extends BaseActivity {

	private EditText mEtValue;
	private ModifyType type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_qq_phone);
		// The extra must be present; a null type throws NullPointerException on the next line.
		type = (ModifyType) getIntent().getSerializableExtra("modify_type");
		initTitleView(type.titleId);
		mEtValue = (EditText) findViewById(R.id.et_modify_value);
		mEtValue.setHint(type.hintId);
	}

	/**
	 * 保存
	 * 
	 * @param view
	 */
	public void save(View view) {
		final String value = mEtValue.getText().toString().trim();
		if (TextUtils.isEmpty(value)) {
			// The hint text also serves as the error message for an empty value.
			showToast(getString(type.hintId));
			return;
		}
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("userid", HXPreferenceUtils.getInstance().getUserId());
		params.put(type.parameterName, value);
		MyLoveApplication.getInstance().getHttpClient().post(this, type.requestUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// Both callbacks dismiss the dialog first, so it closes on success, on
						// server errors and on unparseable JSON.
						dissLoadingDialog();
						try {
							if ("1".equals(response.getString("res"))) {
								showToast("修改成功！");
								// 本地数据库同步一份
								String userid = HXPreferenceUtils.getInstance().getUserId();
								// Any type other than qq is treated as a phone change.
								if (type == ModifyType.qq) {
									new NativeUserDao(ModifyQQAndPhoneActivity.this).updateQQ(value, userid);
								} else {
									new NativeUserDao(ModifyQQAndPhoneActivity.this).updatePhone(value, userid);
								}
								finish();
							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							showToast("服务器数据异常");
							e.printStackTrace();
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
