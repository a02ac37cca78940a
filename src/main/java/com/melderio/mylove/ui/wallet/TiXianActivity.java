/*
 * Withdrawal screen: the user enters an account, a name and an amount, and a button click sends
 * them with the user id through HttpUtils.wallet_tixian, which replies to the handler. The handler
 * closes the loading dialog and, on success code 1, lowers the locally stored balance and closes
 * the screen. The amount typed at the last click is kept in jine so the handler can still read it
 * when the reply arrives. The available amount shown is the stored balance divided by ten.
 */
package com.melderio.mylove.ui.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.BaseActivity;
import com.melderio.mylove.activity.ModifyQQAndPhoneActivity;
import com.melderio.mylove.activity.ResetPasswordActivity;
import com.melderio.mylove.db.MyPreference;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.db.bean.NativeUser;
import com.melderio.mylove.utils.HttpUtils;

public class TiXianActivity extends BaseActivity implements OnClickListener {

	EditText etAccount, etName, etJine;
	Button btn;
	private static final int INIT_DATA = 0x1234;
	private TextView mTvSafeLevel;
	private NativeUser nativeuser;
	TextView tvYue;
	/**
	 * Amount text from the most recent submit click; the handler's success branch reads it, so it
	 * must be set before the request goes out.
	 */
	String jine;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dissLoadingDialog();
			switch (msg.what) {
			case 0:
				showToast("请求服务器失败，请稍后重试");
				break;
			// Example: a stored balance "500" and an amount "20" give 500 − 20 × 10 = 300, written
			// back as "300.0" because a double is joined to an empty string.
			case 1:
				showToast("提现申请处理成功");
				// 本地余额按金额的 10 倍保存
				MyPreference.getInstance(getApplicationContext())
						.setYuyueMoney(
								(Double.parseDouble(MyPreference.getInstance(getApplicationContext()).getYuyueMoney()) - (Double
										.parseDouble(jine) * 10)) + "");
				finish();

				break;

			case 2:
				showToast(msg.obj.toString());
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_tixian);
		initTitleView("提现");
		initView();
	}

	private void initView() {
		etAccount = (EditText) findViewById(R.id.et_account);
		etName = (EditText) findViewById(R.id.et_name);
		etJine = (EditText) findViewById(R.id.et_jine);
		tvYue = (TextView) findViewById(R.id.tv_yue);
		btn = (Button) findViewById(R.id.btn);
		// Dividing by ten turns a stored "500" into the text 当前可用余额50.0元.
		tvYue.setText("当前可用余额"
				+ (Double
						.parseDouble(MyPreference.getInstance(getApplicationContext())
								.getYuyueMoney()) / 10) + "元");
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String account = etAccount.getText().toString();
				String name = etName.getText().toString();
				jine = etJine.getText().toString();
				// Fields are checked in this order and only for emptiness; the first empty one
				// gets a prompt, and no request is sent.
				if (account.isEmpty()) {
					showToast("请输入支付宝账号");
				} else if (name.isEmpty()) {
					showToast("请输入姓名");
				} else if (jine.isEmpty()) {
					showToast("请输入金额");
				} else {
					// The loading dialog stays up until the handler receives a reply with any
					// code.
					showLoadingDialog(true);
					HttpUtils.getInstance().wallet_tixian(
							handler,
							HXPreferenceUtils.getInstance().getUserId(),
							account, name, jine);

				}
			}
		});

	}

	@SuppressWarnings("unused")
	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NativeUserDao daoNative = new NativeUserDao(TiXianActivity.this);
				nativeuser = daoNative
						.getNativeUser(HXPreferenceUtils.getInstance()
								.getUserId());
				Message message = new Message();
				message.what = INIT_DATA;
				handler.sendMessage(message);
			}
		}).start();
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Each row id opens its own screen; the QQ and phone rows share ModifyQQAndPhoneActivity
		// and pass a ModifyType under "modify_type", which works as an extra because every enum is
		// Serializable.
		switch (v.getId()) {
		case R.id.rl_reset_password:
			startActivity(new Intent(TiXianActivity.this,
					ResetPasswordActivity.class));
			break;
		case R.id.rl_reset_qq_number:
			Intent intent = new Intent(TiXianActivity.this,
					ModifyQQAndPhoneActivity.class);
			intent.putExtra("modify_type", ModifyType.qq);
			startActivity(intent);
			break;

		case R.id.rl_reset_phone_number:
			Intent intentphone = new Intent(TiXianActivity.this,
					ModifyQQAndPhoneActivity.class);
			intentphone.putExtra("modify_type", ModifyType.phone);
			startActivity(intentphone);
			break;
		}
	}

	/**
	 * Describes the two editable contact fields: a display name, title and hint string ids, the
	 * endpoint URL and the parameter name, "qq" or "tel".
	 */
	public enum ModifyType {
		qq("qq", R.string.user_modify_qq_number,
				R.string.user_input_qq_number,
				"http://www.lovesite.example/ajax/updateqq.ashx", "qq"), phone("手机",
				R.string.user_modify_phone_number,
				R.string.user_input_phone_number,
				"http://www.lovesite.example/ajax/updatetel.ashx", "tel");

		public String name;

		public int titleId;

		public int hintId;

		public String requestUrl;

		public String parameterName;

		ModifyType(String name, int titleId, int hintId, String requestUrl,
				String parameterName) {
			this.name = name;
			this.titleId = titleId;
			this.hintId = hintId;
			this.requestUrl = requestUrl;
			this.parameterName = parameterName;
		}

	}

}
