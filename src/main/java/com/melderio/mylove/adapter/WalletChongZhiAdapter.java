/*
 * Lists recharge options: each ChongZhi row shows its money followed by 元 and its coin followed by
 * 密约币, so money 10 and coin 100 show "10元" and "100密约币". Views are looked up on every bind because
 * no holder is kept, and recycled rows are simply overwritten.
 */
package com.melderio.mylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melderio.mylove.R;
import com.melderio.mylove.bean.ChongZhi;

import java.util.List;

/**
 * 充值套餐列表：金额和可得的密约币
 */
public class WalletChongZhiAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ChongZhi> list;

	public WalletChongZhiAdapter(Context context, List<ChongZhi> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_wallet_chongzhi, parent, false);
		}
		// The list is held by reference, so positions index the caller's list directly.
		ChongZhi bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_money)).setText(bean.money + "元");
		((TextView) convertView.findViewById(R.id.tv_yuyuebi)).setText(bean.coin + "密约币");
		return convertView;
	}
}
