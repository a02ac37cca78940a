/*
 * Shows full-screen images in a ViewPager. Each path in the intent's "image_urls", appended to
 * MyLoveContact.SERVICE_URL, becomes one page, and "image_index" chooses the page shown first.
 * Every page is a new ImageView filled by the image loader and removed when the pager destroys it.
 */
package com.melderio.mylove.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melderio.mylove.R;
import com.melderio.mylove.contact.MyLoveContact;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看大图，左右滑动切换
 * 
 */
public class ImagePagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		final String[] urls = getIntent().getStringArrayExtra("image_urls");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The "image_urls" extra must be present; a missing array makes this throw
				// NullPointerException.
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImagePagerActivity.this);
				ImageLoader.getInstance().displayImage(MyLoveContact.SERVICE_URL + urls[position], imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// This runs after setAdapter so the pager has pages to move to; the default of 0 selects
		// the first image.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}
}
