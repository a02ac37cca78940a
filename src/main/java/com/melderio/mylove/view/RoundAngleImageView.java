/*
 * Clips the image to the view's rectangle with corners of 8 dp radius, then lets ImageView draw
 * inside that clip.
 */
package com.melderio.mylove.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：四个角裁剪成圆角显示
 */
public class RoundAngleImageView extends ImageView {
	private final Path mPath = new Path();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = 8 * getResources().getDisplayMetrics().density;
		// The path is reset on each draw so shapes from earlier frames do not pile up; the radius
		// is 16 px at density 2.
		mPath.reset();
		mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		canvas.clipPath(mPath);
		super.onDraw(canvas);
	}
}
