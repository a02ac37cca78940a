/*
 * First recharge screen: shows the stored 预约币 balance, asks HttpUtils for the recharge list and
 * displays it. initView shows a loading dialog and hands the handler to wallet_chongzhilist; the
 * handler closes the dialog on every message, then treats what 0 as a request failure, 1 as a list
 * of ChongZhi items to show and 2 as a server message to toast. Tapping an item opens
 * ChongZhiActiivity3 with that item as the "bean" extra, and onRestart refreshes the balance label
 * when the user comes back. The onClick routing and ModifyType repeat the account-setting
 * shortcuts of ChongZhiActiivity3.
 */
package com.melderio.mylove.ui.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.BaseActivity;
import com.melderio.mylove.activity.ModifyQQAndPhoneActivity;
import com.melderio.mylove.activity.ResetPasswordActivity;
import com.melderio.mylove.adapter.WalletChongZhiAdapter;
import com.melderio.mylove.bean.ChongZhi;
import com.melderio.mylove.db.MyPreference;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.db.bean.NativeUser;
import com.melderio.mylove.utils.HttpUtils;

import java.util.List;

public class ChongZhiOneAct extends BaseActivity implements View.OnClickListener{

    /**
     * Posted only by getData; the handler has no case for it, so such a message just closes the
     * loading dialog.
     */
    private final static int INIT_DATA = 0x1234;

    private NativeUser nativeuser;

    private TextView mTvSafeLevel;
    
    TextView tvYue;
    ListView lv;
    
    /**
     * Replaced by each what-1 message; the item click listener reads it at tap time, so positions
     * index the list most recently shown.
     */
    List<ChongZhi> list;
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
    	
        @SuppressLint("NewApi")  
        public void handleMessage(android.os.Message msg) {

        	
            super.handleMessage(msg);
            // Dismissed before the switch so that every reply, whatever its code, ends the loading
            // state begun in initView.
            dissLoadingDialog();
                switch (msg.what) {
				case 0: {
					// 请求服务器失败
					showToast("请求服务器失败，请稍后重试");
					break;
				}
				case 1: {
					
					// Unchecked cast: the handler relies on the sender placing a List<ChongZhi> in
					// obj for code 1.
					list = (List<ChongZhi>) msg.obj;
					// An empty list leaves the view without an adapter and tells the user there
					// are no records.
					if (list.size() > 0) {
						lv.setAdapter(new WalletChongZhiAdapter(getApplicationContext(), list));
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent i = new Intent(getApplicationContext(), ChongZhiActiivity3.class);
								// position indexes list directly, which lines up with the adapter
								// because both were built from the same list.
								i.putExtra("bean", list.get(position));
								startActivity(i);
							}
						});
					}else{
						showToast("暂无任何记录");
					}
					
					break;
				}
				case 2: {
					// 展示服务器返回的信息
					showToast(msg.obj.toString());
					break;
				}
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_zhongzhi_one);
        initTitleView("充值");
        initView();
    }


    private void initView() {
    	
    	tvYue = (TextView) findViewById(R.id.tv_yue);
    	// The balance comes from MyPreference rather than the network, so it appears at once while
    	// the list loads.
    	tvYue.setText(MyPreference.getInstance(this).getYuyueMoney()+"币");

        lv = (ListView) findViewById(R.id.lv);
        
        // The dialog must be up before the request starts, since the handler dismisses it when the
        // reply arrives.
        showLoadingDialog(true);
		HttpUtils.getInstance().wallet_chongzhilist(handler);
        
    }
   
    @Override
    protected void onRestart() {
    	// Re-reads the stored balance each time the user returns to this screen, since another
    	// screen may have changed it.
    	tvYue.setText(MyPreference.getInstance(this).getYuyueMoney()+"币");
    	super.onRestart();
    }

    /**
     * Same background user lookup as in ChongZhiActiivity3; its INIT_DATA message lands in this
     * handler's default branch.
     */
    private void getData(){
        new Thread(new Runnable() {

            @Override
            public void run() {
                nativeuser = new NativeUserDao(ChongZhiOneAct.this)
                        .getNativeUser(HXPreferenceUtils.getInstance()
                                .getUserId());

                Message msg = new Message();
                msg.what = INIT_DATA;
                handler.sendMessage(msg);

            }
        }).start();
    }


    @Override
    public void onClick(View v) {
        // Routes by view id exactly as in ChongZhiActiivity3; ids not listed do nothing.
        switch (v.getId()) {

            case R.id.rl_reset_password:

                startActivity(new Intent(this, ResetPasswordActivity.class));

                break;
            case R.id.rl_reset_qq_number:

                Intent intent = new Intent(this, ModifyQQAndPhoneActivity.class);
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


    //qq、手机修改的分量
    public enum ModifyType {
        /**
         * Same constants as ChongZhiActiivity3.ModifyType, but a distinct type, so values from one
         * cannot stand in for the other.
         */
        qq("qq", R.string.user_modify_qq_number, R.string.user_input_qq_number, "http://www.dating.example/ajax/updateqq.ashx", "qq"),
        phone("手机", R.string.user_modify_phone_number, R.string.user_input_phone_number, "http://www.dating.example/ajax/updatetel.ashx", "tel");

        public String name;

        public int titleId;

        public int hintId;

        public String requestUrl;

        public String parameterName;

        private ModifyType(String name, int titleId, int hintId, String url, String parameter) {

            this.name = name;

            this.titleId = titleId;

            this.hintId = hintId;

            this.requestUrl = url;

            this.parameterName = parameter;
        }
    }
    
}
