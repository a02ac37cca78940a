/*
 * Builds a dialog in code with no title, showing a spinner and a message side by side; back
 * dismisses it only when cancelable is true, and a touch outside never does.
 */
package com.melderio.mylove.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈和提示文字
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String message, boolean cancelable) {
		super(context);
		// This must come before setContentView, because requesting a window feature after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels, e.g. 32 px at density 2; the same value pads the box and separates the
		// text from the spinner.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setPadding(padding, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
	}
}
