/*
 * Feeds the new-friends list: each MsgInfo shows an avatar, name, signature and request state.
 * Each row stores a ViewHolder as its view tag when first inflated, so recycled rows skip the
 * findViewById lookups. Avatars load from SERVICE_URL plus friendavatarL with corners rounded to
 * radius 20, and the default avatar is the loading, empty and error image.
 */
package com.melderio.mylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melderio.mylove.R;
import com.melderio.mylove.bean.MsgInfo;
import com.melderio.mylove.contact.MyLoveContact;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 新的朋友列表：头像、昵称、签名和请求状态
 */
public class NewFriendsMsgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MsgInfo> msgs;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(20))
			.build();

	public NewFriendsMsgAdapter(Context context, List<MsgInfo> msgs) {
		this.inflater = LayoutInflater.from(context);
		this.msgs = msgs;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_new_friends_msg, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.mAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.mName = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.mSignature = (TextView) convertView.findViewById(R.id.tv_user_signature);
			holder.mState = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		}
		// This also works for recycled rows, because every inflated row received its holder tag
		// above.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		MsgInfo msg = msgs.get(position);
		ImageLoader.getInstance().displayImage(MyLoveContact.SERVICE_URL + msg.friendavatarL, holder.mAvatar, options);
		holder.mName.setText(msg.friendname);
		holder.mSignature.setText(msg.friendmark);
		// 0 待处理，1 已同意，2 已拒绝
		holder.mState.setText("1".equals(msg.statue) ? "已同意" : "2".equals(msg.statue) ? "已拒绝" : "待处理");
		return convertView;
	}

	public static class ViewHolder {
		public ImageView mAvatar;
		public TextView mName;
		public TextView mSignature;
		public TextView mState;
	}
}
