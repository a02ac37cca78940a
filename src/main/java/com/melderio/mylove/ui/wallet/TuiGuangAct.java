/*
 * Promotion QR screen: on creation it asks the server for the user's QR code, and the handler
 * parses the reply into a link (url) and an image address (path), shows the image and enables
 * long-press. Long-press opens a bottom dialog; its camera row loads path on a worker thread,
 * scales the bitmap and posts it back. The handler then writes it as a JPEG to external storage,
 * asks the media scanner to index it and closes the screen. fuzhi copies url to the clipboard.
 * Saving depends on path, so it only works after the reply has been handled.
 */
package com.melderio.mylove.ui.wallet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.BaseActivity;
import com.melderio.mylove.activity.ResetPasswordActivity;
import com.melderio.mylove.bean.ShouZhi;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.db.bean.NativeUser;
import com.melderio.mylove.utils.HttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiGuangAct extends BaseActivity implements OnClickListener {

	ListView lv;
	List<ShouZhi> list = new ArrayList<ShouZhi>();
	private static final int INIT_DATA = 0x1234;
	private TextView mTvSafeLevel;
	private NativeUser nativeuser;
	ImageView iv;
	/**
	 * Shareable link from the reply's "res" field; null until the first reply, and unchanged if
	 * the reply fails to parse.
	 */
	String url;
	/**
	 * Full image URL built from the reply's "msg" field; getHeadBitmap loads from it.
	 */
	String path;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Code 1 carries the JSON reply for the QR image, code 6 carries the scaled bitmap to
		// save, and code 7 tells that the image could not be loaded. All close the loading dialog.
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dissLoadingDialog();
				JSONObject jObject = null;
				try {
					// A reply that is not valid JSON leaves jObject null, and the case stops
					// before touching the image; optString gives "" for a missing key, so a
					// missing "msg" still yields the bare site URL.
					jObject = new JSONObject(msg.obj.toString());
					url = jObject.optString("res");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jObject == null) {
					break;
				}
				path = "http://www.lovesite.example/" + jObject.optString("msg");
				ImageLoader.getInstance().displayImage(
						"http://www.lovesite.example/" + jObject.optString("msg"), iv);
				// Returning false leaves the long-press unconsumed; each long-press builds a new
				// dialog.
				iv.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						chooseThumbnail();
						return false;
					}
				});
				break;
			case 6:
				dissLoadingDialog();
				try {
					// saveFile runs here on the main thread; its IOException becomes the failure
					// toast instead of propagating.
					saveFile((Bitmap) msg.obj, "tuiguang.jpg");
				} catch (IOException e) {
					showToast("保存失败！");
				}
				break;
			case 7:
				dissLoadingDialog();
				showToast("保存失败！");
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_tuiguang2);
		initTitleView("推广二维码");
		initView();
	}

	private void initView() {
		iv = (ImageView) findViewById(R.id.iv);

		showLoadingDialog(true);
		// The loading dialog opened above is closed when the handler gets the code 1 reply.
		HttpUtils.getInstance().wallet_getQrcode(handler,
				HXPreferenceUtils.getInstance().getNativeUserNumber());

	}

	/**
	 * Copies whatever url holds at that moment, so the result depends on whether the reply has
	 * arrived.
	 */
	public void fuzhi(View view) {
		ClipboardManager copy = (ClipboardManager) this
				.getSystemService(Context.CLIPBOARD_SERVICE);
		copy.setText(url);
		Toast.makeText(TuiGuangAct.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("unused")
	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NativeUserDao daoNative = new NativeUserDao(TuiGuangAct.this);
				nativeuser = daoNative
						.getNativeUser(HXPreferenceUtils.getInstance()
								.getUserId());
				Message message = new Message();
				message.what = INIT_DATA;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Evaluated once when the class loads: the external storage root if it is mounted, otherwise a
	 * fixed fallback path.
	 */
	private static final String SAVE_PIC_PATH = Environment
			.getExternalStorageState().equalsIgnoreCase(
					Environment.MEDIA_MOUNTED) ? Environment
			.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
	/**
	 * Ends in a slash so a bare file name can be appended directly.
	 */
	private static final String SAVE_REAL_PATH = SAVE_PIC_PATH
			+ "/myLove/savePic/";

	/**
	 * Creates the folder and file as needed, writes the bitmap as JPEG at quality 80, then
	 * broadcasts a scan request so the gallery lists it. The scan URI names tuiguang.jpg, the name
	 * the handler passes. The activity closes after the success toast.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File folder = new File(SAVE_REAL_PATH);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File myCaptureFile = new File(SAVE_REAL_PATH, fileName);
		if (!myCaptureFile.exists()) {
			myCaptureFile.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();

		// 更新图库
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(SAVE_REAL_PATH + "tuiguang.jpg"));
		intent.setData(uri);
		sendBroadcast(intent);
		showToast("保存成功！");
		finish();
	}

	private void getHeadBitmap() {
		new Thread() {
			public void run() {
				// loadImageSync blocks, which is why this runs on its own thread; results go back
				// through the handler so that saving happens on the main thread.
				Bitmap bmp = ImageLoader.getInstance().loadImageSync(path,
						getDisplayImageOptionsHeadImg(0));
				// A failed load sends message 7.
				if (null != bmp) {
					// Scaled to exactly 150 × 150 with filtering, so a non-square source is
					// stretched; a 300 × 200 image still becomes 150 × 150.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150,
							true);
					Message message = new Message();
					message.obj = thumbBmp;
					message.what = 6;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(7);
				}
				super.run();
			};
		}.start();
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Dialog rows reach this listener only after chooseThumbnail has set
		// mChoosePictureSourceDialog. The camera row dismisses the dialog, shows the loading
		// dialog and starts the load that ends in message 6 or 7.
		switch (v.getId()) {
		case R.id.rl_reset_password:
			startActivity(new Intent(TuiGuangAct.this,
					ResetPasswordActivity.class));
			break;
		case R.id.takePictureWithCamera:
			mChoosePictureSourceDialog.dismiss();
			showLoadingDialog(true);
			getHeadBitmap();
			break;
		case R.id.choosePictureCancel:
			mChoosePictureSourceDialog.cancel();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	public DisplayImageOptions getDisplayImageOptionsHeadImg(float density) {
		// Re-allows network downloads on the shared ImageLoader instance, which affects every
		// later load; the options cache in memory and on disk and subsample by powers of two.
		ImageLoader.getInstance().denyNetworkDownloads(false);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.delayBeforeLoading(0).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		return options;
	}

	/**
	 * Set by chooseThumbnail and read by onClick; it holds the most recently built dialog.
	 */
	private Dialog mChoosePictureSourceDialog;

	/**
	 * The dialog is shown before its layout params are applied, then stretched to full width at
	 * the bottom of the screen; the activity itself handles clicks on all three rows.
	 */
	public void chooseThumbnail() {
		mChoosePictureSourceDialog = new Dialog(TuiGuangAct.this,
				R.style.choosePictureSourceDialogStyle);
		WindowManager.LayoutParams params = mChoosePictureSourceDialog
				.getWindow().getAttributes();
		mChoosePictureSourceDialog.show();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;

		mChoosePictureSourceDialog.getWindow().setAttributes(params);
		mChoosePictureSourceDialog.setCancelable(true); // 设置是否可以被取消
		mChoosePictureSourceDialog
				.setContentView(R.layout.layout_choose_picture_source_dialog2);
		mChoosePictureSourceDialog.findViewById(R.id.takePictureWithCamera)
				.setOnClickListener(this);
		mChoosePictureSourceDialog.findViewById(R.id.choosePictureFromAlbum)
				.setOnClickListener(this);
		mChoosePictureSourceDialog.findViewById(R.id.choosePictureCancel)
				.setOnClickListener(this);
		mChoosePictureSourceDialog.setCanceledOnTouchOutside(true); // 设置是否可以被取消
	}

}
