/*
 * Gives subclasses a loading dialog shown only when the network is available, short toasts, and
 * title setting for layouts that contain tv_title_text. initTitleView looks the title view up in
 * the current layout, so it must run after setContentView.
 */
package com.melderio.mylove.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melderio.mylove.R;
import com.melderio.mylove.ui.wallet.WalletFragment;
import com.melderio.mylove.view.LoadingDialog;

/**
 * 页面基类：加载框、提示、标题栏
 */
public class BaseActivity extends FragmentActivity {
	private LoadingDialog mLoadingDialog;

	/**
	 * Without a network only the error toast appears, and mLoadingDialog keeps any earlier dialog.
	 * Each shown dialog replaces the reference, so dissLoadingDialog dismisses only the latest
	 * one.
	 */
	public void showLoadingDialog(boolean clickCancel) {
		if (WalletFragment.isNetworkAvailable(this)) {
			mLoadingDialog = new LoadingDialog(this, getString(R.string.msg_loading), clickCancel);
			mLoadingDialog.show();
		} else {
			Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	}

	public void dissLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void initTitleView(String title) {
		((TextView) findViewById(R.id.tv_title_text)).setText(title);
	}

	public void initTitleView(int titleId) {
		((TextView) findViewById(R.id.tv_title_text)).setText(titleId);
	}

	/**
	 * 标题栏返回
	 */
	public void back(View v) {
		finish();
	}
}
