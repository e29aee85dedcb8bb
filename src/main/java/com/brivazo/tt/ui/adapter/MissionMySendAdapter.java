/*
 * Renders mission entries as list rows. Each row shows the avatar, name, bracketed job and
 * creation time of the person on the entry, plus a priority badge, title, content, deadline and
 * day count. Rows are inflated from item_mission_mysend once, their nine views are cached in a
 * tag-held holder, and the rows are reused for later positions. Avatars load through a FinalBitmap
 * instance built with the adapter.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.entity.MissionRemindData;
import com.brivazo.tt.ui.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MissionMySendAdapter extends BaseAdapter {
	private List<MissionRemindData> data;
	private Context context;
	/**
	 * Created once in the constructor and shared by every row. Its load-failure image is set right
	 * after creation.
	 */
	private FinalBitmap fb;

	public MissionMySendAdapter(List<MissionRemindData> data, Context context) {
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
					R.layout.item_mission_mysend, null);
			holder.iv_head = (CircleImageView) convertView
					.findViewById(R.id.iv_head_item_missionmysend);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name_item_missionmysend);
			holder.tv_position = (TextView) convertView
					.findViewById(R.id.tv_position_item_missionmysend);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time_item_missionmysend);
			holder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type_item_missionmysend);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title_item_missionmysend);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content_item_missionmysend);
			holder.tv_deadline = (TextView) convertView
					.findViewById(R.id.tv_deadline_item_missionmysend);
			holder.tv_circle = (TextView) convertView
					.findViewById(R.id.tv_circle_item_missionmysend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Null entries are skipped, leaving the row's views as they were.
		if (data.get(position) != null) {
			fb.display(holder.iv_head, data.get(position).getAvatar());
			holder.tv_name.setText(data.get(position).getName());
			if (data.get(position).getJob() != null
					&& !data.get(position).getJob().equals("")) {
				holder.tv_position.setText("["
						+ data.get(position).getJob() + "]");
			} else {
				holder.tv_position.setText("");
			}
			holder.tv_time.setText(data.get(position).getCreated());
			// The level picks both the badge text and its background drawable: levels 1 to 4 map
			// to res_importance1 to res_importance4, each pairing importance with urgency. Levels
			// outside 1 to 4 change neither.
			if (data.get(position).getLevel() == 1) {
				holder.tv_type.setText("重要-紧急");
				holder.tv_type.setBackgroundResource(R.drawable.res_importance1);
			} else if (data.get(position).getLevel() == 2) {
				holder.tv_type.setText("重要-不紧急");
				holder.tv_type.setBackgroundResource(R.drawable.res_importance2);
			} else if (data.get(position).getLevel() == 3) {
				holder.tv_type.setText("不重要-紧急");
				holder.tv_type.setBackgroundResource(R.drawable.res_importance3);
			} else if (data.get(position).getLevel() == 4) {
				holder.tv_type.setText("不重要-不紧急");
				holder.tv_type.setBackgroundResource(R.drawable.res_importance4);
			}
			holder.tv_title.setText(data.get(position).getTitle());
			holder.tv_content.setText(data.get(position).getContent());
			// The deadline has a fixed label in front of getEnd(). The day count is shown with a
			// unit suffix, so a getDays() of 7 yields "7天".
			holder.tv_deadline.setText("任务截至日期："
					+ data.get(position).getEnd());
			holder.tv_circle.setText(data.get(position).getDays() + "天");
		}
		return convertView;
	}

	/**
	 * Holds the nine looked-up views so a recycled row avoids repeated findViewById calls. It is
	 * stored with setTag, and getView expects every recycled view to have been inflated by this
	 * adapter.
	 */
	static class ViewHolder {
		CircleImageView iv_head;
		TextView tv_name;
		TextView tv_position;
		TextView tv_time;
		TextView tv_type;
		TextView tv_title;
		TextView tv_content;
		TextView tv_deadline;
		TextView tv_circle;
	}
}
