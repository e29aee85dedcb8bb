/*
 * The constructor parses the seed text with FORMAT and, when that works, moves the instance's
 * calendar to it; otherwise the calendar keeps the current time. Both public methods go through
 * show, which seeds the date and time pickers from that calendar. On confirm, show writes the pick
 * back into the same calendar, so a later dialog from the same object opens at the last pick.
 * dateTimePicKDialog2 adds a start to compare against and a view for the day count.
 */
package com.brivazo.tt.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A date and time picker dialog that writes its choice into a TextView as "yyyy年MM月dd日 HH:mm".
 */
public class DateTimePickDialogUtil {
	/**
	 * Public and shared by all instances and callers; NewApprovalFragment parses the written text
	 * back with the same pattern.
	 */
	public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	/**
	 * Milliseconds in 24 hours; daysBetween divides by it, so it counts elapsed 24-hour spans
	 * rather than calendar days.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private final Activity activity;
	private final Calendar calendar = Calendar.getInstance();

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		Date init = parse(initDateTime);
		if (init != null) {
			calendar.setTime(init);
		}
	}

	/** Picks a time into the given view. */
	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		return show(inputDate, null, null);
	}

	/**
	 * Picks an end time into the given view and writes the whole days from start to it; an end
	 * before the start is refused.
	 */
	public AlertDialog dateTimePicKDialog2(TextView inputDate, String start, TextView days,
			Activity activity) {
		// start must be in FORMAT's pattern to be parsed for the comparison.
		return show(inputDate, parse(start), days);
	}

	private AlertDialog show(final TextView inputDate, final Date start, final TextView days) {
		View view = activity.getLayoutInflater().inflate(com.brivazo.tt.R.layout.tt_datetime_picker, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(com.brivazo.tt.R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(com.brivazo.tt.R.id.timepicker);
		timePicker.setIs24HourView(true);
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		return new AlertDialog.Builder(activity).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The pick is stored in the calendar before the start check, so even a
						// refused pick moves it. set clears seconds but not milliseconds; these
						// stay 0 after a parsed seed, because FORMAT has no seconds.
						calendar.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getHour(),
								timePicker.getMinute(), 0);
						Date picked = calendar.getTime();
						// before is strict, so an end equal to start passes. On refusal the dialog
						// still closes, as AlertDialog buttons dismiss it, and the view keeps its
						// old text.
						if (start != null && picked.before(start)) {
							Toast.makeText(activity, "截止时间不能早于开始时间", Toast.LENGTH_SHORT).show();
							return;
						}
						inputDate.setText(FORMAT.format(picked));
						if (days != null) {
							// The count uses the same start. For example, a start at 09:00 and an
							// end 47 hours later show "1天".
							days.setText(daysBetween(start, picked) + "天");
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/** Whole days from start to end. */
	public static long daysBetween(Date start, Date end) {
		// Integer division truncates: 47 hours is 169,200,000 ms, and divided by 86,400,000 that
		// gives 1.
		return (end.getTime() - start.getTime()) / DAY;
	}

	/**
	 * Returns null instead of throwing when the text does not fit FORMAT, and callers take null as
	 * no value.
	 */
	private static Date parse(String text) {
		try {
			return FORMAT.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
