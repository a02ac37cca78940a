/*
 * Runs the second step of the email reset. It takes the email extra from the previous step, checks
 * two password entries for length and equality, then asks HttpUtils to change the password. The
 * reply comes back through handler, which closes the screen on success. The next button is enabled
 * only while the first password field has text.
 */
package com.melderio.mylove.activity;

import android.annotation.SuppressLint;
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

public class ForgetPassWordInputNickActivity2 extends BaseActivity implements View.OnClickListener {

    private EditText mEtPwd;//密码
    private EditText mEtPwdAgain;//重复密码
    private Button mBtNextStep;//继续
    TextView tvSend;//发送
    /**
     * Comes from the "email" extra set by ForgetPassWordInputNickActivity; it is passed unchanged
     * to the change request, even if null.
     */
    String email;//邮箱
    String verify;
    /**
     * Attached only to mEtPwd, so the confirm field does not affect whether the button is enabled.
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
     * Handled as 0 for request failure, 1 for success and 2 for a server message carried in
     * msg.obj. Every message first dismisses the loading dialog.
     */
    private Handler handler = new Handler() {

        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dissLoadingDialog();
            switch (msg.what) {
                case 0:
                    showToast("请求失败，请重试！");
                    break;

                case 1:
                    showToast("密码修改成功！");
                    // The previous step already finished itself, so closing here returns to
                    // whatever was below it.
                    finish();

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_nick2);
        initTitleView(R.string.forget_password_input_nick_title);
        initView();
        canClick(false);
    }

    private void initView() {
        email = getIntent().getStringExtra("email");
        // The layout reuses the ids et_input_username and et_verify for the two password fields.
        mEtPwd = (EditText) findViewById(R.id.et_input_username);
        mEtPwdAgain = (EditText) findViewById(R.id.et_verify);
        mEtPwd.addTextChangedListener(textWatcher);
        mBtNextStep = (Button) findViewById(R.id.bt_next_step);
        mBtNextStep.setOnClickListener(this);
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
                // Both entries are trimmed, so surrounding spaces do not count toward the length.
                // For example, "  abc123  " becomes "abc123", length 6, and passes.
                String pwd = mEtPwd.getText().toString().trim();
                String pwdagain = mEtPwdAgain.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(this, getResources().getString(R.string.Password_cannot_be_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The bounds are inclusive: a length of 5 or 13 is rejected, and lengths 6 through
                // 12 pass.
                if (pwd.length() < 6 || pwd.length() > 12) {
                    Toast.makeText(this, "密码长度为6-12位！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(pwdagain)) {
                    Toast.makeText(this, getResources().getString(R.string.Confirm_password_cannot_be_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The confirm entry gets its own empty and length messages, which appear before
                // the mismatch message below.
                if (pwdagain.length() < 6 || pwdagain.length() > 12) {
                    Toast.makeText(this, "重复密码长度为6-12位！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!pwd.equals(pwdagain)) {
                    Toast.makeText(this, getResources().getString(R.string.Two_input_password), Toast.LENGTH_SHORT).show();
                    return;
                }
                showLoadingDialog(true);
                // Sends the trimmed password; success or failure is reported to handler.
                HttpUtils.getInstance().my_findpwd_change(handler, email, pwd);

                break;

            default:
                break;
        }
    }

}
