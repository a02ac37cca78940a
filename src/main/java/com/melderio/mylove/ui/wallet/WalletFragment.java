/*
 * Shows the signed-in user's wallet balance and profile, and lets them change their avatar, open
 * wallet-related screens and log out. The balance is read from preferences right away; the user
 * record is loaded on a worker thread and handed to the main thread through the handler, where
 * initData fills the views. Avatar changes run from a source dialog to camera or album, then a
 * square crop into the shared file, then an upload whose reply updates the image, the local
 * database and the chat profile. The dialog field and the choosingAvatar flag are shared by two
 * dialogs, and that flag decides what their common buttons do.
 */
package com.melderio.mylove.ui.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melderio.applib.controller.HXSDKHelper;
import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.MyLoveApplication;
import com.melderio.mylove.MyLoveHXSDKHelper;
import com.melderio.mylove.MyLoveHXSDKModel;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.LoginOrRegisterActivity;
import com.melderio.mylove.activity.MainActivity;
import com.melderio.mylove.activity.MemberShipTableActivity;
import com.melderio.mylove.activity.NearbyItemInfoActivity;
import com.melderio.mylove.activity.SecurityCenterActiivity;
import com.melderio.mylove.db.MyPreference;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.db.bean.NativeUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melderio.mylove.utils.HttpUtils;
import com.melderio.mylove.utils.MediaUtil;
import com.melderio.mylove.view.LoadingDialog;
import com.melderio.mylove.view.RoundAngleImageView;
import com.easemob.EMCallBack;
import com.easemob.util.PathUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends Fragment implements OnClickListener{
	/**
	 * Request codes for startActivityForResult, plus INIT_DATA as a handler message code;
	 * INIT_DATA shares the handler's codes with 0, 1 and 2 from the agent request, so it must stay
	 * distinct from them.
	 */
	private static final int TAKE_IMAGE_FROM_ALBUM = 4387, TAKE_IMAGE_FROM_CAMERA = 4388,
			INIT_DATA = 4389,CROP_IMAGE=4390;	
	private Dialog mChoosePictureSourceDialog;
	/**
	 * Set in onActivityCreated to the image directory plus user id plus current millis plus
	 * ".jpg", e.g. user 42 at time 1234 gives <imageDir>421234.jpg; file points to the same path.
	 */
	private String avatarPath;
    /**
     * The single working file for the avatar: the camera writes here, the album copy is saved
     * here, and the crop reads from and writes back to it.
     */
    private File file;
    private LoadingDialog mLoadingDialog;
	TextView tvMoney;
	
	LinearLayout lyYuyuebi,lyChongzhi,lyTixian,lyShouzhi,lyInvite,lyDaili,lyErweima,lyKechengbiao;
	private TextView mTvUserAccount;//secretc no
	private TextView mTvUserName;// name
	private RoundAngleImageView mUserAvater;
	/**
	 * Volatile because the worker thread in getData writes it and the main thread reads it in
	 * initData, onClick and chooseDialog.
	 */
	private volatile NativeUser nativeuser;
	private Dialog wangzhuanDialog;
	/**
	 * True when the dialog was opened by chooseThumbnail and false after chooseDialog; onClick
	 * uses it to choose between taking a picture and opening WangZhuanJiHuaAct.
	 */
	private boolean choosingAvatar;
	MyLoveHXSDKModel model;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_wallet, container,false);
		initView(view);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The path is rebuilt each time the activity is created, so a new timestamp gives a new
		// file name.
		avatarPath = PathUtil.getInstance().getImagePath()+ HXPreferenceUtils.getInstance().getUserId() +System.currentTimeMillis()+ ".jpg";
		file = new File(avatarPath);
	}
	private void initView(View view) {
		lyYuyuebi = (LinearLayout) view.findViewById(R.id.ly_yuyuebi);
		lyChongzhi = (LinearLayout) view.findViewById(R.id.ly_chongzhi);
		lyTixian = (LinearLayout) view.findViewById(R.id.ly_tixian);
		lyShouzhi = (LinearLayout) view.findViewById(R.id.ly_shouzhi);
		lyDaili = (LinearLayout) view.findViewById(R.id.ly_daili);
		lyInvite = (LinearLayout) view.findViewById(R.id.ly_invitefriends);
		lyErweima = (LinearLayout) view.findViewById(R.id.ly_erweima);
		lyKechengbiao = (LinearLayout) view.findViewById(R.id.ly_kechengbiao);
		tvMoney  = (TextView) view.findViewById(R.id.tv_money);
		lyYuyuebi.setOnClickListener(this);
		lyChongzhi.setOnClickListener(this);
		lyTixian.setOnClickListener(this);
		lyShouzhi.setOnClickListener(this);
		lyDaili.setOnClickListener(this);
		lyInvite.setOnClickListener(this);
		lyErweima.setOnClickListener(this);
		lyKechengbiao.setOnClickListener(this);
		mTvUserAccount = (TextView) view.findViewById(R.id.tv_mynum);
		mTvUserName = (TextView) view.findViewById(R.id.tv_name);
		mUserAvater = (RoundAngleImageView) view.findViewById(R.id.iv_userhead);
		mUserAvater.setOnClickListener(this);
		view.findViewById(R.id.bt_user_center_data).setOnClickListener(this);
		view.findViewById(R.id.rl_opening_member).setOnClickListener(this);
		view.findViewById(R.id.rl_modify_picture).setOnClickListener(this);
		view.findViewById(R.id.rl_security_center).setOnClickListener(this);
		view.findViewById(R.id.rl_login_out).setOnClickListener(this);
		// Together with the call in onResume, the first display loads the data twice.
		getData();
	}
	
	@Override
	public void onResume() {
		// Re-reads the balance and the user each time the fragment resumes, e.g. after coming back
		// from another screen.
		getData();
		super.onResume();
	}

	private void getData() {
		// The balance string from preferences is shown as stored, on the calling thread.
		tvMoney.setText(MyPreference.getInstance(getActivity()).getYuyueMoney());
		// The database read runs on a worker thread; views can only be changed on the main thread,
		// so the result is stored in nativeuser and an INIT_DATA message is posted to the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				nativeuser = new NativeUserDao(getActivity()).getNativeUser(HXPreferenceUtils.getInstance().getUserId());
				Message msg = new Message();
				msg.what = INIT_DATA;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Does nothing if no user was found; otherwise fills the number and the name ("暂无" when the
	 * name is null), loads the avatar, and passes its full URL to the chat profile manager.
	 */
	private void initData() {
		if (nativeuser != null) {
			mTvUserAccount.setText("密约号："
					+ nativeuser.getUsernumber());
			mTvUserName
					.setText(nativeuser.getUsername() == null ? "暂无"
							: nativeuser.getUsername());
			setAvater(nativeuser.getAvatar());
			((MyLoveHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().uploadUserAvatar(
					"http://www.app-server.example/ajax/" + nativeuser.getAvatar());
		}
	}
///////////////////////////////////////////////////////////////////////////////////

public void chooseThumbnail() {
// Set before the dialog is shown so that its camera and album buttons start a picture capture.
choosingAvatar = true;
mChoosePictureSourceDialog = new Dialog(getActivity(),R.style.choosePictureSourceDialogStyle);
// The attributes are read before show() and written back after it, making the dialog full width
// and bottom aligned.
WindowManager.LayoutParams params = mChoosePictureSourceDialog.getWindow().getAttributes();
mChoosePictureSourceDialog.show();
params.width = WindowManager.LayoutParams.MATCH_PARENT;
params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
params.gravity = Gravity.BOTTOM;
mChoosePictureSourceDialog.getWindow().setAttributes(params);
mChoosePictureSourceDialog.setCancelable(true);
mChoosePictureSourceDialog.setContentView(R.layout.layout_choose_picture_source_dialog);
mChoosePictureSourceDialog.findViewById(R.id.takePictureWithCamera).setOnClickListener(this);
mChoosePictureSourceDialog.findViewById(R.id.choosePictureFromAlbum).setOnClickListener(this);
mChoosePictureSourceDialog.findViewById(R.id.choosePictureCancel).setOnClickListener(this);
mChoosePictureSourceDialog.setCanceledOnTouchOutside(true);
}
//////////////////////////////////////////////////////////////////////////
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {

	super.onActivityResult(requestCode, resultCode, data);
	// A cancelled or failed result is ignored, so the avatar file keeps whatever was last written
	// to it.
	if (resultCode != Activity.RESULT_OK) {
		return;
	}
	switch (requestCode) {
		case TAKE_IMAGE_FROM_ALBUM:
			// The picked content Uri is copied, resized if needed, into avatarPath; the crop
			// starts only if that save succeeded.
			if (data != null) {
			Uri selectedImage =data.getData();
			if (selectedImage != null) {
				// 先把图片保存到本地
				if (MediaUtil.saveUriToFileAndResizeIfNeeded(getActivity().getContentResolver(),
						selectedImage, avatarPath)) {
					cropImageUri();
				}
				}
			}
			break;
		case TAKE_IMAGE_FROM_CAMERA:
			// No data check is needed here because the capture intent was told through
			// EXTRA_OUTPUT to write to file.
			cropImageUri();
			break;
		case CROP_IMAGE:
			// send this avater to server
				sendAvater(file.getAbsolutePath());
			break;
	}
}
private void cropImageUri() {
	// The source and output are both file, with a 1:1 aspect ratio, 90x90 pixels and JPEG output;
	// return-data false means the result comes back through the file and not as an Intent extra.
	Intent intent = new Intent("com.android.camera.action.CROP");
	Uri uri = Uri.fromFile(file);
	intent.setDataAndType(uri, "image/*");
	intent.putExtra("crop", "true");
	// aspectX aspectY 是宽高的比例
	intent.putExtra("aspectX", 1);
	intent.putExtra("aspectY", 1);
	// outputX,outputY 是剪裁图片的宽高
	intent.putExtra("outputX", 90);
	intent.putExtra("outputY", 90);
	intent.putExtra("scale", true);
	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
	intent.putExtra("return-data", false);
	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	intent.putExtra("noFaceDetection", true);
	startActivityForResult(intent, CROP_IMAGE);    
}

/**
 * Sends a multipart POST with the user id and the image stream; the loading dialog is shown first
 * and dismissed on every exit: the finally block on success, onFailure, and the
 * FileNotFoundException catch.
 */
private void sendAvater(String url) {
	showLoadingDialog(true);
	AsyncHttpClient httpClient = MyLoveApplication.getInstance().getHttpClient();
	RequestParams params = new RequestParams();
	try {
		params.put("userid", HXPreferenceUtils.getInstance().getUserId());
		// Opening the stream throws FileNotFoundException if no file exists at the path; that case
		// is handled by the catch at the bottom.
		params.put("img", new FileInputStream(new File(url)), "jpg");
		httpClient.post("http://www.app-server.example/ajax/updatemyavatar.ashx", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							final JSONObject response) {
						String res;
						try {
							res = response.getString("res");
							// A res of "0" means failure; any other value means success, and msg
							// holds the avatar path relative to the server base, used for display,
							// the local database and the chat profile.
							if ("0".equals(res)) {
								Toast.makeText(getActivity(),
										"上传失败!",Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(getActivity(),
										"头像上传成功!",Toast.LENGTH_SHORT)
										.show();

								setAvater(response.getString("msg"));

								
								// The database update runs off the main thread; it reads msg from
								// the response again, which is why it has its own JSONException
								// catch.
								new Thread(
										new Runnable() {
											@Override
											public void run() {
												// 向本地数据库写一份
												try {
													new NativeUserDao(getActivity()).updateAvater(
																	response.getString("msg"), HXPreferenceUtils.getInstance().getUserId());
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										})
										.start();
								((MyLoveHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().uploadUserAvatar(
								"http://www.app-server.example/ajax/" + response.getString("msg"));
							}
						} catch (JSONException e) {
							Toast.makeText(getActivity(),
									"服务器数据异常",Toast.LENGTH_SHORT)
									.show();
							e.printStackTrace();
						} finally {
							dissLoadingDialog();
						}
							// Runs after the finally block, so the dialog is already dismissed
							// when the superclass handler is called.
							super.onSuccess(statusCode,
									headers, response);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers,
								String responseString,
								Throwable throwable) {
							super.onFailure(statusCode,
									headers,
									responseString,
									throwable);
							dissLoadingDialog();
						}
				});
	} catch (FileNotFoundException e1) {
		dissLoadingDialog();
		Toast.makeText(getActivity(), "上传失败!", Toast.LENGTH_SHORT).show();
	}
}

private void setAvater(String uri) {
	// The default avatar is shown while loading, for an empty Uri and on failure; images are
	// cached in memory and on disk, with corners rounded to a radius of 20.
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.cacheInMemory(true).cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(20)).build();
	// The stored avatar value is a path relative to the server base, so the base is prefixed here.
	ImageLoader.getInstance().displayImage("http://www.app-server.example/ajax/" + uri,
			mUserAvater, options);
}
@Override
public void onClick(View v) {
	switch (v.getId()) {
		case R.id.iv_userhead:
			chooseThumbnail();
			break;

		case R.id.bt_user_center_data:
			// The profile button does nothing until the background load has set nativeuser.
			if (nativeuser != null) {
				Intent in = new Intent(getActivity(),
						NearbyItemInfoActivity.class);
				in.putExtra("username", nativeuser.getUsername());
				in.putExtra("userid", nativeuser.getUserid());
				startActivity(in);
			}
			break;
		case R.id.rl_opening_member:
			startActivity(new Intent(getActivity(), MemberShipTableActivity.class));
			break;
		case R.id.rl_modify_picture:
			chooseThumbnail();
			break;
		case R.id.rl_security_center: {
			Intent intent = new Intent(getActivity(),SecurityCenterActiivity.class);
			startActivity(intent);
			break;
		}
		case R.id.rl_login_out:
			logout();
			break;
		case R.id.ly_chongzhi://充值
			startActivity(new Intent(getActivity(),ChongZhiOneAct.class));
			break;
		case R.id.ly_tixian://提现
			// Withdrawal is blocked when the stored balance is zero or less, e.g. "0.00" parses to
			// 0.0 and shows the toast.
			if(Double.parseDouble(MyPreference.getInstance(getActivity()).getYuyueMoney())<=0){
				Toast.makeText(getActivity(), "您的当前余额为0，无法提现！", Toast.LENGTH_SHORT).show();
				return;
			}
			startActivity(new Intent(getActivity(),TiXianActivity.class));
			break;
		case R.id.ly_shouzhi://收支
			startActivity(new Intent(getActivity(),ShouZhiActiivity.class));
			break;
		case R.id.ly_daili://代理
			// HttpUtils reports back through the handler: what 1 opens DaiLiActivity, 2 shows
			// msg.obj as a toast, and 0 reports a server failure.
			showLoadingDialog(true);
			HttpUtils.getInstance().wallet_daili(handler, HXPreferenceUtils.getInstance().getUserId(), "", "", "");
			break;
		case R.id.ly_invitefriends://邀请好友
			startActivity(new Intent(getActivity(),InviteFriendsActivity.class));
			break;
		case R.id.ly_erweima://推广二维码
			startActivity(new Intent(getActivity(),TuiGuangAct.class));
			break;
		case R.id.ly_kechengbiao:
			// chooseDialog reads nativeuser.getSex(), so it needs a loaded user.
			if (nativeuser != null) {
				chooseDialog();
			}
			break;
		case R.id.takePictureWithCamera:
			// Both dialog layouts use the same button ids; choosingAvatar decides which action
			// these two buttons take.
			if (choosingAvatar) {
				// The camera writes the full image to file through EXTRA_OUTPUT; the result comes
				// back in onActivityResult as TAKE_IMAGE_FROM_CAMERA.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)), TAKE_IMAGE_FROM_CAMERA);
				mChoosePictureSourceDialog.dismiss();
				break;
			}
			Intent intent1 = new Intent(getActivity(),WangZhuanJiHuaAct.class);
			intent1.putExtra("type", "1");
			startActivity(intent1);
			mChoosePictureSourceDialog.dismiss();
			break;
		case R.id.choosePictureFromAlbum:
			if (choosingAvatar) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), TAKE_IMAGE_FROM_ALBUM);
				mChoosePictureSourceDialog.dismiss();
				break;
			}
			Intent intent2 = new Intent(getActivity(),WangZhuanJiHuaAct.class);
			intent2.putExtra("type", "0");
			startActivity(intent2);
			mChoosePictureSourceDialog.dismiss();
			break;
		case R.id.choosePictureCancel:
			mChoosePictureSourceDialog.cancel();
			break;
		default:
			break;
	}
}
//###########################################退出#############################################
/**
 * 退出登录
 */
void logout() {
	// The progress dialog cannot be closed by touching outside it, so it stays up until one of the
	// callbacks dismisses it.
	final ProgressDialog pd = new ProgressDialog(getActivity());
	pd.setMessage(getResources().getString(R.string.Are_logged_out));
	pd.setCanceledOnTouchOutside(false);
	pd.show();
	MyLoveHXSDKHelper.getInstance().logout(true,new EMCallBack() {

		@Override
		public void onSuccess() {
			// The dialog dismissal and the screen changes are wrapped in runOnUiThread so that
			// they run on the main thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pd.dismiss();
					// 重新显示登陆页面
					getActivity().finish();
					startActivity(new Intent(getActivity(),LoginOrRegisterActivity.class));
				}
			});
		}

		@Override
		public void onProgress(int progress, String status) {

		}

		@Override
		public void onError(int code, String message) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pd.dismiss();
					Toast.makeText(getActivity(),
							"unbind devicetokens failed",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	});
}
@Override
public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// The host is cast to MainActivity; a conflict takes precedence over account removal, so at
	// most one of the two flags is saved.
	if (((MainActivity) getActivity()).isConflict) {
		outState.putBoolean("isConflict", true);
	} else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
		outState.putBoolean("account_removed", true);
	}
}
//#################################进度条Loading##########################################
/*
 * load dialog
 */
