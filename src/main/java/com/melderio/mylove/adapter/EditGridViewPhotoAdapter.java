/*
 * Feeds the profile-editing photo grid: one cell per PhotoBean, plus a last cell for adding a
 * photo. Photo cells load SERVICE_URL plus the bean's img through the image loader, with the
 * default avatar as the loading, empty and error image. The add cell shows the system add icon.
 * The list is held by reference, so the caller's changes appear after notifyDataSetChanged.
 */
package com.melderio.mylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melderio.mylove.R;
import com.melderio.mylove.activity.EditUserInfoActivity.PhotoBean;
import com.melderio.mylove.contact.MyLoveContact;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 编辑资料页的照片墙，最后一格为添加照片
 * 
 */
public class EditGridViewPhotoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<PhotoBean> photos;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public EditGridViewPhotoAdapter(Context context, ArrayList<PhotoBean> photos) {
		this.inflater = LayoutInflater.from(context);
		this.photos = photos;
	}

	@Override
	public int getCount() {
		// The extra cell is the add button: three photos give four cells, with positions 0–2 as
		// photos and 3 as the add cell.
		return photos.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the add cell.
		return position < photos.size() ? photos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_edit_grid_photo, parent, false);
		}
		// 删除图标长按时才显示
		convertView.findViewById(R.id.delete).setVisibility(View.GONE);
		ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
		if (position < photos.size()) {
			ImageLoader.getInstance().displayImage(MyLoveContact.SERVICE_URL + photos.get(position).img,
					ivPhoto, options);
		} else {
			// 添加照片
			ImageLoader.getInstance().cancelDisplayTask(ivPhoto);
			ivPhoto.setImageResource(android.R.drawable.ic_input_add);
		}
		return convertView;
	}
}
