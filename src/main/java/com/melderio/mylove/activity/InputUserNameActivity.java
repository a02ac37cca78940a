/*
 * Collects a username for registration, checks with the server that it is free, then opens the
 * registration screen with it. The next-step button starts dimmed and unclickable, and the text
 * watcher enables it as soon as the field holds any character. A click trims the text and sends it
 * as a GET query. A "res" of "0" means the name is taken and a toast asks for another; any other
 * value starts RegisterOneAct with the name in the "username" extra.
 */
package com.melderio.mylove.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melderio.mylove.MyLoveApplication;
import com.melderio.mylove.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户名输入界面
 * 
 */
public class InputUserNameActivity extends BaseActivity implements View.OnClickListener
{
    private EditText mEtUserName;
    private Button mBtNextStep;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_username);
        initTitleView(R.string.register_input_username_hint);
        initView();
        // Must come after initView, because canClick uses mBtNextStep, which is assigned there;
        // the button starts disabled since the field is empty.
        canClick(false);
    }

    private void initView()
    {
        mEtUserName = (EditText) findViewById(R.id.et_input_username);
        mEtUserName.addTextChangedListener(textWatcher);
        mBtNextStep = (Button) findViewById(R.id.bt_next_step);
        mBtNextStep.setOnClickListener(this);
    }

    /**
     * 判断用户名是否已经存在
     * 
     * @param username
     */
    private void requestIsHasUserName(final String username)
    {
        // The dialog is dismissed in both callbacks, so the screen is blocked only while the
        // availability check is in flight.
        showLoadingDialog(true);
        AsyncHttpClient httpClient = MyLoveApplication.getInstance().getHttpClient();
        RequestParams params = new RequestParams();
        params.put("username", username);
        httpClient.get("http://www.app-server.example/ajax/pdusername.ashx", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        dissLoadingDialog();
                        try
                        {
                            String res = response.getString("res");
                            // Only "0" blocks the name; any other value, for example "1", goes on
                            // to registration. A response without "res" throws and shows the
                            // generic error toast instead.
                            if ("0".equals(res))
                            {
                                Toast.makeText(InputUserNameActivity.this, "用户名已经存在，请重新输入!",
                                        Toast.LENGTH_SHORT).show();
                            } else
                            {
                                intentRegister(username);
                            }
                        } catch (JSONException e)
                        {
                            Toast.makeText(InputUserNameActivity.this, "服务器数据异常",
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable)
                    {
                        // On failure the dialog closes without any message, leaving the user on
                        // this screen to press the button again.
                        dissLoadingDialog();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
    }

    /**
     * 跳转到 注册界面
     * 
     * @param username
     */
    private void intentRegister(String username)
    {
        // This activity is not finished, so returning from registration brings the user back here
        // with the typed name still in the field.
        Intent intent = new Intent(InputUserNameActivity.this, RegisterOneAct.class);
        intent.putExtra("username", username);
        startActivity(intent);
    }

    /**
     * View.setAlpha needs API level 11, hence the suppressed lint check; the alpha of 1.0 or 0.5
     * mirrors the clickable state so the user sees whether the button works.
     */
    @SuppressLint("NewApi")
    private void canClick(boolean isClickable)
    {
        if (isClickable)
        {
            mBtNextStep.setAlpha(1.0f);
            mBtNextStep.setClickable(true);
        } else
        {
            mBtNextStep.setAlpha(0.5f);
            mBtNextStep.setClickable(false);
        }
    }

    /**
     * Re-evaluated on every edit: typing "a" gives length 1 and enables the button, while deleting
     * it again gives length 0 and disables it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {
            if (s.length() > 0)
            {
                canClick(true);
            } else
            {
                canClick(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.bt_next_step:
        {
            // Trimmed so that leading and trailing spaces are not sent to the availability check
            // or passed on to registration.
            String username = mEtUserName.getText().toString().trim();
            requestIsHasUserName(username);
        }
        default:
            break;
        }
    }
}
