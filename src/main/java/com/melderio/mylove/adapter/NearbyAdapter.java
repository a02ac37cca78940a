/*
 * Binds a list of NearbyInfo records to list rows. getCount, getItem and getView all read the list
 * given to the constructor, and getView reuses row views through a ViewHolder kept in each row's
 * tag. Each row loads its avatar from the server through the Universal Image Loader singleton,
 * colours the age badge by the sex code, and turns the last-login timestamp into a relative phrase
 * through getLoginDateStr. The constructor stores the list reference without copying it, so later
 * changes to it appear only after the adapter is notified.
 */
package com.melderio.mylove.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melderio.mylove.R;
import com.melderio.mylove.bean.NearbyInfo;
import com.melderio.mylove.contact.MyLoveContact;
import com.melderio.mylove.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NearbyAdapter extends BaseAdapter {
	/**
	 * Used only to show the toast when a login time cannot be parsed.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * May be null, in which case getCount reports no rows.
	 */
	private ArrayList<NearbyInfo> nearbyInfoList;
	public NearbyAdapter(Context context, ArrayList<NearbyInfo> nearbyInfoList) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.nearbyInfoList = nearbyInfoList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, which keeps getItem and getView from being called on it.
		return nearbyInfoList == null ? 0 : nearbyInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Has no bounds or null check, so it relies on callers asking only for positions below
		// getCount.
		return nearbyInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is also the id, so an id is not tied to a user and shifts whenever the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view is reused only if its tag is a ViewHolder. Otherwise a new row is
		// inflated, with parent given for layout params but not attached.
		if(convertView == null || !(convertView.getTag() instanceof ViewHolder)){
			convertView = inflater.inflate(R.layout.item_nearby, parent, false);
			holder = new ViewHolder();
			holder.mUserAvatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_user_avatar);
			holder.mUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.mUserAge = (TextView) convertView.findViewById(R.id.tv_user_age);
			holder.mUserLoginTime = (TextView) convertView.findViewById(R.id.tv_user_login_time);
			holder.mUserSignature = (TextView) convertView.findViewById(R.id.tv_user_signature);
			holder.mUserAgeBackground = (LinearLayout) convertView.findViewById(R.id.rl_user_age);
			convertView.setTag(holder);
		}
		
		// Read back from the tag in both branches, so new and recycled rows go through the same
		// binding steps.
		holder = (ViewHolder) convertView.getTag();
		NearbyInfo nearbyInfo = nearbyInfoList.get(position);
		// Rebuilt on every call. Loading, an empty URI and a failed load all show the default
		// avatar. Bitmaps are drawn with corners rounded by 20 pixels and are cached in memory and
		// on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		  .showImageOnLoading(R.drawable.default_avatar)
		  .showImageForEmptyUri(R.drawable.default_avatar)
		  .showImageOnFail(R.drawable.default_avatar)
		  .cacheInMemory(true)
		  .cacheOnDisk(true)
		  .displayer(new RoundedBitmapDisplayer(20))
		  .build();
		// The stored avatar value is a path appended to SERVICE_URL, not a full URL.
		ImageLoader.getInstance().displayImage(MyLoveContact.SERVICE_URL + nearbyInfo.useravatar, holder.mUserAvatar, options);
		holder.mUserName.setText(nearbyInfo.username);
		// Sex codes "1" and "0" pick the two badge drawables. Any other value, including null,
		// clears the background with 0, so a recycled row does not keep the previous user's
		// colour.
		if("1".equals(nearbyInfo.usersex)){
			holder.mUserAgeBackground.setBackgroundResource(R.drawable.nearby_age_backgroud_male);
		}else if("0".equals(nearbyInfo.usersex)){
			holder.mUserAgeBackground.setBackgroundResource(R.drawable.neary_age_backgroud_woman);
		}else{
			holder.mUserAgeBackground.setBackgroundResource(0);
		}
		holder.mUserAge.setText(nearbyInfo.userage);
		holder.mUserSignature.setText(nearbyInfo.usermarkl);
		// An unparseable time gives an empty label and a toast, once for each row bound.
		holder.mUserLoginTime.setText(getLoginDateStr(nearbyInfo.userlogintime));
		return convertView;
	}
	/**
	 * 计算登录时间
	 * @return
	 */
	@SuppressLint("SimpleDateFormat") 
	private String getLoginDateStr(String loginDate){
		// Expects "yyyy-MM-dd HH:mm:ss" read in the device's default time zone, with a new
		// formatter made on each call.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Stays empty when parsing fails, and the row then shows that empty text.
		String s = "";
		try {
			Date d1 = new Date();
			Date d2 = df.parse(loginDate);
			// Counts whole minutes elapsed, truncated by integer division.
			long Minute = (d1.getTime() - d2.getTime()) / (60 * 1000);
			// Picks the unit by truncated division, with 30-day months and 12-month years. Zero or
			// negative minutes (a future time) give "刚刚". 90 minutes gives 90/60 = 1 hour. 1500
			// minutes gives 25 hours, which fails the under-24 test, so 25/24 = 1 day. 400 days
			// give 400/30 = 13 months, so 13/12 = 1 year.
			s = Minute <= 0 ? "刚刚" 
					: (0 < Minute && Minute < 60) ? Minute + "分钟前"
							: (Minute / 60 >= 1 && Minute / 60 < 24) ? (Minute / 60) + "小时前"
									: (Minute / 60 / 24 >= 1 && Minute / 60 / 24 < 30) ? (Minute / 60 / 24) + "天前"
											: (Minute / 60 / 24 / 30 >= 1 && Minute / 60 / 24 / 30 < 12) ? (Minute / 60 / 24 / 30) + "月前" : (Minute / 60 / 24 / 30 / 12) + "年前";
		} catch (Exception e) {
			// Catches any failure, including a null timestamp, and shows a short toast through the
			// adapter's context.
			Toast.makeText(context, "服务端数据异常！", Toast.LENGTH_SHORT).show();
		}
		return s ;
	}
	/**
	 * Holds the row's child views so findViewById runs only when a row is inflated.
	 */
	public static class ViewHolder{
		public RoundAngleImageView mUserAvatar;
		public TextView mUserName;
		public TextView mUserAge;
		public TextView mUserLoginTime;
		public TextView mUserSignature;
		public LinearLayout mUserAgeBackground;
	}
}
