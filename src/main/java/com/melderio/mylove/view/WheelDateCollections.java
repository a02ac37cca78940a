/*
 * Wires three WheelViews into a year, month and day picker. The year wheel runs from 1950 to the
 * current year and the month wheel from 1 to 12, and a change on either rebuilds the day wheel
 * with that month's real length. Every wheel holds a zero-based index, so values are read back by
 * adding the start of each range.
 */
package com.melderio.mylove.view;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年、月、日三个滚轮组成的日期选择：日滚轮的天数随年月（含闰年）变化
 */
public class WheelDateCollections {
	private static final int START_YEAR = 1950;
	private WheelView wheelYear;
	private WheelView wheelMonth;
	private WheelView wheelDay;

	public WheelDateCollections(WheelView wheelYear, WheelView wheelMonth, WheelView wheelDay) {
		this.wheelYear = wheelYear;
		this.wheelMonth = wheelMonth;
		this.wheelDay = wheelDay;
		wheelYear.setAdapter(new NumericAdapter(START_YEAR, Calendar.getInstance().get(Calendar.YEAR)));
		wheelMonth.setAdapter(new NumericAdapter(1, 12));
		WheelView.OnWheelChangedListener listener = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wheelYear.addChangingListener(listener);
		wheelMonth.addChangingListener(listener);
		// Fills the day wheel once at the start, because no change event has fired yet.
		updateDays();
	}

	/**
	 * month从0开始（0为1月），12也当作1月：DateDialog把1月传成12，其余月份减一后传入
	 */
	public void initDateTimePicker(int year, int month, int day) {
		wheelYear.setCurrentItem(year - START_YEAR, false);
		wheelMonth.setCurrentItem(month % 12, false);
		// The day is set last because moving the year or month can replace the day adapter, which
		// clamps the day index.
		wheelDay.setCurrentItem(day - 1, false);
	}

	/** 选中的日期，格式yyyy-MM-dd */
	public String getSelectedDateString() {
		return String.format(Locale.US, "%d-%02d-%02d", START_YEAR + wheelYear.getCurrentItem(),
				wheelMonth.getCurrentItem() + 1, wheelDay.getCurrentItem() + 1);
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// Day 1 stops set() from rolling over into the next month when today's day is past the
		// target month's end. The wheel index matches Calendar's zero-based month, so year index
		// 50 and month index 1 mean February 2000, and the day wheel gets 1 to 29.
		calendar.set(START_YEAR + wheelYear.getCurrentItem(), wheelMonth.getCurrentItem(), 1);
		wheelDay.setAdapter(new NumericAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	/**
	 * Maps index i to the number min+i over the inclusive range min..max, e.g. 1..12 gives 12
	 * items with a maximum length of 2.
	 */
	static class NumericAdapter implements WheelAdapter {
		private int min;
		private int max;

		NumericAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		public String getItem(int index) {
			return String.valueOf(min + index);
		}

		public int getItemsCount() {
			return max - min + 1;
		}

		public int getMaximumLength() {
			return String.valueOf(max).length();
		}
	}
}
