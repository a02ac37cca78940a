/*
 * A vertical picker drawn by hand. onDraw paints adapter labels in rows around the current index,
 * which sits at the vertical centre. onTouchEvent turns drag distance into steps through
 * setCurrentItem, which notifies listeners. Drag progress is kept in offset, which shifts the
 * drawn rows and is cleared when the gesture ends. An adapter must be set before the view is drawn
 * or touched, or before setCurrentItem is called, since all of these read it.
 */
package com.melderio.mylove.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：显示adapter的若干项，中间一项为当前选中项，上下拖动按项切换
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int visibleItems = 5;
	private boolean isCut;
	private int currentItem;
	private float lastY;
	// 拖动中尚未切换成整项的偏移
	private float offset;
	private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	/** 换adapter时当前项保持不变，超出新数据范围则取最后一项 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The current index is clamped to the new range, e.g. index 30 becomes 27 when a 28-item
		// adapter replaces a 31-item one; an empty adapter gives 0.
		currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
		invalidate();
	}

	/** 文字过长时截断成省略号，以免几个滚轮并排时文字重叠 */
	public void setIsCut(boolean isCut) {
		this.isCut = isCut;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 直接跳到该项（不做动画），有变化时通知监听 */
	public void setCurrentItem(int index, boolean animated) {
		// Clamped first so listeners never see an index outside the adapter; an unchanged index
		// fires nothing.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private int itemHeight() {
		// Each row is twice the text size, e.g. 18 sp at scale 2 gives 36 px text in 72 px rows.
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight();
		float center = getHeight() / 2f;
		// Up to visibleItems rows are drawn on each side of the selection, more than fit on
		// screen, so rows are already there when a drag slides them in; both bounds are clamped to
		// the adapter.
		int last = Math.min(adapter.getItemsCount() - 1, currentItem + visibleItems);
		for (int i = Math.max(0, currentItem - visibleItems); i <= last; i++) {
			String label = adapter.getItem(i);
			if (isCut) {
				label = TextUtils.ellipsize(label, paint, getWidth(), TextUtils.TruncateAt.END).toString();
			}
			paint.setColor(i == currentItem ? 0xff333333 : 0xffaaaaaa);
			// Each row's baseline moves from the centre by whole rows plus the drag offset, minus
			// half of ascent plus descent, which centres the glyphs on that row's midline.
			float y = center + offset + (i - currentItem) * h - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(label, getWidth() / 2f, y, paint);
		}
		// 选中项上下的分隔线
		paint.setColor(0xffdddddd);
		canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, paint);
		canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int h = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 拖过半项就切换到上一项或下一项
			while (offset > h / 2f && currentItem > 0) {
				offset -= h;
				setCurrentItem(currentItem - 1, false);
			}
			while (offset < -h / 2f && currentItem < adapter.getItemsCount() - 1) {
				offset += h;
				setCurrentItem(currentItem + 1, false);
			}
			invalidate();
			break;
		default:
			// 松手后停在当前项
			offset = 0;
			invalidate();
			break;
		}
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}

	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}
}
