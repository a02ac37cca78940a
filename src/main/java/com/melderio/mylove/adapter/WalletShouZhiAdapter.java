/*
 * Adapts a list of ShouZhi records for a list view. getCount and getItem read the list the
 * constructor received. getView inflates item_wallet_shouzhi only when no recycled row is passed
 * in, then writes the record's time, type and money strings into the row unchanged.
 */
package com.melderio.mylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melderio.mylove.R;
import com.melderio.mylove.bean.ShouZhi;

import java.util.List;

/**
 * 收支明细列表：时间、事项和金额
 */
public class WalletShouZhiAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list by reference rather than a copy, so changes to it appear once the
	 * adapter is told to refresh.
	 */
	private List<ShouZhi> list;

	public WalletShouZhiAdapter(Context context, List<ShouZhi> list) {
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
		// The row id is the position itself, so it is not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_wallet_shouzhi, parent, false);
		}
		ShouZhi bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(bean.time);
		((TextView) convertView.findViewById(R.id.tv_type)).setText(bean.type);
		((TextView) convertView.findViewById(R.id.tv_money)).setText(bean.money);
		return convertView;
	}
}
