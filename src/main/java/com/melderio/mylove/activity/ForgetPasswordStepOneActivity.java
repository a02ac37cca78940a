/*
 * Runs the first step of the account-based reset, for both logged-in and logged-out users.
 * initData takes the email and userid either from intent extras or from the stored user. Tapping
 * the get-code button generates a six-digit code on the device and posts it with the email to the
 * mail service. A reply with res "1" starts a 120-second countdown driven by mRunnable and
 * mHandler. The next step parses the typed code and compares it with captcha, then passes userid
 * and islogin to ForgetPasswordStepTwoActivity.
 */
package com.melderio.mylove.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.MyLoveApplication;
import com.melderio.mylove.R;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.db.bean.NativeUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class ForgetPasswordStepOneActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 倒数时间
	 */
	private static final int COUNT_BACK = 120;

	private TextView mTvEmial;

	private EditText mEdtCaptcha;

	private Button mBtGetCaptcha;

	/**
	 * Countdown tick; the remaining seconds travel in arg1.
	 */
	private static final int MSG_OK = 9070;

	/**
	 * Sent after the mail request succeeds, to start the countdown on the handler's thread.
	 */
	private static final int START_TIMER = 9071;

	private String email;

	private String inputCaptcha;

	private int countBack = COUNT_BACK;

	private static final int TIMER_SCHEDULE = 1000;

	/**
	 * 验证码
	 */
	private int captcha = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password_stepone);

		initTitleView(R.string.user_forget_password_title);
		initView();
		initData();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		mTvEmial = (TextView) findViewById(R.id.tv_email);
		mEdtCaptcha = (EditText) findViewById(R.id.editTxt_captcha);
		findViewById(R.id.bt_next_step).setOnClickListener(this);
		mBtGetCaptcha = (Button) findViewById(R.id.btn_get_captcha);
		mBtGetCaptcha.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		String type = getIntent().getStringExtra("type");
		// Only the "notlogin" type reads the mail and userid extras; a missing or different type
		// uses the stored user for the id in preferences.
		if (type != null && "notlogin".equals(type)) {
			// 未登录
			email = getIntent().getStringExtra("mail");
			mTvEmial.setText(email);
			userid = getIntent().getStringExtra("userid");
			islogin = "notlogin";
		} else {
			NativeUser nativeuser = new NativeUserDao(this)
					.getNativeUser(HXPreferenceUtils.getInstance().getUserId());
			// With no local record, email stays null and the label stays empty, but userid is
			// still read from preferences.
			if (nativeuser != null) {
				email = nativeuser.getMail();
				mTvEmial.setText(email);
			}
			userid = HXPreferenceUtils.getInstance().getUserId();
			islogin = "login";
		}
	}

	/**
	 * Field initializers run before onCreate, so initData always replaces these empty defaults.
	 */
	private String userid = "";
	private String islogin = "";

	/**
	 * 校验参数
	 */
	private boolean check(boolean isNeedCaptcha) {
		boolean valid = false;
		inputCaptcha = mEdtCaptcha.getText().toString().trim();

		if (isNeedCaptcha && isEmpty(inputCaptcha)) {
			Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	private boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_captcha:
			if (check(false)) {
				// The code is generated before the request, so the value mailed is the one
				// compared later. Each tap replaces it, so a code mailed earlier no longer
				// matches.
				generateVerificationCode();
				requestGetCaptcha();
			}
			break;
		case R.id.bt_next_step:
			if (check(true)) {
				if (captcha == 0) {
					Toast.makeText(this, "请先获取验证码！", Toast.LENGTH_SHORT).show();
					return;
				}
				try {

					// Any input that is not a number, such as "12a456", makes parseInt throw; the
					// catch below treats that as a wrong code.
					if (captcha == Integer.parseInt(inputCaptcha)) {
						Intent intent = new Intent(this, ForgetPasswordStepTwoActivity.class);
						intent.putExtra("userid", userid);
						intent.putExtra("islogin", islogin);
						// This screen is not finished, so it stays on the stack beneath step two.
						startActivity(intent);
					} else {
						Toast.makeText(this, "验证码输入错误！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(this, "验证码输入错误！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/**
	 * 请求验证码
	 */
	private void requestGetCaptcha() {
		showLoadingDialog(true);
		AsyncHttpClient client = MyLoveApplication.getInstance().getHttpClient();
		RequestParams params = new RequestParams();
		params.put("code", captcha);
		params.put("mail", email);
		client.post(this, "http://www.service.example/ajax/sendmail.ashx", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							String res = response.getString("res");
							// On success the timer is started through mHandler. Any other res
							// shows the server's msg text.
							if ("1".equals(res)) {
								Message message = new Message();
								message.what = START_TIMER;
								mHandler.sendMessage(message);
							} else {
								Toast.makeText(ForgetPasswordStepOneActivity.this,
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(ForgetPasswordStepOneActivity.this,
									"服务端数据异常！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}finally{
							dissLoadingDialog();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// A failure only dismisses the dialog; no toast is shown, no timer starts,
						// and the button stays enabled.
						dissLoadingDialog();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});
	}

	/**
	 * 生成六位验证码
	 */
	private void generateVerificationCode() {
		// nextInt(900000) returns 0 to 899999; adding 100000 gives 100000 to 999999, always six
		// digits.
		captcha = 100000 + new SecureRandom().nextInt(900000);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_OK: {
				int msgContent = msg.arg1;
				if (msgContent > 0) {
					mBtGetCaptcha.setText(msgContent
							+ getString(R.string.tips_time_to_getcode));
				} else {
					mBtGetCaptcha.setText("重新"
							+ getString(R.string.user_send_verification_code));
					// handler不再回调Runnable
					mHandler.removeCallbacks(mRunnable);
					mBtGetCaptcha.setEnabled(true);
					mBtGetCaptcha.setBackgroundResource(R.drawable.button_login_bg);
					countBack = COUNT_BACK;
				}
			}
				break;
			case START_TIMER: {
				startTimer();
			}
				break;
			default:
				break;
			}
		};
	};

	private void startTimer() {
		// Posting without a delay runs the first tick at once: countBack goes from 120 to 119, and
		// 119 is shown.
		mHandler.post(mRunnable);
		mBtGetCaptcha.setEnabled(false);
	}

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Message msg = Message.obtain();
			countBack = countBack - 1;
			// The last tick sends 0 and schedules one more run; the handler's removeCallbacks
			// normally cancels that run before it fires.
			if (countBack >= 0) {
				msg.arg1 = countBack;
				msg.what = MSG_OK;
				mHandler.sendMessage(msg);
				// 定时器设定
				mHandler.postDelayed(this, TIMER_SCHEDULE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops any pending tick so that no callback touches the views after destruction.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

}
