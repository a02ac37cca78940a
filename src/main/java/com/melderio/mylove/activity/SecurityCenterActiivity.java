/*
 * Shows the user's security level and links to screens for changing the password, QQ number and
 * phone number. getData loads the NativeUser for the stored user id on a worker thread, keeps it
 * in nativeuser and posts INIT_DATA. The handler then sets the level text and icon. ModifyType
 * tells ModifyQQAndPhoneActivity which field it is editing.
 */
package com.melderio.mylove.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.R;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.db.bean.NativeUser;

public class SecurityCenterActiivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTvSafeLevel;
	private NativeUser nativeuser;
	private static final int INIT_DATA = 0x1234;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_DATA:
				// The level is high only when a user exists and has a non-empty phone number. A
				// missing user or phone number shows low.
				if (nativeuser != null && nativeuser.getTel() != null && !"".equals(nativeuser.getTel())) {
					mTvSafeLevel.setText("安全等级：" + "高");
					Drawable drawable = getResources().getDrawable(
							R.drawable.ic_securitycenter_high);
					// Places the icon above the text. The other three positions are cleared with
					// null.
					mTvSafeLevel.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null, drawable, null, null);
				}
				else {
					mTvSafeLevel.setText("安全等级：" + "低");
					Drawable drawable = getResources().getDrawable(
							R.drawable.ic_securitycenter_low);
					mTvSafeLevel.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null, drawable, null, null);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_center);

		initTitleView(R.string.safe_center_title);
		initView();
	}

	private void initView() {
		mTvSafeLevel = (TextView) findViewById(R.id.tv_safe_level);

		findViewById(R.id.rl_reset_password).setOnClickListener(this);
		findViewById(R.id.rl_reset_qq_number).setOnClickListener(this);
		findViewById(R.id.rl_reset_phone_number).setOnClickListener(this);

		// 获取并显示资料
		getData();
	}

	private void getData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The database read runs off the main thread. Its result is handed over through
				// the nativeuser field, followed by the message.
				nativeuser = new NativeUserDao(SecurityCenterActiivity.this)
							.getNativeUser(HXPreferenceUtils.getInstance()
									.getUserId());
					Message msg = new Message();
					msg.what = INIT_DATA;
					handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_reset_password:
			// 修改密码
			startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		case R.id.rl_reset_qq_number:
			// 修改qq
			Intent intent = new Intent(SecurityCenterActiivity.this,
					ModifyQQAndPhoneActivity.class);
			// The enum constant travels as a Serializable extra under "modify_type".
			intent.putExtra("modify_type", ModifyType.qq);
			startActivity(intent);
			break;
		case R.id.rl_reset_phone_number:
			// 修改手机号
			Intent intentphone = new Intent(SecurityCenterActiivity.this,
					ModifyQQAndPhoneActivity.class);
			intentphone.putExtra("modify_type", ModifyType.phone);
			startActivity(intentphone);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Each constant bundles a display name, title and hint string resources, an update endpoint
	 * and a request parameter name. The security screen passes one of these constants to the edit
	 * screen.
	 */
	public static enum ModifyType{
		qq("qq", R.string.user_modify_qq_number, R.string.user_input_qq_number, "http://www.service.example/ajax/updateqq.ashx", "qq"),
		phone("手机", R.string.user_modify_phone_number, R.string.user_input_phone_number, "http://www.service.example/ajax/updatetel.ashx", "tel");
		
		public String name;
		public int titleId;
		public int hintId;
		public String requestUrl;
		public String parameterName;
		
		ModifyType(String name, int titleId, int hintId, String requestUrl, String parameterName){
			this.name = name;
			this.titleId = titleId;
			this.hintId = hintId;
			this.requestUrl = requestUrl;
			this.parameterName = parameterName;
		}
		
	}
}
