/*
 * Feeds the profile photo grid. Each path in the array, appended to MyLoveContact.SERVICE_URL, is
 * loaded into one cell, with the default avatar as the loading, empty and error image, cached in
 * memory and on disk.
 */
package com.melderio.mylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melderio.mylove.R;
import com.melderio.mylove.contact.MyLoveContact;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用户资料页的照片墙
 * 
 */
public class GridViewPhotoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] paths;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public GridViewPhotoAdapter(Context context, String[] paths) {
		this.inflater = LayoutInflater.from(context);
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return paths.length;
	}

	@Override
	public Object getItem(int position) {
		return paths[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_photo, parent, false);
		}
		// The inflated item_grid_photo root is cast straight to ImageView, so that layout's root
		// must be an ImageView or this throws ClassCastException. Recycled cells are reused as
		// they are, and displayImage points them at the new URL.
		ImageLoader.getInstance().displayImage(MyLoveContact.SERVICE_URL + paths[position],
				(ImageView) convertView, options);
		return convertView;
	}
}
