/*
 * Builds list rows for missions. Each row shows title, content, a status badge, the deadline and a
 * day count, along with the avatar, name, bracketed job and assignment time of the person attached
 * to the entry. The first getView for a row inflates item_mission_accept and stores its nine views
 * in a holder tag. Recycled rows reuse that holder, so each field set below overwrites what the
 * previous item left.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.entity.MissionMySendInfoData;
import com.brivazo.tt.ui.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MissionAcceptAdapter extends BaseAdapter {
	/**
	 * Kept by reference. getCount, getItem and getView all read it directly, so it must be
	 * non-null.
	 */
	private List<MissionMySendInfoData> data;
	private Context context;
	private FinalBitmap fb;

	public MissionAcceptAdapter(List<MissionMySendInfoData> data, Context context) {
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
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mission_accept, null);
			holder.iv_head = (CircleImageView) convertView
					.findViewById(R.id.iv_head_item_missionaccept);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name_item_missionaccept);
			holder.tv_position = (TextView) convertView
					.findViewById(R.id.tv_position_item_missionaccept);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time_item_missionaccept);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status_item_missionaccept);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title_item_missionaccept);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content_item_missionaccept);
			holder.tv_deadline = (TextView) convertView
					.findViewById(R.id.tv_deadline_item_missionaccept);
			holder.tv_circle = (TextView) convertView
					.findViewById(R.id.tv_circle_item_missionaccept);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (data.get(position) != null) {
			holder.tv_title.setText(data.get(position).getTitle());
			holder.tv_content.setText(data.get(position).getContent());
			// Status 0 and 1 share one background color and differ only in text, while status 2
			// uses a second color. Other values leave both text and background unchanged.
			if (data.get(position).getStatus() == 0) {
				holder.tv_status.setText("待接收");
				holder.tv_status
						.setBackgroundColor(Color.parseColor("#f94f02"));
			} else if (data.get(position).getStatus() == 1) {
				holder.tv_status.setText("待完成");
				holder.tv_status
						.setBackgroundColor(Color.parseColor("#f94f02"));
			} else if (data.get(position).getStatus() == 2) {
				holder.tv_status.setText("已完成");
				holder.tv_status
						.setBackgroundColor(Color.parseColor("#1291ff"));
			}
			// The deadline gets a fixed label in front of the end value. The day count gets a unit
			// suffix, so 5 becomes "5天".
			holder.tv_deadline
					.setText("任务截至日期:" + data.get(position).getEnd());
			holder.tv_circle.setText(data.get(position).getDays() + "天");
			fb.display(holder.iv_head, data.get(position).getAvatar());
			holder.tv_name.setText(data.get(position).getName());
			// A null or empty job clears the field. Otherwise the job is wrapped in brackets, so
			// "PM" gives "[PM]".
			if (data.get(position).getJob() != null
					&& !data.get(position).getJob().equals("")) {
				holder.tv_position.setText("["
						+ data.get(position).getJob() + "]");
			} else {
				holder.tv_position.setText("");
			}
			// The creation time is followed by a fixed suffix marking it as the assignment time.
			holder.tv_time.setText(data.get(position).getCreated() + "指派");
		}
		return convertView;
	}

	static class ViewHolder {
		CircleImageView iv_head;
		TextView tv_name;
		TextView tv_position;
		TextView tv_time;
		TextView tv_status;
		TextView tv_title;
		TextView tv_content;
		TextView tv_deadline;
		TextView tv_circle;
	}
}
