/*
 * Adapter over LogData rows that turns each log's type number into a label and picks the period
 * text by type. The list is shown in the caller's order and kept by reference.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.entity.LogData;

import java.util.List;

/**
 * My own logs in item_log rows: report type, period (a daily log shows its day only) and content.
 */
public class LogAdapter extends BaseAdapter {
	/**
	 * Indexed by LogData type: 1 to 3 have labels and 0 is blank, so types outside 0 to 3 throw
	 * ArrayIndexOutOfBoundsException in getView.
	 */
	private static final String[] TYPES = { "", "日报", "周报", "月报" };
	private List<LogData> data;
	private Context context;

	public LogAdapter(List<LogData> data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			// Inflated only when no row is offered for reuse; with no parent given, the list
			// supplies the layout parameters.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_log, null);
		}
		// Example: type 1 with start A shows only A; type 2 with start A and end B shows "A~B".
		LogData log = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_type_item_log))
				.setText(TYPES[log.getType()]);
		((TextView) convertView.findViewById(R.id.tv_startandend_item_log)).setText(
				log.getType() == 1 ? log.getStart() : log.getStart() + "~" + log.getEnd());
		((TextView) convertView.findViewById(R.id.tv_content_item_log)).setText(log.getContent());
		return convertView;
	}
}
