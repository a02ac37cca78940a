/*
 * A ListView with one text row as its header and one as its footer, both added in the constructor.
 * Pull-to-refresh is tracked in dispatchTouchEvent: the pull is measured from the down point,
 * which is moved along while the list is not at its top, and a release past the threshold calls
 * onHeaderTriggerd. Load-more goes through loadMore, fired by a footer click or, with auto loading
 * on, by scrolling to the end. The loading flags block repeated triggers until headerFinished or
 * footerFinished clears them, and a Callback must be set before either trigger can fire.
 */
package com.melderio.mylove.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头部和加载更多底部的ListView，头部和底部各一个，总是加上，show只改变是否显示
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mPadding;
	// 下拉超过这个距离松手就刷新
	private final int mThreshold;
	private Callback mCallback;
	private boolean mIsAutoLoadMore = true;
	private boolean mHeaderLoading;
	private boolean mFooterLoading;
	private float mDownY;
	private int mPull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mPadding = (int) (12 * density);
		mThreshold = (int) (80 * density);
		// mPadding has to be assigned before addRow runs, because addRow pads the rows with it.
		mHeader = addRow(true, "下拉刷新");
		mFooter = addRow(false, "点击加载更多");
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		setOnScrollListener(this);
	}

	// 文字放在一层LinearLayout里，隐藏时这一行高度为0
	private TextView addRow(boolean header, String text) {
		LinearLayout row = new LinearLayout(getContext());
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, mPadding, 0, mPadding);
		tv.setText(text);
		row.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (header) {
			// Added with no data and as not selectable, so header and footer do not behave like
			// list items.
			addHeaderView(row, null, false);
		} else {
			addFooterView(row, null, false);
		}
		return tv;
	}

	public interface Callback {
		void onHeaderTriggerd();

		void onFooterTriggerd();
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public void showHeader(boolean show) {
		mHeader.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showFooter(boolean show) {
		mFooter.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** 为true时滚动到底部自动加载更多，否则点击底部才加载 */
	public void setIsAutoLoadMore(boolean auto) {
		mIsAutoLoadMore = auto;
	}

	/** 刷新结束，enable为true时可以再次下拉刷新 */
	public void headerFinished(boolean enable) {
		// When enable is false the loading flag stays set, so pulling stays blocked.
		mHeaderLoading = !enable;
		mHeader.setText("下拉刷新");
	}

	/** 加载结束，hasMore为true时可以再次加载更多，否则显示没有更多了 */
	public void footerFinished(boolean hasMore) {
		// When hasMore is false the flag stays set, so loadMore does nothing until a later call
		// passes true.
		mFooterLoading = !hasMore;
		mFooter.setText(hasMore ? "点击加载更多" : "没有更多了");
	}

	private void loadMore() {
		// A hidden footer or a load already running makes this a no-op, so the repeated scroll
		// callbacks at the bottom fire the callback only once.
		if (!mFooterLoading && mFooter.getVisibility() == View.VISIBLE) {
			mFooterLoading = true;
			mFooter.setText("正在加载...");
			mCallback.onFooterTriggerd();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 不在顶部时从当前位置重新计算下拉距离
			if (mHeaderLoading || mHeader.getVisibility() != View.VISIBLE || getFirstVisiblePosition() > 0
					|| getChildCount() > 0 && getChildAt(0).getTop() < 0) {
				mDownY = ev.getY();
			}
			mPull = (int) (ev.getY() - mDownY);
			if (mPull > 0) {
				mHeader.setText(mPull > mThreshold ? "松开刷新" : "下拉刷新");
				// The top padding grows by half the pull, e.g. a 200 px pull adds 100 px, so the
				// header trails the finger.
				mHeader.setPadding(0, mPadding + mPull / 2, 0, mPadding);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHeader.setPadding(0, mPadding, 0, mPadding);
			// With density 2 the threshold is 160 px, so releasing after a 170 px pull refreshes;
			// mPull is zeroed afterwards so a later tap cannot refresh again.
			if (mPull > mThreshold) {
				mHeaderLoading = true;
				mHeader.setText("正在刷新...");
				mCallback.onHeaderTriggerd();
			}
			mPull = 0;
			break;
		}
		// The event is always passed on, so the list still scrolls and handles clicks as usual.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 有数据且滚到底部时自动加载
		if (mIsAutoLoadMore && totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
