/*
 * Shows a user's profile fetched from the server: either the logged-in user's own profile or
 * another user's, chosen by whether the "userid" extra matches the stored user id. onStart reloads
 * the local user record and requests the profile each time the screen becomes visible. The
 * response fills nearbyUserInfo, and initData binds it to the views and decides which controls
 * appear. For another user, a hidden QQ or phone number leads to a membership check whose view
 * request is given the handler for its replies. Chat and add-friend go through the same membership
 * gate when the other user's sex is "0".
 */
package com.melderio.mylove.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.MyLoveApplication;
import com.melderio.mylove.R;
import com.melderio.mylove.adapter.GridViewPhotoAdapter;
import com.melderio.mylove.bean.ChatHistoryInfo;
import com.melderio.mylove.bean.NearbyUserInfo;
import com.melderio.mylove.bean.QqTel;
import com.melderio.mylove.db.ChatHistoryDao;
import com.melderio.mylove.db.MyPreference;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.db.bean.NativeUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melderio.mylove.ui.wallet.ChongZhiOneAct;
import com.melderio.mylove.utils.HttpUtils;
import com.melderio.mylove.view.MyGridView;
import com.google.gson.Gson;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyItemInfoActivity extends BaseActivity implements OnClickListener {

	private MyGridView mGvPhoto;
	private GridViewPhotoAdapter gridViewAdapter;
	private TextView mTvSignature, mTvQQNumber, mTvPhoneNumber, mTvAge, mTvSex, mTvFigure, mTvhobbies, mTvWork,
			mTvAddress, mTvNickName;
	private Button mBtChat, mBtAddFriend;
	/**
	 * Set from the profile response, then updated by the handler with the revealed QQ and phone.
	 */
	private NearbyUserInfo nearbyUserInfo;
	/**
	 * Holds the avatar first, then each gallery photo; a tap on the grid passes the whole array to
	 * the image pager along with the tapped position.
	 */
	String[] photoUrls;
	private TextView mTvVipLevel;
	private LinearLayout mLlVipLevel, mLlChatOrAdd;
	private Button mBtEdit;
	private Dialog mChoosePictureSourceDialog;
	/**
	 * The logged-in user's local record, reloaded in onStart; when it is null, chat, add-friend
	 * and the QQ/phone check show an error toast instead.
	 */
	private NativeUser nativeuser;
	/**
	 * Becomes true once the user confirms a view in dialogHuiyuan, so later taps on a hidden QQ or
	 * phone open the popup directly; the handler sets it back to false on a failed request or when
	 * points run out.
	 */
	private Boolean isSureSee = false;
	LinearLayout lyName;
	TextView tvName;
	// 定义线程处理的变量
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			final int LOGIN_FAIL = 0;// 失败
			final int SAME_CITY_SEE_HUIYUAN = 2;

			final int GET_USERQQ_TEL = 10;// 点击qq，电话加载数据
			// 取消对话框的显示
			dissLoadingDialog();
			// Each message first closes the loading dialog. what 0 resets the view flag. what 2
			// shows the server text and, only for the insufficient-points text, resets the flag
			// and offers a coin top-up. what 10 carries a QqTel whose values go both to the views
			// and into nearbyUserInfo, so once they differ from "0" onClick treats them as shown.
			switch (msg.what) {
			case LOGIN_FAIL:
				isSureSee = false;
				showToast("请求失败，请重试！");
				break;
			case SAME_CITY_SEE_HUIYUAN:
				showToast(msg.obj.toString());
				if ("会员积分不足".equals(msg.obj.toString())) {
					isSureSee = false;
					dialogHuiYuanChongzhi();
				}
				break;
			case GET_USERQQ_TEL:
				QqTel bean = (QqTel) msg.obj;
				mTvQQNumber.setText(bean.getQq());
				mTvPhoneNumber.setText(bean.getTel());
				nearbyUserInfo.qq = bean.getQq();
				nearbyUserInfo.tel = bean.getTel();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neary_item_info);
		initTitleView(getIntent().getStringExtra("username"));
		initView();
	}

	@Override
	protected void onStart() {
		// Reloaded on every start, so a membership level changed on another screen, such as the
		// top-up pages opened from here, is picked up when the user comes back.
		nativeuser = new NativeUserDao(this).getNativeUser(HXPreferenceUtils.getInstance().getUserId());
		// Repeats on each return as well, so edits made on the edit screen opened by the title-bar
		// button show up.
		requestGetUserInfo();
		super.onStart();
	}

	private void initView() {
		mLlVipLevel = (LinearLayout) findViewById(R.id.ll_vip_level);
		lyName = (LinearLayout) findViewById(R.id.ly_name);
		tvName = (TextView) findViewById(R.id.tv_name);
		mTvNickName = (TextView) findViewById(R.id.tv_nick_name);
		mGvPhoto = (MyGridView) findViewById(R.id.gv_photo);
		mTvSignature = (TextView) findViewById(R.id.tv_nearby_signature);
		mTvQQNumber = (TextView) findViewById(R.id.tv_qq_number);
		mTvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
		mTvAge = (TextView) findViewById(R.id.tv_nearby_age);
		mTvSex = (TextView) findViewById(R.id.tv_nearby_sex);
		mTvFigure = (TextView) findViewById(R.id.tv_nearby_figure);
		mTvhobbies = (TextView) findViewById(R.id.tv_nearby_hobbies);
		mTvWork = (TextView) findViewById(R.id.tv_nearby_work);
		mTvAddress = (TextView) findViewById(R.id.tv_nearby_address);
		mBtChat = (Button) findViewById(R.id.bt_nearby_chat);
		mBtAddFriend = (Button) findViewById(R.id.bt_add_friend);
		mTvVipLevel = (TextView) findViewById(R.id.tv_vip_level);
		mLlChatOrAdd = (LinearLayout) findViewById(R.id.ll_chat_or_add);
		mBtEdit = (Button) findViewById(R.id.bt_title_bar_right);
		// Only these three buttons get listeners here; the QQ and phone text views are made
		// clickable in initData, and only while their value is hidden.
		mBtEdit.setOnClickListener(this);
		mBtChat.setOnClickListener(this);
		mBtAddFriend.setOnClickListener(this);
	}

	// 从服务器获取用户用户资料
	private void requestGetUserInfo() {
		// The loading dialog is closed on every path: success, error result, parse failure and
		// HTTP failure.
		showLoadingDialog(true);
		AsyncHttpClient client = MyLoveApplication.getInstance().getHttpClient();
		RequestParams params = new RequestParams();
		// userid is the viewer and beid is the profile being viewed, taken from the intent extra.
		params.put("userid", HXPreferenceUtils.getInstance().getUserId());
		params.put("beid", getIntent().getStringExtra("userid"));

		client.post(this, "http://www.datingapp.example/ajax/getuserdata.ashx", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Gson gson = new Gson();
					String res = response.getString("res");
					// res "1" means success: the whole response object, not a nested field, is
					// mapped onto NearbyUserInfo by Gson. Any other result shows the server's msg
					// text.
					if ("1".equals(res)) {
						nearbyUserInfo = gson.fromJson(response.toString(), NearbyUserInfo.class);
						initData(nearbyUserInfo);
					} else {
						Toast.makeText(NearbyItemInfoActivity.this, response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
					dissLoadingDialog();
				} catch (JSONException e) {
					dissLoadingDialog();
					Toast.makeText(NearbyItemInfoActivity.this, "服务端数据异常！", Toast.LENGTH_SHORT).show();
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

	private void initData(NearbyUserInfo nearbyUserInfo) {
		// It is the own profile when the intent's userid equals the stored user id; that shows the
		// VIP level and edit button and hides chat/add. Other users get chat/add and lose the
		// real-name row, and add-friend is also hidden when isfriend is "1".
		if (getIntent().getStringExtra("userid").equals(HXPreferenceUtils.getInstance().getUserId())) {
			mTvVipLevel.setText(nearbyUserInfo.memberlevel);
			mLlVipLevel.setVisibility(View.VISIBLE);
			mLlChatOrAdd.setVisibility(View.GONE);
			mBtEdit.setVisibility(View.VISIBLE);
		} else {
			if ("1".equals(nearbyUserInfo.isfriend)) {
				mBtAddFriend.setVisibility(View.GONE);
			}
			mLlChatOrAdd.setVisibility(View.VISIBLE);
			mLlVipLevel.setVisibility(View.GONE);
			lyName.setVisibility(View.GONE);
		}
		// Builds photoUrls with the avatar at index 0, followed by the comma-separated photos.
		// Example: photos "a.jpg,b.jpg" gives [avatar, a.jpg, b.jpg], length 3, while null or
		// empty photos give just [avatar]. String.split drops trailing empty strings, so "a.jpg,"
		// gives length 2.
		if (nearbyUserInfo.photos != null && !"".equals(nearbyUserInfo.photos)) {
			String[] p = nearbyUserInfo.photos.split(",");
			photoUrls = new String[p.length + 1];
			photoUrls[0] = nearbyUserInfo.avatar;
			for (int i = 1; i < photoUrls.length; i++) {
				photoUrls[i] = p[i - 1];
			}
			gridViewAdapter = new GridViewPhotoAdapter(this, photoUrls);
		} else {
			photoUrls = new String[1];
			photoUrls[0] = nearbyUserInfo.avatar;
			gridViewAdapter = new GridViewPhotoAdapter(this, photoUrls);
		}
		mGvPhoto.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both branches above leave at least the avatar in photoUrls, so the tap opens the
				// pager at the tapped index.
				if (photoUrls.length > 0) {
					imageBrower(position, photoUrls);
				}
			}
		});
		mGvPhoto.setAdapter(gridViewAdapter);
		mTvNickName.setText(nearbyUserInfo.username);
		tvName.setText(nearbyUserInfo.truename);
		mTvSignature.setText(nearbyUserInfo.mark);
		mTvAge.setText(nearbyUserInfo.age);
		mTvWork.setText(nearbyUserInfo.professional);
		// sex "1" shows 男 and "0" shows 女; any other value, including null, leaves the text empty.
		String sex = "";
		if ("1".equals(nearbyUserInfo.sex)) {
			sex = "男";
		} else if ("0".equals(nearbyUserInfo.sex)) {
			sex = "女";
		}
		mTvSex.setText(sex);
		mTvFigure.setText(nearbyUserInfo.figure);
		mTvhobbies.setText(nearbyUserInfo.hobby);
		mTvAddress.setText(nearbyUserInfo.pro + " " + nearbyUserInfo.city + " " + nearbyUserInfo.county);

		// For other users, a QQ or phone value of "0" means hidden: the view shows a tap prompt
		// and becomes clickable, which starts the membership check in onClick. Real values are
		// shown as they are and get no listener.
		if (!getIntent().getStringExtra("userid").equals(HXPreferenceUtils.getInstance().getUserId())) {
			if ("0".equals(nearbyUserInfo.qq)) {
				mTvQQNumber.setText("点击查看");
				mTvQQNumber.setOnClickListener(this);
			} else {
				mTvQQNumber.setText(nearbyUserInfo.qq);
			}
			if ("0".equals(nearbyUserInfo.tel)) {
				mTvPhoneNumber.setText("点击查看");
				mTvPhoneNumber.setOnClickListener(this);
			} else {
				mTvPhoneNumber.setText(nearbyUserInfo.tel);
			}
		} else {
			// 如果是自己的信息则，qq电话直接显示
			NativeUserDao nativeuserdao = new NativeUserDao(this);
			NativeUser nativeuser = nativeuserdao.getNativeUser(HXPreferenceUtils.getInstance().getUserId());
			if (nativeuser != null) {
				mTvQQNumber.setText(nativeuser.getQq());
				mTvPhoneNumber.setText(nativeuser.getTel());
			}
		}
	}

	// 显示大图效果
	private void imageBrower(int position, String[] urls) {
		// ImagePagerActivity receives the full URL array and the start index.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_qq_number:
			// 查询 qq

			if ("0".equals(nearbyUserInfo.qq)) {
				// A hidden QQ that the user has already confirmed goes straight to the copy popup;
				// otherwise the membership check runs first.
				if (isSureSee) {
					showPopCopy();
					return;
				}
				checkHuiYuanQqAndTel();
			} else {
				showPopCopy();
			}
			break;
		case R.id.tv_phone_number:
			if ("0".equals(nearbyUserInfo.tel)) {
				if (isSureSee) {
					showPopTel();
					return;
				}
				checkHuiYuanQqAndTel();
			} else {
				showPopTel();
			}
			break;
		case R.id.bt_nearby_chat:
			// Chat needs the local record. When the other user's sex is "0" and the viewer's
			// memberlevelprovide is "0", the viewer is sent to the membership table instead; the
			// add-friend case below applies the same gate before its request.
			if (nativeuser != null) {
				// 对方是女性用户时需要会员
				if ("0".equals(nearbyUserInfo.sex)) {
					if ("0".equals(nativeuser.getMemberlevelprovide())) {
						Toast.makeText(NearbyItemInfoActivity.this, "只有会员才能查看，请充值会员查看！", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(NearbyItemInfoActivity.this, MemberShipTableActivity.class));
					} else {
						intentChat();
					}
				} else {
					intentChat();
				}
			} else {
				Toast.makeText(NearbyItemInfoActivity.this, "数据异常请退出重新进入！", Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.bt_add_friend:
			if (nativeuser != null) {
				// 对方是女性用户时需要会员
				if ("0".equals(nearbyUserInfo.sex)) {
					if ("0".equals(nativeuser.getMemberlevelprovide())) {
						Toast.makeText(NearbyItemInfoActivity.this, "只有会员才能查看，请充值会员查看！", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(NearbyItemInfoActivity.this, MemberShipTableActivity.class));
					} else {
						requestAddFriend();
					}
				} else {
					requestAddFriend();
				}
			} else {
				Toast.makeText(NearbyItemInfoActivity.this, "数据异常请退出重新进入！", Toast.LENGTH_SHORT).show();
				return;
			}

			break;
		case R.id.bt_title_bar_right:
			// Title-bar button, made visible only for the own profile.
			Intent intent = new Intent(this, EditUserInfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 弹出复制到剪贴板qq号码
	public void showPopCopy() {
		// Each call builds a new dialog into the shared field, so the buttons cancel the one
		// currently shown. Attributes are applied after show(): full width, content height, pinned
		// to the bottom.
		mChoosePictureSourceDialog = new Dialog(NearbyItemInfoActivity.this, R.style.choosePictureSourceDialogStyle);
		WindowManager.LayoutParams params = mChoosePictureSourceDialog.getWindow().getAttributes();
		mChoosePictureSourceDialog.show();
		// 以下这两句是为了保证按钮可以水平满屏
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		params.gravity = Gravity.BOTTOM;
		mChoosePictureSourceDialog.getWindow().setAttributes(params);
		mChoosePictureSourceDialog.setCancelable(true);

		mChoosePictureSourceDialog.setContentView(R.layout.layout_choose_picture_source_dialog3);

		// The first button cancels the sheet and puts the QQ on the clipboard through the
		// text-only ClipboardManager setter.
		mChoosePictureSourceDialog.findViewById(R.id.takePictureWithCamera).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mChoosePictureSourceDialog.cancel();

				// 将复制内容添加到剪贴板
				@SuppressWarnings("deprecation")
				ClipboardManager copy = (ClipboardManager) NearbyItemInfoActivity.this
						.getSystemService(Context.CLIPBOARD_SERVICE);

				copy.setText(nearbyUserInfo.qq + "");

				Toast.makeText(NearbyItemInfoActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();

			}
		});
		mChoosePictureSourceDialog.findViewById(R.id.choosePictureCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mChoosePictureSourceDialog.cancel();
			}
		});
		mChoosePictureSourceDialog.setCanceledOnTouchOutside(true);
	}

	// 弹出拨打tel号码
	public void showPopTel() {
		mChoosePictureSourceDialog = new Dialog(NearbyItemInfoActivity.this, R.style.choosePictureSourceDialogStyle);
		WindowManager.LayoutParams params = mChoosePictureSourceDialog.getWindow().getAttributes();
		mChoosePictureSourceDialog.show();
		// 以下这两句是为了保证按钮可以水平满屏
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		params.gravity = Gravity.BOTTOM;
		mChoosePictureSourceDialog.getWindow().setAttributes(params);
		mChoosePictureSourceDialog.setCancelable(true);

		mChoosePictureSourceDialog.setContentView(R.layout.layout_choose_picture_source_dialog4);

		mChoosePictureSourceDialog.findViewById(R.id.takePictureWithCamera).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mChoosePictureSourceDialog.cancel();

				// Uses ACTION_VIEW rather than ACTION_CALL, so the number is handed to a dialer
				// instead of being dialled directly.
				Uri uri = Uri.parse("tel:" + nearbyUserInfo.tel);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		});
		mChoosePictureSourceDialog.findViewById(R.id.choosePictureCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mChoosePictureSourceDialog.cancel();
			}
		});
		mChoosePictureSourceDialog.setCanceledOnTouchOutside(true);
	}

	// 判断是否是会员
	void checkHuiYuanQqAndTel() {
		// A memberlevelprovide of "0" means no membership, and those users get the top-up prompt;
		// everyone else gets the view confirmation.
		if (nativeuser != null) {
			// 如果是会员
			if (!"0".equals(nativeuser.getMemberlevelprovide())) {
				dialogHuiyuan();
			} else {
				// 提示充值会员
				dialogNoHuiyuan();
			}
		} else {
			Toast.makeText(NearbyItemInfoActivity.this, "数据异常请退出重新进入！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 提示没有购买会员
	 */
	protected void dialogNoHuiyuan() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还不是会员，请充值后再查看!");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				// 充值会员表格
				startActivity(new Intent(NearbyItemInfoActivity.this, MemberShipTableActivity.class));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 提示密约币不足
	 */
	protected void dialogHuiYuanChongzhi() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否充值密约币？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				// 充值密约币
				startActivity(new Intent(NearbyItemInfoActivity.this, ChongZhiOneAct.class));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 提示查看
	 */
	protected void dialogHuiyuan() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String mString;
		// nearbyUserInfo.msg is read as the remaining free view count and must parse as an int.
		// Zero or less offers a paid view at 20 coins; otherwise the count is shown. Example: msg
		// "3" asks the user to confirm with 3 chances left.
		if (Integer.parseInt(nearbyUserInfo.msg) <= 0) {
			mString = "今日免费次数已经用尽，是否花费20密约币查看！";
		} else {
			mString = "您还有" + nearbyUserInfo.msg + "次查看机会，是否确定查看!";
		}
		builder.setMessage(mString);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The flag is set before the server replies; the handler clears it again on
				// failure.
				isSureSee = true;
				// 如果次数用尽，则最后一项参数传1
				if (Integer.parseInt(nearbyUserInfo.msg) <= 0) {
					HttpUtils.getInstance().sameCity_seeHuiyuan_reduce(nativeuser.getUserid(), nearbyUserInfo.userid,
							"1", handler);
					// 更改密约币的值
					if (Double.parseDouble(MyPreference.getInstance(getApplicationContext()).getYuyueMoney()) >= 20) {
						MyPreference.getInstance(getApplicationContext()).setYuyueMoney(
								Double.parseDouble(MyPreference.getInstance(getApplicationContext()).getYuyueMoney())
										- 20 + "");
					}

				} else {
					HttpUtils.getInstance().sameCity_seeHuiyuan_reduce(nativeuser.getUserid(), nearbyUserInfo.userid,
							"0", handler);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Saves the other user to the chat history table, then opens ChatActivity for a single chat
	 * keyed by usernumber. If either record is missing, an error toast is shown instead.
	 */
	private void intentChat() {
		if (nativeuser != null) {
			if (nearbyUserInfo != null || (nearbyUserInfo != null && "1".equals(nearbyUserInfo.isfriend))) {
				// 保存用户为聊天历史表
				ChatHistoryInfo chatHistoryInfo = new ChatHistoryInfo();
				chatHistoryInfo.avatar = nearbyUserInfo.avatar;
				chatHistoryInfo.username = nearbyUserInfo.username;
				chatHistoryInfo.usernumber = nearbyUserInfo.usernumber;
				ChatHistoryDao user = new ChatHistoryDao(this);
				user.saveUser(chatHistoryInfo);
				// 跳转到临时会话页面
				Intent intent = new Intent(this, ChatActivity.class);
				// 设置单聊属性
				intent.putExtra("chatType", 1);
				intent.putExtra("userId", nearbyUserInfo.usernumber);
				intent.putExtra("userName", nearbyUserInfo.username);
				startActivity(intent);
			} else {
				Toast.makeText(NearbyItemInfoActivity.this, "数据异常请退出重新进入！", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			Toast.makeText(NearbyItemInfoActivity.this, "数据异常请退出重新进入！", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * Sends a friend request from the stored user id to the intent's userid. res "1" shows a
	 * confirmation, other results show the server msg, and the loading dialog closes on every
	 * path.
	 */
	private void requestAddFriend() {
		showLoadingDialog(true);
		AsyncHttpClient client = MyLoveApplication.getInstance().getHttpClient();
		RequestParams params = new RequestParams();
		params.put("userid", HXPreferenceUtils.getInstance().getUserId());
		params.put("friendid", getIntent().getStringExtra("userid"));

		client.post(this, "http://www.datingapp.example/ajax/addfriendask.ashx", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String res = response.getString("res");
					if ("1".equals(res)) {
						Toast.makeText(NearbyItemInfoActivity.this, "添加好友请求已经发出！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(NearbyItemInfoActivity.this, response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
					dissLoadingDialog();
				} catch (JSONException e) {
					dissLoadingDialog();
					Toast.makeText(NearbyItemInfoActivity.this, "服务端数据异常！", Toast.LENGTH_SHORT).show();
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
