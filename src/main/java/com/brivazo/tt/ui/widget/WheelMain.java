/*
 * Binds the two NumberPickers np_year and np_month from the given view, limits them to years 1990
 * to 2100 and months 1 to 12, and reads the picked values back as numbers or as title text.
 */
package com.brivazo.tt.ui.widget;

import android.view.View;
import android.widget.NumberPicker;

import com.brivazo.tt.R;

/**
 * A month picker over the timepicker layout: a year wheel and a month wheel. Type 3 (year and
 * month) is the only kind the app asks for.
 */
public class WheelMain {
	private static final int START_YEAR = 1990, END_YEAR = 2100;
	/** The screen height the caller measured; the platform pickers size themselves. */
	public int screenheight;
	private final NumberPicker np_year, np_month;

	/**
	 * type is not read. The view must contain np_year and np_month, or the range calls below fail
	 * on a null picker.
	 */
	public WheelMain(View view, int type) {
		np_year = (NumberPicker) view.findViewById(R.id.np_year);
		np_month = (NumberPicker) view.findViewById(R.id.np_month);
		np_year.setMinValue(START_YEAR);
		np_year.setMaxValue(END_YEAR);
		np_month.setMinValue(1);
		np_month.setMaxValue(12);
	}

	/** Starts at the given year and month (0-11, as Calendar counts); the rest is not shown. */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		np_year.setValue(year);
		// Calendar's 0-based month becomes the picker's 1-based value, so 4 shows as 5; day, hour
		// and minute are ignored.
		np_month.setValue(month + 1);
	}

	/** The picked month as the title shows it, e.g. "2026年5月". */
	public String getTime() {
		return getYearNum() + "年" + getMonthNum() + "月";
	}

	public int getYearNum() {
		return np_year.getValue();
	}

	/** The picked month, 1-12. */
	public int getMonthNum() {
		return np_month.getValue();
	}
}
