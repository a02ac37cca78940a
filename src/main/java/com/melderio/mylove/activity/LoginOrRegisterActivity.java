/*
 * Signs a user in through one of three routes and then into the chat service: a username and
 * password POST, QQ authorization, or WeChat authorization. If the chat SDK already reports a
 * login, it skips straight to MainActivity. The QQ and WeChat routes feed a third-party id into
 * HttpUtils.loginDisanFang, and their replies come back as messages to the shared handler. That
 * handler either opens registration with the id or stores the returned NativeUser. Every
 * successful route ends in loginEMChatManager, which loads groups and conversations, seeds the
 * contact list through initializeContacts, and opens MainActivity.
 */
package com.melderio.mylove.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melderio.applib.controller.HXSDKHelper;
import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.MyLoveApplication;
import com.melderio.mylove.MyLoveHXSDKHelper;
import com.melderio.mylove.R;
import com.melderio.mylove.bean.WxBean;
import com.melderio.mylove.db.MyPreference;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.db.UserDao;
import com.melderio.mylove.db.bean.NativeUser;
import com.melderio.mylove.domain.User;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melderio.mylove.utils.HttpUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.Gson;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 * 
 */
public class LoginOrRegisterActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";
	public static final int REQUEST_CODE_SETNICK = 1;
	private EditText usernameEditText, passwordEditText;
	private Button mBtLogin;
	/**
	 * Set only when onCreate redirects an already logged-in user, so onResume can return early.
	 */
	private boolean autoLogin = false;
	private IWXAPI api;
	/**
	 * The handler and the QQ listener share the fields below: disanfangid holds the id sent to
	 * loginDisanFang and is read again when registration is opened.
	 */
	WxBean bean;
	String disanfangid;
	BaseUiListener tencentLoginListener;
	NativeUser nativeUser;
	/**
	 * The no-argument Handler is bound to the Looper of the thread that builds the activity, so
	 * every branch below runs on that thread. The HttpUtils calls report their results back to
	 * this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The dialog is dismissed for every message code, so any branch that starts another
			// request (code 8) has to show it again.
			dissLoadingDialog();
			switch (msg.what) {
			case 2:
				showToast((String) msg.obj);
				break;
			// 已获取TOKEN，请求用户信息
			case 7:
				HttpUtils.getInstance().wxLoginGetUserInfo((WxBean) msg.obj,
						handler);
				break;
			// 已获取用户信息，进行第三方登录
			case 8:
				// bean is kept in a field, but only its unionid is used here, as the third-party
				// id for loginDisanFang.
				bean = (WxBean) msg.obj;
				showLoadingDialog(true);
				disanfangid = bean.getUnionid();
				HttpUtils.getInstance().loginDisanFang(handler, disanfangid);
				break;
			case 10:
				showToast(msg.obj.toString());
				// The third-party id goes to registration under the extra "id", and this activity
				// finishes.
				Intent intent = new Intent(getApplicationContext(),
						RegisterOneAct.class);
				intent.putExtra("id", disanfangid);
				startActivity(intent);
				finish();
				break;
			case 11:
				nativeUser = (NativeUser) msg.obj;
				// Saving to the database runs on a separate thread, while the preference writes
				// and the chat login below continue on this one.
				new Thread(new Runnable() {
					@Override
					public void run() {
						NativeUserDao userDao = new NativeUserDao(
								LoginOrRegisterActivity.this);
						userDao.saveNativeUser(nativeUser);
					}
				}).start();
				HXPreferenceUtils.getInstance().setUserId(
						nativeUser.getUserid());
				HXPreferenceUtils.getInstance().setNativeUserNumber(
						nativeUser.getUsernumber());
				MyPreference.getInstance(getApplicationContext())
						.setYuyueMoney(nativeUser.getIntegral());
				MyPreference.getInstance(getApplicationContext()).setEmail(
						nativeUser.getMail());
				// On this path the value stored as the password and used for the chat login is
				// nativeUser.getMsg(), not text the user typed.
				MyPreference.getInstance(getApplicationContext()).setPwd(
						nativeUser.getMsg().toString().trim());
				loginEMChatManager(nativeUser.getUsernumber(),
						nativeUser.getMsg(), nativeUser.getUsername());
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 腾讯开放平台的AppId
	 */
	public String mAppid = "YOUR_QQ_APP_ID";
	public QQAuth mQQAuth;
	private Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This check comes before setContentView, so a logged-in user never sees the layout and
		// the QQ and WeChat SDKs are never initialized.
		if (MyLoveHXSDKHelper.getInstance().isLogined()) {
			autoLogin = true;
			startActivity(new Intent(LoginOrRegisterActivity.this,
					MainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_login_or_register);
		//初始化QQ登录
		mQQAuth = QQAuth.createInstance(mAppid, getApplicationContext());
		mTencent = Tencent.createInstance(mAppid, this);
		// 微信注册初始化
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");

		// 判断是否获取微信TOKEN信息
		WxBean deliver = (WxBean) getIntent()
				.getSerializableExtra("wxbean");
		// A WxBean passed in the launching intent under "wxbean" starts the token request. The
		// handler then receives code 7 and then code 8.
		if (deliver != null) {
			// Finishes the activity returned by MyLoveApplication.getTopReduceActivity() before
			// the token request starts.
			MyLoveApplication.getTopReduceActivity().finish();
			showLoadingDialog(true);
			// 获取接口请求的TOKEN
			HttpUtils.getInstance().wxLoginGetAccessToken(deliver, handler);
		}
	}

	public void login(View v) {
		// 登录
		startActivity(new Intent(this, LoginActivity.class));
	}

	protected void initView() {
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		mBtLogin = (Button) findViewById(R.id.bt_login);

		usernameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Editing the username clears the password, so a stored password never stays
				// paired with a different name.
				passwordEditText.setText(null);
				btCanClick();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		passwordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				btCanClick();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// When a native user number is stored, the username field is prefilled with the saved
		// email.
		if (HXPreferenceUtils.getInstance().getNativeUserNumber() != null) {
			// 设置上次登录的用户
			usernameEditText.setText(MyPreference.getInstance(
					getApplicationContext()).getEmail());
		}
	}

	/**
	 * The button is enabled only when both fields are non-empty after trimming. For example, a
	 * username of "  " trims to "" and disables it.
	 */
	private void btCanClick() {
		if (!TextUtils.isEmpty(usernameEditText.getText().toString().trim())
				&& !TextUtils.isEmpty(passwordEditText.getText().toString()
						.trim())) {
			canClick(true);
		} else {
			canClick(false);
		}
	}

	/**
	 * 登陆按钮可点击、不可点击变化效果
	 * 
	 * @param isClickable
	 */
	@SuppressLint("NewApi")
	protected void canClick(boolean isClickable) {
		// A disabled button stays visible at half opacity, but it stops taking clicks.
		if (isClickable) {
			mBtLogin.setAlpha(1.0f);
			mBtLogin.setClickable(true);
		} else {
			mBtLogin.setAlpha(0.5f);
			mBtLogin.setClickable(false);
		}
	}

	public void forgetPassword(View view) {
		startActivity(new Intent(this, ForgetPassWordInputNickActivity.class));
	}

	/**
	 * 登录请求接口
	 * 
	 * @param username
	 * @param pwd
	 */
	protected void requestLogin(final String username, final String pwd) {
		showLoadingDialog(true);
		AsyncHttpClient client = MyLoveApplication.getInstance()
				.getHttpClient();
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("pwd", pwd);
		client.post(this, "http://www.app-api.example/ajax/Login.ashx", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							String res = response.getString("res");
							Gson gson = new Gson();
							// A "res" value of "1" means success. Any other value shows the
							// server's "msg" text.
							if ("1".equals(res)) {
								final NativeUser nativeUser = gson.fromJson(
										response.toString(), NativeUser.class);
								if (nativeUser != null) {
									// Mirrors handler case 11, except that the stored password is
									// the typed text and the chat login uses the pwd argument.
									new Thread(new Runnable() {
										@Override
										public void run() {
											NativeUserDao userDao = new NativeUserDao(
													LoginOrRegisterActivity.this);
											userDao.saveNativeUser(nativeUser);
										}
									}).start();
									HXPreferenceUtils.getInstance().setUserId(
											nativeUser.getUserid());
									HXPreferenceUtils.getInstance()
											.setNativeUserNumber(
													nativeUser.getUsernumber());
									MyPreference
											.getInstance(
													getApplicationContext())
											.setYuyueMoney(
													nativeUser.getIntegral());
									MyPreference.getInstance(getApplicationContext()).setEmail(
											nativeUser.getMail());
									MyPreference.getInstance(getApplicationContext()).setPwd(
													passwordEditText.getText().toString().trim());
									loginEMChatManager(
											nativeUser.getUsernumber(), pwd,
											nativeUser.getUsername());
								} else {
									Toast.makeText(
											LoginOrRegisterActivity.this,
											"服务端数据异常！", Toast.LENGTH_SHORT).show();
								}
							} else {
								dissLoadingDialog();
								Toast.makeText(LoginOrRegisterActivity.this,
										response.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							dissLoadingDialog();
							Toast.makeText(LoginOrRegisterActivity.this, "服务端数据异常！",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						// The superclass callback runs after both the success and the error
						// branches.
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dissLoadingDialog();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 登陆环信聊天
	 * 
	 * @param currentUsername
	 * @param currentPassword
	 */
	private void loginEMChatManager(final String currentUsername,
			final String currentPassword, final String userName) {
		// The chat login uses the user number as its account name. The display name is applied
		// later, through updateCurrentUserNick.
		EMChatManager.getInstance().login(currentUsername,
				currentPassword, new EMCallBack() {
					@Override
					public void onSuccess() {
						dissLoadingDialog();
						// 登陆成功，保存用户名密码
						MyLoveApplication.getInstance().setUserName(
								currentUsername);
						MyLoveApplication.getInstance().setPassword(
								currentPassword);
						try {
							// If loading groups or conversations, or seeding contacts, throws, the
							// user is logged out of the chat SDK and stays on this screen.
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							// 处理好友和群组
							initializeContacts();
						} catch (Exception e) {
							e.printStackTrace();
							// 取好友或者群聊失败，不让进入主页面
							runOnUiThread(new Runnable() {
								public void run() {
									MyLoveHXSDKHelper.getInstance().logout(true,
											null);
									Toast.makeText(
											getApplicationContext(),
											R.string.login_failure_failed,
											Toast.LENGTH_LONG).show();
								}
							});
							return;
						}
						// 更新当前用户的nickname
						EMChatManager.getInstance().updateCurrentUserNick(
								userName);
						// MainActivity opens only after every loading step succeeds, and then this
						// activity finishes.
						Intent intent = new Intent(LoginOrRegisterActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, final String message) {
						dissLoadingDialog();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.Login_failed)
												+ message, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				});
	}

	/**
	 * 保存群和好友的信息
	 */
	private void initializeContacts() {
		// Builds a contact map that holds only one pseudo-entry, keyed "item_new_friends", with a
		// localized nickname. It stores the map in the SDK helper's memory and then in UserDao.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		newFriends.setNick(getResources().getString(
				R.string.Application_and_notify));
		userlist.put("item_new_friends", newFriends);
		// 存入内存
		((MyLoveHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(LoginOrRegisterActivity.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	public void register(View view) {
		startActivityForResult(new Intent(this, RegisterOneAct.class), 0);
	}

	/**
	 * QQ登录
	 * 
	 * @param view
	 */
	public void qq(View view) {
		// Login starts only when the QQ session is not valid; otherwise the click does nothing.
		if (!mQQAuth.isSessionValid()) {
			tencentLoginListener = new BaseUiListener() {
				@Override
				public void onComplete(Object response) {
					JSONObject obj = (JSONObject) response;
					showLoadingDialog(true);
					// The QQ "openid" from the authorization result becomes the third-party id.
					// The reply reaches the shared handler, just as on the WeChat route.
					disanfangid = obj.optString("openid");
					HttpUtils.getInstance().loginDisanFang(handler, disanfangid);
				}

				@Override
				public void onError(UiError uiError) {
					showToast("#onError " + uiError.errorMessage);
				}

				@Override
				public void onCancel() {
				}
			};
			mTencent.login(this, "all", tencentLoginListener);
		}
	}

	/**
	 * Empty IUiListener that lets qq() override only the callbacks it needs.
	 */
	private class BaseUiListener implements IUiListener {

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * 微信登录
	 * 
	 * @param view
	 */
	public void wx(View view) {
		// When WeChat is installed, a SendAuth request is sent with the userinfo scope. Otherwise
		// the app store page for that package is opened.
		if (isInstallByread("com.tencent.mm")) {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			api.sendReq(req);
		} else {
			showToast("您还没有安装微信，请下载!");
			// 前往市场下载
			String str = "market://details?id=com.tencent.mm";// id为包名
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(str));
			startActivity(intent);
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * exception is turned into false.
	 */
	public boolean isInstallByread(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (autoLogin) {
			return;
		}
	}

	/**
	 * 监听腾讯的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded to the Tencent SDK with the QQ listener. Request code 10100 is
		// also passed to handleResultData.
		Tencent.onActivityResultData(requestCode, resultCode, data,
				tencentLoginListener);
		if (requestCode == 10100) {
			Tencent.handleResultData(data, tencentLoginListener);
		}
	}
}
