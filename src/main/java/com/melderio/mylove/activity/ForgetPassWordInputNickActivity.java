/*
 * Runs the first step of an email-based password reset. Tapping the send label checks the typed
 * email against a regex, then asks HttpUtils to send a code. The reply arrives at handler, where
 * message 1 stores the returned code in verify and starts a 60-second countdown thread. That
 * thread posts messages 6 and 7 back to the same handler to update the label. The next button
 * compares the typed code with verify on the device and passes the email to
 * ForgetPassWordInputNickActivity2.
 */
package com.melderio.mylove.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melderio.mylove.R;
import com.melderio.mylove.utils.HttpUtils;

public class ForgetPassWordInputNickActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtEmail;//email
    /**
     * Code typed by the user; it is only read when the next button is tapped.
     */
    private EditText etVerify;//验证码
    private Button mBtNextStep;//继续
    TextView tvSend;//发送
    /**
     * Captured when send is tapped, not when next is tapped, so the email forwarded is the one the
     * code went to, even if the field was edited afterwards.
     */
    String email;
    /**
     * Stays null until a message 1 arrives, so tapping next before any send fails the equals check
     * and shows the wrong-code toast.
     */
    String verify;
    /**
     * Watches only the email field, so whether the next button is enabled depends on the email
     * length, not on the code.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() > 0) {
                canClick(true);
            } else {
                canClick(false);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Created with no looper argument, so it binds to the looper of the thread that builds the
     * activity. The countdown thread's messages therefore run on the UI thread, where touching
     * tvSend is allowed.
     */
    private Handler handler = new Handler() {

        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, including the countdown ticks, so each tick also dismisses
            // the loading dialog.
            dissLoadingDialog();
            switch (msg.what) {
                case 0:
                    showToast("请求失败，请重试！");
                    break;

                case 1:
                    // The code comes in msg.obj; a null obj here would make toString throw.
                    verify = msg.obj.toString();
                    showToast("验证码已发送至邮箱，请查收！");
                    updateTime();

                    break;
                case 6:
                    // Shows whatever time holds when the message is handled, which may already
                    // include the decrement that follows the send.
                    tvSend.setText(time + "s");
                    break;
                case 7:
                    tvSend.setEnabled(true);
                    tvSend.setText("重新发送");
                    break;
                case 2:
                    showToast(msg.obj.toString());
                    break;


                default:
                    break;
            }
        }

        ;
    };
    /**
     * Written by the countdown thread and read on the UI thread; volatile makes each decrement
     * visible across the two threads. It is reset to 60 on each send tap.
     */
    volatile int time = 60;
    String sendPhone = "";
    private Thread countThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_nick);
        initTitleView(R.string.forget_password_input_nick_title);
        initView();
        // The email field starts empty, so the button starts dimmed and unclickable.
        canClick(false);
    }

    private void initView() {
        mEtEmail = (EditText) findViewById(R.id.et_input_username);
        etVerify = (EditText) findViewById(R.id.et_verify);
        tvSend = (TextView) findViewById(R.id.tv_send);
        mEtEmail.addTextChangedListener(textWatcher);
        mBtNextStep = (Button) findViewById(R.id.bt_next_step);
        mBtNextStep.setOnClickListener(this);
        tvSend.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    private void canClick(boolean isClickable) {
        if (isClickable) {
            mBtNextStep.setAlpha(1f);
            mBtNextStep.setClickable(true);
        } else {
            mBtNextStep.setAlpha(0.5f);
            mBtNextStep.setClickable(false);
        }
    }

    private boolean checkEmail(String email) {
        String regEx = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        return email.matches(regEx);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next_step:
                String code = etVerify.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!code.equals(verify)) {
                    Toast.makeText(this, "验证码错误，请重新输入！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Intent intent = new Intent(this, ForgetPassWordInputNickActivity2.class);
                    intent.putExtra("email", email);
                    startActivity(intent);
                    // Finishing here means pressing back in step two does not return to this
                    // screen.
                    finish();
                }

                break;
            case R.id.tv_send:
                email = mEtEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(this, getResources().getString(R.string.register_input_email_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkEmail(email)) {
                    Toast.makeText(this, "邮箱格式不正确！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reset before the request so that the thread started by the next message 1 counts
                // down from 60.
                time = 60;
                showLoadingDialog(true);
                // The result arrives asynchronously through handler, which also dismisses the
                // loading dialog.
                HttpUtils.getInstance().my_findpwd_sendverifycode(handler, email);
                break;

            default:
                break;
        }
    }

    private void updateTime() {
        // Disabling the label blocks further send taps, so time cannot be reset while the thread
        // is counting.
        tvSend.setEnabled(false);
        countThread = new Thread() {

            @Override
            public void run() {
                // Sends 60 ticks one second apart. Starting from 60, time reaches exactly 0 after
                // the loop, which is what triggers message 7 below.
                for (int i = 0; i < 60; i++) {
                    handler.sendEmptyMessage(6);
                    time--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt from onDestroy ends the thread without sending message 7.
                        return;
                    }
                }
                if (time == 0) {
                    handler.sendEmptyMessage(7);
                }
                super.run();
            }

        };
        countThread.start();
    }

    @Override
    protected void onDestroy() {
        if (countThread != null) {
            // Stops the thread so it no longer posts to handler after the activity is gone.
            countThread.interrupt();
        }
        super.onDestroy();
    }

}
