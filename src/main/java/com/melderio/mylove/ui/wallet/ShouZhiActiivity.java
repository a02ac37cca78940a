/*
 * Shows the user's income and expense records in a list. initView opens a loading dialog and at
 * once requests the records through HttpUtils.wallet_shouzhi, passing this activity's handler.
 * handleMessage dismisses the dialog and, on code 1, fills the ListView through
 * WalletShouZhiAdapter or reports that there are no records. The onClick method and the nested
 * ModifyType enum match those in DaiLiActivity and send settings rows to the password and QQ or
 * phone editing screens.
 */
package com.melderio.mylove.ui.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.BaseActivity;
import com.melderio.mylove.activity.ModifyQQAndPhoneActivity;
import com.melderio.mylove.activity.ResetPasswordActivity;
import com.melderio.mylove.adapter.WalletShouZhiAdapter;
import com.melderio.mylove.bean.ShouZhi;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.db.bean.NativeUser;
import com.melderio.mylove.utils.HttpUtils;

import java.util.List;

public class ShouZhiActiivity extends BaseActivity implements View.OnClickListener{

	List<ShouZhi> list;
	private NativeUser nativeuser;
	ListView lv;
	private final static int INIT_DATA = 0x1234;
	private TextView mTvSafeLevel;

	/**
	 * Created on the main thread, so replies are handled on the UI thread where lv can be changed.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		@SuppressLint("NewApi") 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dissLoadingDialog();
			switch(msg.what){
			case 0:
				showToast("请求服务器失败，请稍后重试");
				break;
			case 1:
				// The cast is unchecked: obj must be a non-null List of ShouZhi, and it replaces
				// the list field on each reply.
				list = (List<ShouZhi>) msg.obj;
				// An empty list leaves the ListView without an adapter and shows a toast instead.
				if(list.size()>0){
					// The adapter gets the application context rather than the activity.
					lv.setAdapter(new WalletShouZhiAdapter(getApplicationContext(),list));
				}else {
					showToast("暂无任何记录");
				}
				break;
			case 2:
				showToast(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_shouzhi);
		initTitleView("收支明细");
		initView();
	}
	private void initView() {
		// lv is bound before the request, so it is set by the time the handler processes a reply.
		lv = (ListView) findViewById(R.id.lv);
		showLoadingDialog(true);
		HttpUtils.getInstance().wallet_shouzhi(handler, HXPreferenceUtils.getInstance().getUserId());
	}
	
	/**
	 * Reads the local user on a worker thread and posts INIT_DATA when nativeuser is set; that
	 * code has no case in handleMessage, which only dismisses the dialog.
	 */
	private void getData(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				nativeuser = new NativeUserDao(ShouZhiActiivity.this).getNativeUser(HXPreferenceUtils.getInstance().getUserId());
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
                   startActivity(new Intent(this, ResetPasswordActivity.class));
                   break;
 		      case R.id.rl_reset_qq_number:
 			        Intent intent = new Intent(this, ModifyQQAndPhoneActivity.class);
		            // Passes ShouZhiActiivity.ModifyType, a type distinct from
		            // DaiLiActivity.ModifyType despite identical constants, so the receiver's cast
		            // must match this one.
		            intent.putExtra("modify_type", ModifyType.qq);
 		            startActivity(intent);
 		            break;
 		      case R.id.rl_reset_phone_number:
	             	Intent intentphone = new Intent(this, ModifyQQAndPhoneActivity.class);
	                intentphone.putExtra("modify_type", ModifyType.phone);
	 		        startActivity(intentphone);
	 		        break;
		}
	}
	
	/**
	 * 修改信息的类型
	 *
	 */
	public enum ModifyType {
	    qq("qq", R.string.user_modify_qq_number, R.string.user_input_qq_number, "http://www.dating-app.example/ajax/updateqq.ashx","qq"), phone("手机", R.string.user_modify_phone_number,R.string.user_input_phone_number, "http://www.dating-app.example/ajax/updatetel.ashx","tel");

	    /**
	     * Public, non-final fields, so a write to one is seen by every user of that constant.
	     */
	    public String name;
	    public int titleId;
	    public int hintId;
	    public String requestUrl;
	    public String parameterName;

	    ModifyType(String name, int titleId, int hintId, String requestUrl,String parameterName) {
	        this.name = name;
	        this.titleId = titleId;
	        this.hintId = hintId;
	        this.requestUrl = requestUrl;
	        this.parameterName = parameterName;
	    }
	}
}
