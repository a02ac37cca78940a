package com.melderio.mylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melderio.mylove.R;
import com.melderio.mylove.ui.wallet.WalletFragment;

/**
 * 主页面：附近、钱包两个标签
 * 
 */
public class MainActivity extends BaseActivity {
	// 账号在别处登录
	public boolean isConflict = false;
	// 账号被移除
	private boolean isCurrentAccountRemoved = false;
	private Fragment[] fragments;
	private int currentTabIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			isConflict = savedInstanceState.getBoolean("isConflict", false);
			isCurrentAccountRemoved = savedInstanceState.getBoolean("account_removed", false);
		}
		setContentView(R.layout.activity_main);
		fragments = new Fragment[] { new NearbyFragment(), new WalletFragment() };
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragments[0]).commit();
	}

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	/**
	 * 切换标签
	 * 
	 * @param view
	 */
	public void onTabClicked(View view) {
		int index = view.getId() == R.id.btn_wallet ? 1 : 0;
		if (index != currentTabIndex) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index]);
			}
			trx.show(fragments[index]).commit();
			currentTabIndex = index;
		}
	}

	/**
	 * 新的朋友
	 * 
	 * @param view
	 */
	public void newFriends(View view) {
		startActivity(new Intent(this, NewFriendsMsgActivity.class));
	}
}
