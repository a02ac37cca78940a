/*
 * Collects a phone number, an account and a name for a promotion-agent application, checks them
 * locally, and submits them through HttpUtils.wallet_daili with this activity's handler as the
 * reply target. The submit listener set up in initView validates in a fixed order and shows the
 * loading dialog and sends the request only once every check passes. handleMessage then dismisses
 * the dialog and reacts to result codes 0, 1 and 2, finishing the screen on 1. A separate onClick
 * sends settings rows to other screens with a ModifyType constant as an extra.
 */
package com.melderio.mylove.ui.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.BaseActivity;
import com.melderio.mylove.activity.ModifyQQAndPhoneActivity;
import com.melderio.mylove.activity.ResetPasswordActivity;
import com.melderio.mylove.bean.ShouZhi;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.db.bean.NativeUser;
import com.melderio.mylove.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DaiLiActivity extends BaseActivity implements View.OnClickListener{

	List<ShouZhi> list = new ArrayList<ShouZhi>();
	private NativeUser nativeuser;
	ListView lv;
	EditText etPhone,etAccount,etName;
	Button btn;
	private final static int INIT_DATA = 0x1234;
	private TextView mTvSafeLevel;

	/**
	 * The field is initialised while the activity is constructed on the main thread, so this
	 * no-argument Handler binds to the main Looper and handleMessage may touch views and call
	 * finish.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		@SuppressLint("NewApi") 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, including codes with no case such as INIT_DATA, dismisses the loading
			// dialog first, pairing with showLoadingDialog in the submit branch.
			dissLoadingDialog();
			switch(msg.what){
			case 0:
				showToast("请求服务器失败，请稍后重试");
				break;
			case 1:
				showToast("申请成功！");
				finish();
				break;
			case 2:
				// Code 2 needs a non-null obj; its toString becomes the toast text.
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
		setContentView(R.layout.activity_wallet_daili);
		initTitleView("申请推广代理");
		initView();
	}
	private void initView() {
		etPhone = (EditText) findViewById(R.id.et_phone);
		etAccount = (EditText) findViewById(R.id.et_account);
		etName = (EditText) findViewById(R.id.et_name);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String account = etAccount.getText().toString();
				String name = etName.getText().toString();
				String phone = etPhone.getText().toString();
				// Checks run in order and stop at the first failure, so only one toast appears; an
				// empty phone together with an empty name reports only the phone.
				if(phone.isEmpty()){
					showToast("请输入手机号码");
				}else if(!isMobileNO(phone)){
					Toast.makeText(DaiLiActivity.this,  "手机输入格式有误请重新输入！", Toast.LENGTH_SHORT).show();
				}else if(account.isEmpty()){
					showToast("请输入支付宝账号");
				}else if(name.isEmpty()){
					showToast("请输入姓名");
				}else if(!ChineseNameTest(name)){
					showToast("只能输入2到4个汉字");
				}else{
					// Reached only when all five checks pass; the dialog stays up until
					// handleMessage receives a reply.
					showLoadingDialog(true);
					HttpUtils.getInstance().wallet_daili(handler, HXPreferenceUtils.getInstance().getUserId(), phone, account, name);
				}
			}
		});
	}
	
	 /**
	  * String.matches needs the whole string to match, so only 2 to 4 characters between U+4E00
	  * and U+9FA5 pass: three such characters pass, while one, five, or three followed by a space
	  * fail.
	  */
	 boolean ChineseNameTest(String name) {  
	        String name_regex = "[\u4e00-\u9fa5]{2,4}";
	        return name.matches(name_regex);  
	    }  

	public boolean isMobileNO(String mobiles){  
		  // Requires exactly 11 digits: 13, 17 or 18 followed by any digit, or 15 followed by a
		  // digit other than 4, then 8 more digits. For example 13812345678 passes, while
		  // 15412345678 and the 10-digit 1381234567 fail.
		  Pattern p = Pattern.compile("^((17[0-9])|(13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");  
		  Matcher m = p.matcher(mobiles);
		  return m.matches();  
		}  
	
	/**
	 * Reads the local user record on a new thread so the database access stays off the UI thread,
	 * then posts INIT_DATA to handler; that message is the signal that nativeuser has been set.
	 */
	private void getData(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				nativeuser = new NativeUserDao(DaiLiActivity.this).getNativeUser(HXPreferenceUtils.getInstance().getUserId());
				Message msg = new Message();
				msg.what = INIT_DATA;
				handler.sendMessage(msg);
			}
		}).start();
	}
	@Override
	public void onClick(View v) {
		// Each case builds its own Intent; the two ModifyQQAndPhoneActivity cases differ only in
		// the ModifyType extra.
		switch (v.getId()) {
              case R.id.rl_reset_password:
                   startActivity(new Intent(this, ResetPasswordActivity.class));
                   break;
 		      case R.id.rl_reset_qq_number:
 			        Intent intent = new Intent(this, ModifyQQAndPhoneActivity.class);
		            // An enum is Serializable, so the receiver must read it back with
		            // getSerializableExtra as DaiLiActivity.ModifyType, a different type from the
		            // same-named enum in ShouZhiActiivity.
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
	    /**
	     * Each constant bundles a display label, title and hint string resources, a request URL
	     * and a parameter name, qq or tel.
	     */
	    qq("qq", R.string.user_modify_qq_number, R.string.user_input_qq_number, "http://www.dating-app.example/ajax/updateqq.ashx","qq"), phone("手机", R.string.user_modify_phone_number,R.string.user_input_phone_number, "http://www.dating-app.example/ajax/updatetel.ashx","tel");

	    /**
	     * These fields are public and not final, so assigning one changes it for every user of
	     * that constant.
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
