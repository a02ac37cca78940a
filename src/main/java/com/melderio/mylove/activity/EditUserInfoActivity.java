/*
 * Screen for editing the signed-in user's profile and photo gallery, backed by a local user record
 * and several JSON endpoints. onCreate starts fetching the photo list, loads the stored user into
 * the form, and wires the listeners. Saving validates the form and posts it. When the server
 * accepts it, the activity fetches the profile again, writes it to the local database on a worker
 * thread and closes. Photos are added from the camera or the album and uploaded one at a time. A
 * long press marks a photo for deletion, and each change updates the shared photos list and then
 * notifies the grid adapter.
 */
package com.melderio.mylove.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.MyLoveApplication;
import com.melderio.mylove.R;
import com.melderio.mylove.adapter.EditGridViewPhotoAdapter;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.db.bean.NativeUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melderio.mylove.utils.MediaUtil;
import com.melderio.mylove.view.CityDialog;
import com.melderio.mylove.view.MyGridView;
import com.easemob.util.PathUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the title bar buttons, the address and figure fields, the
 * per-photo delete icon and the three buttons of the picture-source dialog, all of which onClick
 * routes by view id.
 */
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener{
	private EditText mEdtNick;
	private TextView mTvFigure;
	private TextView mTvQQNumber;
	private TextView mTvPhoneNumber;
	private TextView mTvAddress;
	private EditText mEdtSignature;
	
	/**
	 * Local copy of the user, read in onCreate; it may be null, in which case the form stays empty
	 * and showFigure does nothing.
	 */
	private NativeUser nativeuser;
	/**
	 * Target file handed to the camera in onClick; onActivityResult reads it back to find the
	 * captured image, so it must be set before the camera is launched.
	 */
	private File filePath;
	/**
	 * Request codes passed to MediaUtil and matched again in onActivityResult to tell an album
	 * pick from a camera shot.
	 */
	private final static int TAKE_IMAGE_FROM_ALBUM = 0x111;
	private final static int TAKE_IMAGE_FROM_CAMERA = 0x112;
	private Dialog mChoosePictureSourceDialog;
	/**
	 * Backing list for the grid adapter; it is filled by getPhotoRequest, appended to by sendPhoto
	 * and shrunk by deletedImageRequest, and each of these then calls notifyDataSetChanged.
	 */
	private ArrayList<PhotoBean> photos=new ArrayList<EditUserInfoActivity.PhotoBean>();
	private EditGridViewPhotoAdapter gridViewAdapter;
	/**
	 * Photo chosen by the last long press; deletedImageRequest deletes this entry and sends
	 * nothing while it is null.
	 */
	private PhotoBean photo;
	private Vibrator mVibrator;
	private MyGridView mGvPhoto;
	private TextView mTvSex;
	private EditText mEdtTrueName;
	private EditText mEdtAge;
	private EditText mEdthobbies;
	private EditText mEdtWork;
	/**
	 * Order matters: initView must bind the views before initData fills them, and initData creates
	 * the adapter that the photo-list callback later notifies.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eidt_user_info);
		mVibrator =(Vibrator)getSystemService(Service.VIBRATOR_SERVICE); 
		initTitleBar();
		initView();
		getPhotoRequest();
		NativeUserDao dao=new NativeUserDao(this);
		// The current user id from preferences keys both the local lookup and every request this
		// screen sends.
		nativeuser=dao.getNativeUser(HXPreferenceUtils.getInstance().getUserId());
		initData();
		initListener();
	}
	private void initTitleBar(){
		findViewById(R.id.bt_cancel).setOnClickListener(this);
		findViewById(R.id.bt_save).setOnClickListener(this);
		TextView mTitle=(TextView) findViewById(R.id.tv_title_text);
		mTitle.setText(R.string.edit_user_info_title);
	}
	private void initView() {
		mEdtNick = (EditText) findViewById(R.id.edt_nick_name);
		mEdtTrueName=(EditText) findViewById(R.id.edt_true_name);
		mEdtSignature= (EditText) findViewById(R.id.edt_signature);
		mEdtAge=(EditText) findViewById(R.id.edt_age);
		mEdthobbies=(EditText) findViewById(R.id.edt_hobbies);
		mEdtWork=(EditText) findViewById(R.id.edt_work);
		mGvPhoto=(MyGridView) findViewById(R.id.gv_photo);
		mTvQQNumber=(TextView) findViewById(R.id.tv_qq_number);
		mTvPhoneNumber=(TextView) findViewById(R.id.tv_phone_number);
		mTvSex=(TextView) findViewById(R.id.tv_nearby_sex);
		mTvFigure=(TextView) findViewById(R.id.tv_nearby_figure);
		mTvAddress=(TextView) findViewById(R.id.tv_nearby_address);
	}
	/**
	 * Validates the three required fields, builds the update request and, on success, chains into
	 * requestUserInfo, which dismisses the loading dialog and finishes the activity.
	 */
	private void saveUserInfo() {
		String nick=mEdtNick.getText().toString().trim();
		String address=mTvAddress.getText().toString().trim();
		String figure =mTvFigure.getText().toString().trim();
		// Nick, address and figure are checked in that order, and only the first empty one is
		// reported; nothing is sent until all three are present.
		if (TextUtils.isEmpty(nick)) {
			Toast.makeText(EditUserInfoActivity.this, "昵称必填，请输入昵称！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(address)) {
			Toast.makeText(EditUserInfoActivity.this, "地址必填，请输入地址！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(figure)) {
			Toast.makeText(EditUserInfoActivity.this, "身材必填，请选择身材！", Toast.LENGTH_SHORT).show();
			return;
		}
		AsyncHttpClient httpClient = MyLoveApplication.getInstance().getHttpClient();
		RequestParams params = new RequestParams();
		params.put("userid",HXPreferenceUtils.getInstance().getUserId());
		params.put("username", nick);
		params.put("truename", mEdtTrueName.getText().toString().trim());
		params.put("age", mEdtAge.getText().toString().trim());
		// Only the exact label that initData shows for "1" maps back to "1"; any other text,
		// including an empty label, is sent as "0".
		params.put("sex", "男".equals(mTvSex.getText().toString().trim())?"1":"0");
		params.put("figure", figure);
		params.put("hobby", mEdthobbies.getText().toString().trim());
		params.put("professional",mEdtWork.getText().toString().trim());
		params.put("mark", mEdtSignature.getText().toString().trim());
		params.put("professional", mEdtWork.getText().toString().trim());
		// The address text is the "province city county" string built by initData or the city
		// dialog. For example, "A B C" gives pro=A, city=B, county=C, while a single word "A"
		// gives pro=A with empty city and county.
		String[] addressList=address.split(" ");
		params.put("pro", addressList[0]);
		params.put("city", addressList.length>1?addressList[1]:"");
		params.put("county", addressList.length>2?addressList[2]:"");
		httpClient.post("http://www.lovesite.example/ajax/updatedata.ashx", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					String res=response.getString("res");
					// Only res equal to "1" counts as success; any other value shows the server's
					// msg text and dismisses the loading dialog.
					if("1".equals(res)){
						Toast.makeText(EditUserInfoActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
						requestUserInfo();
					}else {
						dissLoadingDialog();
						Toast.makeText(EditUserInfoActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(EditUserInfoActivity.this, "服务器数据异常", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					dissLoadingDialog();
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				dissLoadingDialog();
			}
		});
	}
	/**
	 * Fetches the full profile after a successful update so the local record matches the server,
	 * and closes the screen once the fresh record is parsed.
	 */
	private void requestUserInfo() {
		AsyncHttpClient httpClient = MyLoveApplication.getInstance().getHttpClient();
		RequestParams params = new RequestParams();
		params.put("userid",HXPreferenceUtils.getInstance().getUserId());
		httpClient.post("http://www.lovesite.example/ajax/getmydata.ashx", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					String res=response.getString("res");
					Gson gson=new Gson();
					if("1".equals(res)){
						// Gson maps the whole response object onto NativeUser, so the profile
						// fields are expected at the top level next to res.
						final NativeUser nativeUser=gson.fromJson(response.toString(), NativeUser.class);
						if(nativeUser!=null){
							// The database write runs on a separate thread so the callback does
							// not block the UI, and the activity finishes without waiting for it
							// to complete.
							new Thread(new Runnable() {
								public void run() {
									NativeUserDao dao=new NativeUserDao(EditUserInfoActivity.this);
									dao.saveNativeUser(nativeUser);
								}
							}).start();
							finish();
						}else {
							Toast.makeText(EditUserInfoActivity.this, "服务端数据异常！", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(EditUserInfoActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(EditUserInfoActivity.this, "服务器数据异常", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}finally{
					// Runs on every success path, including a JSON error, so the loading dialog is
					// always cleared once the response is handled.
					dissLoadingDialog();
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				dissLoadingDialog();
			}
		});
	}
	private void initListener() {
		mTvAddress.setOnClickListener(this);
		mTvFigure.setOnClickListener(this);
		// Long press reveals the delete icon on a single photo tile and records which photo a
		// later delete would remove.
		mGvPhoto.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent,View convertView, int position, long id) {
				// Positions at or past photos.size() are not photos, so a long press there does
				// nothing but is still reported as consumed.
				if(position < photos.size()){
					ImageView ivDeleted = (ImageView) convertView.findViewById(R.id.delete);
					ivDeleted.setOnClickListener(EditUserInfoActivity.this);
					// Hides a delete icon that is already showing before this one is shown.
					checkDeletedIconIsDisplay();
					ivDeleted.setVisibility(View.VISIBLE);
					mVibrator.vibrate(50);
					// The delete icon's click goes to onClick, which opens the confirmation
					// dialog, and that dialog deletes this stored photo.
					photo=photos.get(position);
				}
				return true;
			}
		});
	}
	/**
	 * Touching the screen outside the grid dismisses a delete icon that is showing.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		checkDeletedIconIsDisplay();
		return super.onTouchEvent(event);
	}
	/**
	 * Scans the grid's child views and hides the first visible delete icon it finds. It returns
	 * false when it hid one and true when none was showing, and it skips positions with no
	 * attached child view.
	 */
	private boolean checkDeletedIconIsDisplay(){
		for (int i = 0; i < gridViewAdapter.getCount(); i++) {
			View view = mGvPhoto.getChildAt(i);
			if(view!=null){
				ImageView iv_deleted_item = (ImageView) view.findViewById(R.id.delete);
				if(iv_deleted_item.getVisibility() == View.VISIBLE){
					iv_deleted_item.setVisibility(View.GONE);
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Creates the adapter over the shared photos list before the local user is checked, so the
	 * grid works even when no stored user exists.
	 */
	private void initData() {
		gridViewAdapter=new EditGridViewPhotoAdapter(this,photos);
		mGvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				checkDeletedIconIsDisplay();
				// A tap at or beyond the last photo opens the picture-source dialog; taps on
				// existing photos only hide delete icons.
				if(position>=photos.size()){
					chooseThumbnail();
				}
			}
		});
		mGvPhoto.setAdapter(gridViewAdapter);
		// With no stored user the form stays blank, and showFigure will not open either.
		if(nativeuser==null)return;
		mEdtTrueName.setText(nativeuser.getTruename());
		mEdtNick.setText(nativeuser.getUsername());
		mEdtSignature.setText(nativeuser.getMark());
		mEdtAge.setText(nativeuser.getAge());
		mEdtWork.setText(nativeuser.getProfessional());
		// Stored sex codes "1" and "0" become display labels; any other value leaves the label
		// empty, and saveUserInfo would then send "0".
		String sex="";
		if("1".equals(nativeuser.getSex()))sex="男";
		else if("0".equals(nativeuser.getSex()))sex="女";
		mTvSex.setText(sex);
		mTvFigure.setText(nativeuser.getFigure());
		mEdthobbies.setText(nativeuser.getHobby());
		// Joins the three address parts with single spaces so saveUserInfo can split them back
		// into province, city and county.
		mTvAddress.setText(nativeuser.getPro()+" "+nativeuser.getCity()+" "+nativeuser.getCounty());
		mTvQQNumber.setText(nativeuser.getQq());
		mTvPhoneNumber.setText(nativeuser.getTel());
	}
	/**
	 * Every click first hides any visible delete icon, so opening another action also leaves
	 * delete mode.
	 */
	public void onClick(View v) {
		checkDeletedIconIsDisplay();
		switch (v.getId()) {
			case R.id.bt_cancel:
				finish();
				break;
			case R.id.bt_save:
				saveUserInfo();
				break;
			//选择身材
			case R.id.tv_nearby_figure:
				showFigure();
				break;
			//选择地址
			case R.id.tv_nearby_address:
				showCityDialog();
				break;
			//删除照片
			case R.id.delete:
				showDeletedDialog();
				break;
			//拍照
			case R.id.takePictureWithCamera:
				// The file name joins the user id and the current millisecond time, so each
				// capture gets its own file in the image directory.
				filePath  = new File(PathUtil.getInstance().getImagePath(), HXPreferenceUtils.getInstance().getUserId() + System.currentTimeMillis()+ ".jpg");	
				MediaUtil.takeImageFromCameraToFile(this, TAKE_IMAGE_FROM_CAMERA, filePath);
				mChoosePictureSourceDialog.dismiss();
				break;
			//从相册获取
			case R.id.choosePictureFromAlbum:
				MediaUtil.takeImageFromAlbum(this, TAKE_IMAGE_FROM_ALBUM);
				mChoosePictureSourceDialog.dismiss();
				break;
			//取消上传
			case R.id.choosePictureCancel:
				mChoosePictureSourceDialog.cancel();
				break;
		}
	}
	/**
	 * Offers figure choices from the male or female list according to the stored sex code and
	 * writes the chosen label into the figure field.
	 */
	private void showFigure(){
		final String[] woman={"苗条","丰满","高挑","娇小"};
		final String[] man={"精瘦","强壮","高大","偏矮"};
		String[] choose = new String[0];
		// Without a stored user no dialog is shown; with a sex code other than "1" or "0" the
		// dialog opens with the empty array and lists nothing.
		if(nativeuser==null)return;
		if("1".equals(nativeuser.getSex()))choose = man;
		else if("0".equals(nativeuser.getSex()))choose = woman;
		final String[] showchoose = choose;
		// Item 0 is pre-checked, and choosing any item immediately closes the dialog and copies
		// that label.
		new AlertDialog.Builder(this).setTitle("请选择").setSingleChoiceItems(choose, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mTvFigure.setText(showchoose[which]);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	/**
	 * The city dialog returns three parts, and they are joined with spaces in the same format
	 * initData uses.
	 */
	private void showCityDialog() {
		CityDialog cityDialog = new CityDialog(this,R.style.commonDialog,new CityDialog.OnConfirmListener() {
			public void confirm(String state, String city, String county) {
				mTvAddress.setText(state+" "+city+" "+county);
			}
		});
		cityDialog.show();
	}
	private void showDeletedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setMessage("确认删除照片吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					deletedImageRequest();
					dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	/**
	 * Posts the id of the long-pressed photo; on res "1" that same object is removed from the list
	 * and the grid is refreshed.
	 */
	private void deletedImageRequest() {
		AsyncHttpClient httpClient = MyLoveApplication.getInstance().getHttpClient();
		RequestParams params = new RequestParams();
		if(photo!=null){
			params.put("imgid", photo.imgid);
			httpClient.post("http://www.lovesite.example/ajax/delphoto.ashx", params,new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					try {
						String res=response.getString("res");
						if("1".equals(res)){
							// Removes by object reference, so the photo that was long-pressed is
							// the one taken out.
							photos.remove(photo);
							gridViewAdapter.notifyDataSetChanged();
							Toast.makeText(EditUserInfoActivity.this, "删除照片成功！", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(EditUserInfoActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(EditUserInfoActivity.this, "服务器数据异常", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}finally{
						dissLoadingDialog();
					}
					super.onSuccess(statusCode, headers, response);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					dissLoadingDialog();
				}
			});
		}
	}
	/**
	 * Builds a new picture-source dialog on each call and keeps it in a field so onClick can
	 * dismiss it after the camera or album is chosen.
	 */
	public void chooseThumbnail() {
		mChoosePictureSourceDialog = new Dialog(this,R.style.choosePictureSourceDialogStyle);
		final Window window = mChoosePictureSourceDialog.getWindow();
		final WindowManager.LayoutParams params = window.getAttributes();
		// Attributes are read before show but applied after it, which stretches the dialog to full
		// width at the bottom of the screen.
		mChoosePictureSourceDialog.show();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		mChoosePictureSourceDialog.setCancelable(true);
		// The content view is set before the button lookups below, because findViewById on the
		// dialog only finds views once this layout is attached.
		mChoosePictureSourceDialog.setContentView(R.layout.layout_choose_picture_source_dialog);
		mChoosePictureSourceDialog.findViewById(R.id.takePictureWithCamera).setOnClickListener(this);
		mChoosePictureSourceDialog.findViewById(R.id.choosePictureFromAlbum).setOnClickListener(this);
		mChoosePictureSourceDialog.findViewById(R.id.choosePictureCancel).setOnClickListener(this);
		mChoosePictureSourceDialog.setCanceledOnTouchOutside(true);
	}
	/**
	 * Results other than RESULT_OK are ignored. Album picks arrive as a content Uri in the intent,
	 * while camera shots are found through the filePath chosen when the camera was launched.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) { // 结果码不等于取消时候
			switch (requestCode) {
				case TAKE_IMAGE_FROM_ALBUM:
					if (data != null) {
						Uri selectedImage = data.getData();
						if (selectedImage != null) {
							sendPicByUri(selectedImage);
						}
					}
					break;
				case TAKE_IMAGE_FROM_CAMERA:
					// The file may be missing if the camera saved nothing, and in that case no
					// upload starts.
					if (filePath != null && filePath.exists()) {
						sendPhoto(filePath.getAbsolutePath());
					}
					break;
			}
		}
	}
	/**
	 * Loads the user's existing photos into the shared list; it is called in onCreate before the
	 * adapter exists, and its callback relies on initData having created the adapter by then.
	 */
	private void getPhotoRequest(){
		AsyncHttpClient httpClient = MyLoveApplication.getInstance().getHttpClient();
		RequestParams params = new RequestParams();
		params.put("userid", HXPreferenceUtils.getInstance().getUserId());
		httpClient.post("http://www.lovesite.example/ajax/getmyphoto.ashx", params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					String res=response.getString("res");
					PhotoBean photo;
					Gson gson=new Gson();
					// Here only res equal to "0" is a failure; any other value is read as success
					// and the photolist array is parsed.
					if(!"0".equals(res)){
						JSONArray json=response.getJSONArray("photolist");
						for (int i = 0; i < json.length(); i++) {
							// Each array element is re-serialized and parsed by Gson into a
							// PhotoBean, whose img and imgid fields must match the element's keys.
							photo=gson.fromJson(json.get(i).toString(), EditUserInfoActivity.PhotoBean.class);
							photos.add(photo);
						}
						gridViewAdapter.notifyDataSetChanged();
					}else {
						Toast.makeText(EditUserInfoActivity.this, "上传失败!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(EditUserInfoActivity.this, "服务器数据异常", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}finally{
					dissLoadingDialog();
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				dissLoadingDialog();
			}
		});
	}
	/**
	 * Turns a picked Uri into a file path: the media store's DATA column is tried first, and the
	 * Uri's own path is used when the query returns no cursor.
	 */
	private void sendPicByUri(Uri selectedImage) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,null, null, null);
		String cantFindPictures = getResources().getString(R.string.cant_find_pictures);
		if (cursor != null) {
			boolean found = cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// A null path results when the cursor is empty or lacks the DATA column.
			String picturePath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			// A path equal to the literal text "null" is treated the same as a missing one.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this,cantFindPictures, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendPhoto(picturePath);
		} else {
			// The fallback treats the Uri path as a file system path and stops with a toast if no
			// file is there.
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, cantFindPictures, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendPhoto(file.getAbsolutePath());
		}
	}
	/**
	 * Uploads one image file as a multipart stream with the user id and appends the returned photo
	 * to the grid on success.
	 */
	private void sendPhoto(final String url) {
		showLoadingDialog(true);
		AsyncHttpClient httpClient = MyLoveApplication.getInstance().getHttpClient();
		RequestParams params = new RequestParams();
		try {
			params.put("userid", HXPreferenceUtils.getInstance().getUserId());
			// Opening the stream happens here, before the request is sent, so a missing file is
			// caught below and no request is made.
			params.put("img", new FileInputStream(new File(url)),"jpg");
			httpClient.post("http://www.lovesite.example/ajax/addphoto.ashx", params,new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					try {
						String res=response.getString("res");
						PhotoBean photo;
						// Only res "0" is a failure; any other value is taken as success.
						if("0".equals(res)){
							Toast.makeText(EditUserInfoActivity.this, "上传失败!", Toast.LENGTH_SHORT).show();
						}else {
							photo = new PhotoBean();
							// The success response carries the new image reference in msg and its
							// id in ID, and these fill the fields that the photo-list response
							// fills through Gson.
							photo.img=response.getString("msg");
							photo.imgid=response.getString("ID");
							photos.add(photo);
							gridViewAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						Toast.makeText(EditUserInfoActivity.this, "服务器数据异常", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}finally{
						dissLoadingDialog();
					}
					super.onSuccess(statusCode, headers, response);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					dissLoadingDialog();
				}
			});
		} catch (FileNotFoundException e1) {
			dissLoadingDialog();
			Toast.makeText(EditUserInfoActivity.this, "上传失败!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * One gallery entry: img is the image reference shown by the adapter and imgid is the key that
	 * deletedImageRequest sends.
	 */
	public class PhotoBean{
		public String img;
		public String imgid;
	}
}
