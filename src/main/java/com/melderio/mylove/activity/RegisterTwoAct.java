/*
 * Collects the second registration step (nickname, sex, an age derived from a birth year, a region
 * and a cropped head picture) into the UserBean passed in under the "bean" extra, then hands it to
 * HttpUtils.register with the handler. When the handler gets message 1, it stores the returned
 * NativeUser in the database and in HXPreferenceUtils, then uploads the avatar from path. An
 * accepted upload, or a missing image file, leads to the chat login; that login loads groups and
 * conversations, seeds the contact list and opens MainActivity. The picture goes from camera or
 * album into avatarPath, through the system crop activity, and path is set only after the crop
 * returns.
 */
package com.melderio.mylove.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melderio.applib.controller.HXSDKHelper;
import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.MyLoveApplication;
import com.melderio.mylove.MyLoveHXSDKHelper;
import com.melderio.mylove.R;
import com.melderio.mylove.bean.UserBean;
import com.melderio.mylove.db.MyPreference;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.db.UserDao;
import com.melderio.mylove.db.bean.NativeUser;
import com.melderio.mylove.domain.User;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melderio.mylove.utils.HttpUtils;
import com.melderio.mylove.utils.MediaUtil;
import com.melderio.mylove.view.CircleImageView;
import com.melderio.mylove.view.CityDialog;
import com.melderio.mylove.view.DateDialog;
import com.melderio.mylove.view.LoadingDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTwoAct extends BaseActivity implements
		View.OnClickListener {

	private Button btn;

	private RadioButton mRbMale;
	private EditText etNickname;
	private EditText etAge;

	private TextView mTvChooseCity;
	private TextView mTvChooseDate;

	private LoadingDialog mLoadingDialog;

	LinearLayout lyCity, lyAge;
	TextView tvCity, tvAge;
	ImageView ivNan, ivNv;
	CircleImageView ivHead;
	private NativeUser nativeuser;

	private String mPro = "";
	private String mCounty = "";
	private String mCity = "";
	/**
	 * Age sent to the server; it stays 1 until a birth date is confirmed in the date dialog.
	 */
	private int age = 1;
	/**
	 * Replaced in initView by the bean from the intent, so this first instance is only used before
	 * onCreate.
	 */
	UserBean user = new UserBean();

	/**
	 * Created as an activity field, so it handles messages on the main thread. The loading dialog
	 * is dismissed for every message: what 1 carries the NativeUser, what 2 carries an error text
	 * to toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dissLoadingDialog();
			switch (msg.what) {
			case 1:
				// Kept in the field because the upload and login callbacks read nativeUser later;
				// it is null before this message arrives.
				nativeUser = (NativeUser) msg.obj;

				// The database write runs on its own thread and nobody waits for it, so the upload
				// and login go on in parallel with it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						new NativeUserDao(RegisterTwoAct.this)
								.saveNativeUser(nativeUser);
					}
				}).start();

				// The user id must be stored before sendAvater, which reads it back from
				// HXPreferenceUtils for the "userid" form field.
				HXPreferenceUtils.getInstance().setUserId(
						nativeUser.getUserid());
				HXPreferenceUtils.getInstance().setNativeUserNumber(
						nativeUser.getUsernumber());
				// path is non-null here because register refuses to send until a cropped picture
				// has set it.
				sendAvater(path);

				break;
			case 2: {
				showToast(msg.obj.toString());
				break;
			}
			default:
				break;
			}
		}
	};

	NativeUser nativeUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_register_two);
		initTitleView("个人信息");
		initView();
	}

	private void initView() {
		// The caller must supply a UserBean under "bean"; the setters below dereference it
		// straight away.
		user = (UserBean) getIntent().getSerializableExtra("bean");
		etNickname = (EditText) findViewById(R.id.et_nickname);

		lyCity = (LinearLayout) findViewById(R.id.ly_city);
		lyAge = (LinearLayout) findViewById(R.id.ly_age);

		tvCity = (TextView) findViewById(R.id.tv_city);
		tvAge = (TextView) findViewById(R.id.tv_age);

		ivNan = (ImageView) findViewById(R.id.iv_nan);
		ivNv = (ImageView) findViewById(R.id.iv_nv);
		ivHead = (CircleImageView) findViewById(R.id.iv_head);

		btn = (Button) findViewById(R.id.btn);

		lyCity.setOnClickListener(this);
		lyAge.setOnClickListener(this);
		ivNan.setOnClickListener(this);
		ivNv.setOnClickListener(this);
		ivHead.setOnClickListener(this);

		btn.setOnClickListener(this);

		// Defaults fill city, province and district, so the city check in register passes without
		// opening the city dialog; confirming that dialog overwrites all three.
		tvCity.setText("无锡市");
		user.setCity("无锡市");
		user.setPro("江苏省");
		user.setCountry("崇安区");

		// The file name is the external storage root plus the current millis, for example
		// "<root>/1234.jpg". With no mounted storage getSDPath gives "", so the path becomes
		// "/1234.jpg".
		avatarPath = getSDPath() + "/" + System.currentTimeMillis() + ".jpg";
		// Same path as avatarPath; the crop step reads this file and writes its output back into
		// it.
		file = new File(avatarPath);
	}

	/**
	 * Returns the external storage root as text when its state is MEDIA_MOUNTED, otherwise an
	 * empty string.
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		if (sdDir == null) {
			return "";
		} else {
			return sdDir.toString();
		}
	}

	/**
	 * Checks run in order and only the first failing one shows a toast. The age is the int field
	 * as text, for example 25 gives "25".
	 */
	public void register() {
		String name = etNickname.getText().toString().trim();
		String age = this.age + "";
		if (path == null) {
			Toast.makeText(this, "请选择头像！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入昵称！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(age)) {
			Toast.makeText(this, "请输入年龄！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(user.getCity())) {
			Toast.makeText(this, "请选择城市！", Toast.LENGTH_SHORT).show();
		} else {
			user.setNickName(name);
			user.setAge(age);
			// The handler dismisses this dialog whatever message the register call sends back.
			showLoadingDialog(true);
			HttpUtils.getInstance().register(this, handler, user);
		}

	}

	/**
	 * Logs in to the chat server with the user number and password. Its error paths post their
	 * toasts through runOnUiThread, and failure keeps the user on this screen.
	 */
	private void loginEMChatManager(final String currentUsername,
			final String currentPassword, final String userName) {
		EMChatManager.getInstance().login(currentUsername, currentPassword,
				new EMCallBack() {
					@Override
					public void onSuccess() {
						dissLoadingDialog();
						MyLoveApplication.getInstance().setUserName(
								currentUsername);
						MyLoveApplication.getInstance().setPassword(
								currentPassword);
						// Saves the mail of the registered user and the password in MyPreference,
						// next to the in-memory copy in MyLoveApplication.
						MyPreference.getInstance(getApplicationContext())
								.setEmail(nativeUser.getMail());
						MyPreference.getInstance(getApplicationContext())
								.setPwd(currentPassword);
						// If loading groups, conversations or contacts throws, the app logs out of
						// the chat session and returns, so MainActivity is never opened.
						try {
							// ** manually load all local groups and
							// conversations
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance()
									.loadAllConversations();
							// 处理好友和群组
							initializeContacts();
						} catch (Exception e) {
							e.printStackTrace();
							// 取好友或者群聊失败，不让进入主页面
							runOnUiThread(new Runnable() {
								public void run() {
									((MyLoveHXSDKHelper) HXSDKHelper
											.getInstance()).logout(true, null);
									Toast.makeText(
											getApplicationContext(),
											R.string.login_failure_failed,
											Toast.LENGTH_LONG).show();
								}
							});
							return;
						}
						// The nickname is pushed only after a full login, with the server's user
						// name for this account.
						EMChatManager.getInstance()
								.updateCurrentUserNick(userName);
						// 进入主页面
						Intent intent = new Intent(RegisterTwoAct.this,
								MainActivity.class);
						startActivity(intent);
						// finish removes this screen, so Back from the main screen does not return
						// to registration.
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
	 * Builds a contact map with one entry, keyed "item_new_friends", whose nick is the
	 * application-and-notify string. It stores that map in the helper's memory and writes the same
	 * list to the database through UserDao.
	 */
	private void initializeContacts() {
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
		UserDao dao = new UserDao(RegisterTwoAct.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	private void showDialog() {
		DateDialog dialog = new DateDialog(this, R.style.commonDialog,
				new DateDialog.OnConfirmListener() {
					@Override
					public void confirm(int which, String str) {
						// Only the year before the first "-" is used; month and day are ignored.
						// For example, birth year 1990 in a current year thirty years later gives
						// age 30.
						int year = Integer.valueOf(str.split("-")[0]);
						Calendar calendar = Calendar.getInstance();
						age = calendar.get(Calendar.YEAR) - year;
						tvAge.setText(age + "");
					}
				});

		dialog.setTitle("选择生日");
		dialog.show();

		// The dialog opens on a fixed default date, split into year, month and day and applied
		// after show.
		String date = "1990-01-01";
		String dateStr[] = date.split("-");

		int year = Integer.valueOf(dateStr[0]);
		int month = Integer.valueOf(dateStr[1]);
		int day = Integer.valueOf(dateStr[2]);

		dialog.setDefaultDate(year, month, day);

	}

	/**
	 * Confirming writes province, city and county both to the fields and to the bean. The label
	 * then shows all three separated by spaces, where the initial label shows only the city.
	 */
	private void showCityDialog() {
		CityDialog cityDialog = new CityDialog(RegisterTwoAct.this,
				R.style.commonDialog, new CityDialog.OnConfirmListener() {
					@Override
					public void confirm(String pro, String city, String county) {
						mPro = pro;
						mCounty = county;
						mCity = city;
						tvCity.setText(pro + " " + city + " " + county);
						user.setPro(mPro);
						user.setCountry(mCounty);
						user.setCity(mCity);
					}
				});
		cityDialog.show();
	}

	/**
	 * One listener serves the views of this screen and the three buttons of the picture-source
	 * dialog that chooseThumbnail creates. iv_nan sets sex "1" and iv_nv sets "0", and each swaps
	 * both icons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_choose_date:
			showDialog();
			break;
		case R.id.btn:
			register();
			break;
		case R.id.takePictureWithCamera:
			// The camera writes straight into the avatarPath file, which onActivityResult then
			// crops.
			MediaUtil.takeImageFromCameraToFile(this, TAKE_IMAGE_FROM_CAMERA,
					new File(avatarPath));
			mChoosePictureSourceDialog.dismiss();
			break;
		case R.id.choosePictureFromAlbum:
			MediaUtil.takeImageFromAlbum(this, TAKE_IMAGE_FROM_ALBUM);
			mChoosePictureSourceDialog.dismiss();
			break;
		case R.id.choosePictureCancel:
			mChoosePictureSourceDialog.cancel();
			break;
		case R.id.iv_head:
			chooseThumbnail();
			break;
		case R.id.ly_age:
			showDialog();
			break;
		case R.id.ly_city:
			showCityDialog();
			break;
		case R.id.iv_nan:
			user.setSex("1");
			ivNan.setImageResource(R.drawable.nan1);
			ivNv.setImageResource(R.drawable.nv);
			break;
		case R.id.iv_nv:
			user.setSex("0");
			ivNan.setImageResource(R.drawable.nan);
			ivNv.setImageResource(R.drawable.nv1);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds a new dialog on each tap, full width, wrap-content height and pinned to the bottom.
	 * Its window attributes are applied after show and its buttons route back to onClick.
	 */
	public void chooseThumbnail() {

		mChoosePictureSourceDialog = new Dialog(this,
				R.style.choosePictureSourceDialogStyle);
		Window win = mChoosePictureSourceDialog.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		mChoosePictureSourceDialog.show();

		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;

		win.setAttributes(params);

		mChoosePictureSourceDialog.setCancelable(true);
		mChoosePictureSourceDialog
				.setContentView(R.layout.layout_choose_picture_source_dialog);

		mChoosePictureSourceDialog.findViewById(R.id.takePictureWithCamera)
				.setOnClickListener(this);
		mChoosePictureSourceDialog.findViewById(R.id.choosePictureFromAlbum)
				.setOnClickListener(this);
		mChoosePictureSourceDialog.findViewById(R.id.choosePictureCancel)
				.setOnClickListener(this);

		mChoosePictureSourceDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Request codes that onActivityResult uses to tell the camera, album and crop results apart.
	 */
	private static final int TAKE_IMAGE_FROM_CAMERA = 4388;
	private static final int INIT_DATA = 4389;
	private static final int CROP_IMAGE = 4390;
	private static final int TAKE_IMAGE_FROM_ALBUM = 4387;

	private File file;
	private Dialog mChoosePictureSourceDialog;
	private String avatarPath;

	/**
	 * Results other than RESULT_OK are ignored. An album pick is copied, resized if needed, into
	 * avatarPath before cropping. A camera shot is already in that file. Only a finished crop sets
	 * path, which unblocks register.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (resultCode == RESULT_OK) {
			if (requestCode == TAKE_IMAGE_FROM_ALBUM) {

				if (result != null) {
					Uri selectedImage = result.getData();
					if (selectedImage != null) {
						if (MediaUtil.saveUriToFileAndResizeIfNeeded(
								getContentResolver(), selectedImage, avatarPath)) {
							cropImageUri();
						}
					}
				}
			} else if (requestCode == TAKE_IMAGE_FROM_CAMERA) {

				// The camera already wrote the picture into the crop input file, so cropping
				// starts directly.
				cropImageUri();
			} else if (requestCode == CROP_IMAGE) {
				ivHead.setImageBitmap(BitmapFactory.decodeFile(file
						.getAbsolutePath()));
				path = file.getAbsolutePath();

			}
		}
	}

	/**
	 * Asks the system crop activity for a square 90x90 JPEG. Both input and EXTRA_OUTPUT are the
	 * same file, and with return-data false the result is read from that file instead of the
	 * intent.
	 */
	private void cropImageUri() {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 90);
		intent.putExtra("outputY", 90);
		intent.putExtra("scale", true);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(file));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CROP_IMAGE);
	}

	/**
	 * Posts the user id and the image stream as a multipart form. A "res" of "0" only shows a
	 * toast and does not log in. Any other value logs in, saves the returned "msg" as the avatar
	 * path in the database, and gives the profile manager that path under the server base.
	 */
	private void sendAvater(String path) {
		showLoadingDialog(true);
		AsyncHttpClient client = MyLoveApplication.getInstance()
				.getHttpClient();
		RequestParams params = new RequestParams();
		try {

			params.put("userid", HXPreferenceUtils.getInstance().getUserId());
			// Opening the stream throws FileNotFoundException when the file is gone, which is
			// handled below.
			params.put("img", new FileInputStream(new File(path)), "jpg");
			client.post("http://www.app-server.example/ajax/updatemyavatar.ashx",
					params, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								final JSONObject response) {
							try {
								String res = response.getString("res");
								if ("0".equals(res)) {
									Toast.makeText(getApplicationContext(),
											"上传失败!", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(),
											"头像上传成功!", Toast.LENGTH_SHORT).show();
									loginEMChatManager(
											nativeUser.getUsernumber(),
											user.getPwd(),
											nativeUser.getUsername());
									new Thread(new Runnable() {
										public void run() {
											try {
												new NativeUserDao(
														getApplicationContext())
														.updateAvater(
																response.getString("msg"),
																HXPreferenceUtils
																		.getInstance()
																		.getUserId());
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}).start();
									((MyLoveHXSDKHelper) HXSDKHelper
											.getInstance())
											.getUserProfileManager()
											.uploadUserAvatar(
													"http://www.app-server.example/ajax/"
															+ response
																	.getString("msg"));
								}
							} catch (JSONException e) {
								Toast.makeText(getApplicationContext(),
										"服务器数据异常", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							} finally {
								// The finally block dismisses the dialog even when the response
								// lacks "res" or "msg".
								dissLoadingDialog();
							}
							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							// A failed request only dismisses the dialog; there is no toast and no
							// login.
							dissLoadingDialog();
						}

					});
		} catch (FileNotFoundException e1) {
			// Without an image file the upload is skipped, but the chat login still runs.
			Toast.makeText(getApplicationContext(), "上传失败!", Toast.LENGTH_SHORT).show();
			loginEMChatManager(nativeUser.getUsernumber(), user.getPwd(), nativeUser.getUsername());
		}
	}

	/**
	 * Shows a server-relative avatar path under the same base URL as the upload. It uses the
	 * default avatar while loading, for an empty URI and on failure, with memory and disk caching
	 * and a 20 corner radius.
	 */
	private void setAvater(String avaterPath) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
		ImageLoader.getInstance().displayImage(
				"http://www.app-server.example/ajax/" + avaterPath, ivHead, options);

	}

	/**
	 * Stays null until a crop result sets it; register checks it first.
	 */
	String path = null;

}
