/*
 * Shows the earning plan text. onCreate shows a loading dialog and requests the plan, using the
 * intent's type extra. Any reply hides the dialog; what 1 puts the text into the view, while 0 and
 * 2 show a toast instead.
 */
package com.melderio.mylove.ui.wallet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.melderio.mylove.R;
import com.melderio.mylove.activity.BaseActivity;
import com.melderio.mylove.utils.HttpUtils;

/**
 * 网赚计划，type 为 1 时是男士计划，为 0 时是女士计划
 */
public class WangZhuanJiHuaAct extends BaseActivity {

	TextView tvContent;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dissLoadingDialog();
			switch (msg.what) {
			case 0:
				showToast("请求服务器失败，请稍后重试");
				break;
			case 1:
				tvContent.setText(msg.obj.toString());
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
		setContentView(R.layout.activity_wangzhuanjihua);
		initTitleView("网赚计划");
		tvContent = (TextView) findViewById(R.id.tv_content);
		showLoadingDialog(true);
		HttpUtils.getInstance().wallet_wangzhuanjihua(handler, getIntent().getStringExtra("type"));
	}
}