public void showLoadingDialog(boolean clickCancel) {
	// The dialog is created only when a connection exists; otherwise only a toast is shown, and
	// mLoadingDialog keeps its earlier value.
	if (isNetworkAvailable(getActivity())) {
		mLoadingDialog = new LoadingDialog(getActivity(),
				getString(R.string.msg_loading), clickCancel);
		mLoadingDialog.show();
	} else {
		Toast.makeText(getActivity(),R.string.net_error, Toast.LENGTH_SHORT).show();
	}
}

/**
 * Does nothing when no loading dialog has been created yet.
 */
public void dissLoadingDialog() {
	if (mLoadingDialog != null) {
		mLoadingDialog.dismiss();
	}
}

/**
 * Scans every network the manager reports and returns true on the first connected one; a null
 * manager, a null array or no connected network gives false.
 */
public static boolean isNetworkAvailable(Context appContext) {
	if (appContext != null) {

		ConnectivityManager connectivity = (ConnectivityManager) appContext
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {

				for (int i = 0; i < info.length; i++) {
					if (info[i].isConnected()) {
						return true;
					}
				}
			}
			return false;
		}

	}
	// without a context the network is treated as available
	return true;
}

//#################################################################################################
public void chooseDialog() {
	// Cleared so that the camera and album buttons open WangZhuanJiHuaAct instead of taking a
	// picture.
	choosingAvatar = false;
	mChoosePictureSourceDialog = new Dialog(getActivity(),R.style.choosePictureSourceDialogStyle);
	WindowManager.LayoutParams params = mChoosePictureSourceDialog.getWindow().getAttributes();
	mChoosePictureSourceDialog.show();
	params.width = WindowManager.LayoutParams.MATCH_PARENT;
	params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
	params.gravity = Gravity.BOTTOM;
	mChoosePictureSourceDialog.getWindow().setAttributes(params);
	mChoosePictureSourceDialog.setCancelable(true);
	// A sex of "1" selects layout dialog5; any other value, including null, selects dialog6.
	if("1".equals(nativeuser.getSex())){
		mChoosePictureSourceDialog.setContentView(R.layout.layout_choose_picture_source_dialog5);	
	}else{
		mChoosePictureSourceDialog.setContentView(R.layout.layout_choose_picture_source_dialog6);
	}
	
	mChoosePictureSourceDialog.findViewById(R.id.takePictureWithCamera).setOnClickListener(this);
	mChoosePictureSourceDialog.findViewById(R.id.choosePictureFromAlbum).setOnClickListener(this);
	mChoosePictureSourceDialog.findViewById(R.id.choosePictureCancel).setOnClickListener(this);
	mChoosePictureSourceDialog.setCanceledOnTouchOutside(true);
}
@SuppressLint("HandlerLeak")
private Handler handler = new Handler() {
	@SuppressLint("NewApi")
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The loading dialog is dismissed for every message, including INIT_DATA.
		dissLoadingDialog();
		switch (msg.what) {
		case 0:// 请求服务器失败
			Toast.makeText(getActivity(), "请求服务器失败，请稍后重试",
					Toast.LENGTH_SHORT).show();
			break;
		case INIT_DATA:
			initData();
			break;
		case 1:
			startActivity(new Intent(getActivity(),DaiLiActivity.class));
			break;
		case 2:
			Toast.makeText(getActivity(), msg.obj.toString(),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
};
}
