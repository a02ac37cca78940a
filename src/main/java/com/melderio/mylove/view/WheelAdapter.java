/*
 * Supplies a wheel's rows: item text by index, item count and maximum length.
 */
package com.melderio.mylove.view;

public interface WheelAdapter {

	String getItem(int index);

	int getItemsCount();

	int getMaximumLength();
}
