/*
 * Home screen with two tabs, nearby (index 0) and wallet (index 1), switched by hiding and showing
 * fragments in one container. Each fragment's tag equals its index, so after recreation the
 * fragments the FragmentManager restored are reused rather than added twice. Only tab 0 is added
 * at once; tab 1 is added on the first switch. onSaveInstanceState saves the current index and
 * onCreate restores it.
 */
package com.melderio.mylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
		FragmentManager fm = getSupportFragmentManager();
		// 重建时沿用FragmentManager恢复的页面，并只显示之前的标签
		fragments = new Fragment[] { fm.findFragmentByTag("0"), fm.findFragmentByTag("1") };
		if (fragments[0] == null) {
			fragments[0] = new NearbyFragment();
			fm.beginTransaction().add(R.id.fragment_container, fragments[0], "0").commit();
		}
		if (fragments[1] == null) {
			fragments[1] = new WalletFragment();
		}
		if (savedInstanceState != null) {
			currentTabIndex = savedInstanceState.getInt("currentTabIndex", 0);
			// Hides the tab that is not selected: with index 1 saved, 1 - 1 = 0, so the nearby
			// fragment is hidden.
			fm.beginTransaction().hide(fragments[1 - currentTabIndex]).commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentTabIndex", currentTabIndex);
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
		// Any view other than btn_wallet selects tab 0.
		int index = view.getId() == R.id.btn_wallet ? 1 : 0;
		if (index != currentTabIndex) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			// Adding a fragment that is already added throws IllegalStateException, so it is added
			// only when first shown, tagged with its index for lookup after recreation.
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index], String.valueOf(index));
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
