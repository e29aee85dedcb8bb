/*
 * Binds work-log reminders to list rows. Each row shows the sender's avatar and name, the creation
 * time, the report kind, the period it covers and the content. Views are cached in a holder stored
 * as the row's tag and reused, and avatars go through a FinalBitmap loader configured in the
 * constructor.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.entity.LogRemindData;
import com.brivazo.tt.ui.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class LogRemindAdapter extends BaseAdapter {
	/**
	 * Shared reference to the caller's list. It must not be null.
	 */
	private List<LogRemindData> data;
	private Context context;
	private FinalBitmap fb;

	public LogRemindAdapter(List<LogRemindData> data, Context context) {
		super();
		this.data = data;
		this.context = context;
		fb = FinalBitmap.create(context);
		fb.configLoadfailImage(R.drawable.lena);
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
		// Ids are just positions and do not stay stable when the list changes.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_log_remind, null);
			holder.iv_head = (CircleImageView) convertView
					.findViewById(R.id.iv_head_item_logremind);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name_item_logremind);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time_item_logremind);
			holder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type_item_logremind);
			holder.tv_start_end = (TextView) convertView
					.findViewById(R.id.tv_startandend_item_logremind);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content_item_logremind);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry skips all binding and returns the view unchanged.
		if (data.get(position) != null) {
			fb.display(holder.iv_head, data.get(position).getFrom_avatar());
			holder.tv_name.setText(data.get(position).getFrom_name());
			holder.tv_time.setText(data.get(position).getCreated());
			// Type 1 shows only the start value. Types 2 and 3 join start and end with a tilde, so
			// start "s" and end "e" give "s~e". Any other type leaves both the kind and the period
			// text as they were.
			switch (data.get(position).getType()) {
			case 1:
				holder.tv_type.setText("日报");
				holder.tv_start_end.setText(data.get(position).getStart());
				break;
			case 2:
				holder.tv_type.setText("周报");
				holder.tv_start_end.setText(data.get(position).getStart() + "~"
						+ data.get(position).getEnd());
				break;
			case 3:
				holder.tv_type.setText("月报");
				holder.tv_start_end.setText(data.get(position).getStart() + "~"
						+ data.get(position).getEnd());
				break;
			}
			holder.tv_content.setText(data.get(position).getContent());
		}
		return convertView;
	}

	static class ViewHolder {
		CircleImageView iv_head;
		TextView tv_name;
		TextView tv_time;
		TextView tv_type;
		TextView tv_start_end;
		TextView tv_content;
	}
}
