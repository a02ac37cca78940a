/*
 * Shows the user's invite code and offers ways to spread it: copying the code to the clipboard,
 * sharing a fixed web page to WeChat chats or Moments, sharing to QQ or Qzone through the Tencent
 * SDK, or opening an SMS composer. onCreate has to run initView and create mTencent and api before
 * any click, because the single onClick dispatches on view id to helpers that use those objects.
 * QQ share results go to BaseUiListener, whose callbacks do nothing. The handler sets a
 * safety-level label from nativeuser when it receives INIT_DATA.
 */
package com.melderio.mylove.ui.wallet;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.BaseActivity;
import com.melderio.mylove.bean.ShouZhi;
import com.melderio.mylove.db.bean.NativeUser;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener{

	List<ShouZhi> list = new ArrayList<ShouZhi>();
	private NativeUser nativeuser;
	ListView lv;
	private final static int INIT_DATA = 0x1234;
	private TextView mTvSafeLevel;
	private IWXAPI api;
	Tencent mTencent;
	RelativeLayout rlWxHaoyou,rlWxPengyouquan,rlQqHaoyou,rlQqKongjian,rlDuanxin;
	private TextView tvMynum,tvFuzhi;

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may update mTvSafeLevel.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		@SuppressLint("NewApi") 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case INIT_DATA:
				// The label text depends on whether the stored phone passes this check; both
				// branches set the same top drawable.
				if(nativeuser != null && nativeuser.getTel()!= null && nativeuser.getTel()!="" ){
					mTvSafeLevel.setText("安全等级：高");
					Drawable drawable = getResources().getDrawable(R.drawable.ic_securitycenter_high);   
					mTvSafeLevel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
				}else{
					mTvSafeLevel.setText("安全等级：低");
					Drawable drawable = getResources().getDrawable(R.drawable.ic_securitycenter_high);   
					mTvSafeLevel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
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
		setContentView(R.layout.activity_wallet_invitefriends);
		initTitleView("邀请好友");
		initView();
		
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		
		// The third argument turns on signature checking; registerApp must come before sendReq for
		// shares to reach the WeChat client.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	private void initView() {
		rlWxHaoyou = (RelativeLayout) findViewById(R.id.rl_wx_haoyou);
		rlWxPengyouquan = (RelativeLayout) findViewById(R.id.rl_wx_pengyouquan);
		rlQqHaoyou = (RelativeLayout) findViewById(R.id.rl_qq_haoyou);
		rlQqKongjian = (RelativeLayout) findViewById(R.id.rl_qq_qzone);
		rlDuanxin = (RelativeLayout) findViewById(R.id.rl_duanxin);
		tvMynum = (TextView) findViewById(R.id.tv_mynum);
		tvFuzhi = (TextView) findViewById(R.id.tv_fuzhi);
		rlWxHaoyou.setOnClickListener(this);
		tvFuzhi.setOnClickListener(this);
		rlWxPengyouquan.setOnClickListener(this);
		rlQqHaoyou.setOnClickListener(this);
		rlQqKongjian.setOnClickListener(this);
		rlDuanxin.setOnClickListener(this);
		// The clipboard action in onClick copies this same number.
		tvMynum.setText("我的邀请码：" + HXPreferenceUtils.getInstance().getNativeUserNumber());
	}
	
	
	
	
	/**
	 * Passed to both QQ share calls; every callback is empty, so success, error and cancel are all
	 * ignored and the screen shows no share result.
	 */
	private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }

        protected void doComplete(JSONObject values) {
        }
	}
	
	@Override
	@SuppressLint("NewApi") 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_fuzhi:
			ClipboardManager copy = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			// Appending an empty string turns the number into a String for the clipboard, whatever
			// type the getter returns.
			copy.setText(HXPreferenceUtils.getInstance().getNativeUserNumber() + "");
			Toast.makeText(InviteFriendsActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_wx_haoyou:
			// The argument becomes the WeChat scene: 0 sends to a chat, and 1 posts to Moments.
			share2weixin(0);
			break;
		case R.id.rl_wx_pengyouquan:
			share2weixin(1);
			break;
		case R.id.rl_qq_haoyou:
			qqonClickShare();
			break;
		case R.id.rl_qq_qzone:
			shareToQzone();
			break;
		case R.id.rl_duanxin:
			doSendSMSTo();
			break;
        }
	}
	
    private void share2weixin(int flag) {
		// Checked first, so a missing client gives a toast instead of a request that cannot be
		// delivered.
		if(!api.isWXAppInstalled()){
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		}else{
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.dating-app.example";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "密约";
			msg.description = "我和我的朋友都在玩密约，快下载！";
			// The launcher icon becomes the share thumbnail.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			msg.setThumbImage(thumb);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id, so a response can be
			// matched to this request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = flag;
	        api.sendReq(req);
		}
	}
	
    public void doSendSMSTo(){
		// A smsto URI with no number opens a messaging app with the body filled in and leaves the
		// recipient for the user to choose.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", "密约");
		startActivity(intent);
    }
    
    private void qqonClickShare() {
		Bundle params = new Bundle();
		// Keys are raw strings rather than SDK constants, so they must match the QQ SDK's names
		// exactly; the image is a remote address that QQ loads itself.
		params.putInt("req_type", 1);
		params.putString("title","密约");// 标题
		params.putString("summary", "我和我的朋友都在玩密约，快下载！");// 摘要
		params.putString("targetUrl", "http://www.dating-app.example");// 内容地址
		params.putString("imageUrl","http://a2.mzstatic.com/us/r30/Purple20/v4/9b/c0/2c/9bc02c1f-f7bf-0f09-2a69-b9adba86aa22/icon175x175.jpeg");// 网络图片地址
		params.putString("appName", "密约");// 分享的应用名称
		mTencent.shareToQQ(InviteFriendsActivity.this, params, new BaseUiListener());
	}
    
    private void shareToQzone() {
    	// Qzone takes imageUrl as a list of strings, unlike the single string used for QQ; this
    	// list holds one icon address.
    	final ArrayList<String> urlList = new ArrayList<String>();
    	urlList.add("http://a2.mzstatic.com/us/r30/Purple20/v4/9b/c0/2c/9bc02c1f-f7bf-0f09-2a69-b9adba86aa22/icon175x175.jpeg");
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "密约");
        params.putString("summary", "我和我的朋友都在玩密约，快下载！");
        params.putString("targetUrl", "http://www.dating-app.example");
        params.putStringArrayList("imageUrl", urlList);
        mTencent.shareToQzone(this, params, new BaseUiListener());
    }
  
}
