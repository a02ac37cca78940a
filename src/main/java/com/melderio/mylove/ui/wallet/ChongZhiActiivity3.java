/*
 * Recharge screen: the user types an amount, which a text watcher echoes below the field as a
 * count of 预约币, and the WeChat row answers with a "not yet open" toast. A background lookup of the
 * stored local user posts INIT_DATA to the main-thread handler, which sets the safety-level label
 * from whether that user has a phone number. Clicks routed through onClick open the password-reset
 * screen or the QQ/phone editing screen, passing a ModifyType constant as the "modify_type" extra
 * to say which field to edit.
 */
package com.melderio.mylove.ui.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melderio.applib.utils.HXPreferenceUtils;
import com.melderio.mylove.R;
import com.melderio.mylove.activity.BaseActivity;
import com.melderio.mylove.activity.ModifyQQAndPhoneActivity;
import com.melderio.mylove.activity.ResetPasswordActivity;
import com.melderio.mylove.bean.ShouZhi;
import com.melderio.mylove.db.NativeUserDao;
import com.melderio.mylove.db.bean.NativeUser;

import java.util.ArrayList;
import java.util.List;

public class ChongZhiActiivity3 extends BaseActivity implements View.OnClickListener {

    /**
     * Message code posted by getData and matched in the handler; any other code falls to the
     * default branch and is ignored.
     */
    private final static int INIT_DATA = 0x1234;

    /**
     * Written by the getData worker thread and read by the handler after the message arrives; null
     * means no stored user was found.
     */
    private NativeUser nativeuser;

    private TextView mTvSafeLevel;


    /**
     * 微信充值
     */
    RelativeLayout rlWx;
    /**
     * 支付宝充值
     */
    RelativeLayout rlZhifubao;
    EditText etMoney;
    TextView tvYuyuebi;
    ListView lv;
    List<ShouZhi> list = new ArrayList<ShouZhi>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @SuppressLint("NewApi")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case INIT_DATA:

                    // A missing user, a null phone or an empty phone all count as low safety; only
                    // a non-empty phone gives high.
                    if (nativeuser == null || nativeuser.getTel() == null || "".equals(nativeuser.getTel())) {

                        mTvSafeLevel.setText("安全等级：低");
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_securitycenter_high);

                        mTvSafeLevel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
                    } else {

                        mTvSafeLevel.setText("安全等级：高");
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
        setContentView(R.layout.activity_wallet_congzhi);
        initTitleView("充值");
        initView();
    }


    private void initView() {

        etMoney = (EditText) findViewById(R.id.et_money);
        tvYuyuebi = (TextView) findViewById(R.id.tv_yuyuebi);
        rlWx = (RelativeLayout) findViewById(R.id.rl_wx);
        rlZhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);

        // Every edit to the amount field refreshes the 预约币 label through EditChangedListener.
        etMoney.addTextChangedListener(new EditChangedListener());


        rlWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToast("暂未开通");
            }
        });

        rlZhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //支付宝充值
            }
        });


    }

    /**
     * DAO access runs off the main thread; its result reaches the UI only through the INIT_DATA
     * message, never by touching views here.
     */
    private void getData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Looks up the local user by the id kept in HXPreferenceUtils; the field is
                // assigned before the message is sent, so the handler reads the new value.
                nativeuser = new NativeUserDao(ChongZhiActiivity3.this)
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
        // Each listed id starts one activity; any other id is ignored.
        switch (v.getId()) {

            case R.id.rl_reset_password:

                startActivity(new Intent(this, ResetPasswordActivity.class));

                break;
            case R.id.rl_reset_qq_number:

                Intent intent = new Intent(this, ModifyQQAndPhoneActivity.class);
                // ModifyType is an enum and hence Serializable, so the whole constant, with its
                // string ids, URL and parameter name, travels in the extra.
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
         * Each constant bundles what the edit screen needs: a display name, title and hint string
         * ids, the request URL and the name of the parameter that carries the new value ("qq" or
         * "tel").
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


    //editext监听器区
    class EditChangedListener implements TextWatcher {

        private CharSequence temp;//监听前的文本
        private int editStart;//光标开始位置
        private int editEnd;//光标结束位置
        private final int charMaxNum = 10;

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Reads the whole field rather than s, so the label reflects the full current text,
            // not just the changed span.
            String money = etMoney.getText().toString();
            // Clearing the field returns early, so the label keeps the last amount it showed.
            if (money.isEmpty()) {
                return;
            } else {
                // The text is parsed as a double and printed back, so typing 12 shows (12.0预约币)
                // and 1.5 shows (1.5预约币).
                tvYuyuebi.setText("(" + Double.parseDouble(money) + "预约币)");
            }

        }

        public void afterTextChanged(Editable s) {

        }
    }
}
