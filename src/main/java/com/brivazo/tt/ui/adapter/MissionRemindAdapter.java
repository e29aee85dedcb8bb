/*
 * Binds a list of MissionRemindData entries to list rows, each showing an avatar, name, job,
 * creation time, level badge, title, content, end date and day count. The constructor keeps the
 * caller's list by reference and sets up one FinalBitmap loader with a fallback image. getCount
 * and getItem read that list directly. getView inflates a row only when no recycled view is
 * offered, and caches the child views in a ViewHolder stored as the row's tag.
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

public class MissionRemindAdapter extends BaseAdapter {

	private List<MissionRemindData> data;
	private Context context;
	private FinalBitmap fb;

	public MissionRemindAdapter(List<MissionRemindData> data, Context context) {
		this.data = data;
		this.context = context;
		// One image loader per adapter, shared by every row's avatar.
		fb = FinalBitmap.create(context);
		// Shown in place of an avatar whose load fails.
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
		// The id is just the position, so it does not follow an item if the list is reordered.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// Views are looked up only on first inflation; recycled rows reuse the holder from their
		// tag and skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mission_remind, null);
			holder.iv_head = (CircleImageView) convertView
					.findViewById(R.id.iv_head_item_missionremind);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name_item_missionremind);
			holder.tv_position = (TextView) convertView
					.findViewById(R.id.tv_position_item_missionremind);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time_item_missionremind);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type_item_missionremind);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title_item_missionremind);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content_item_missionremind);
			holder.tv_deadline = (TextView) convertView.findViewById(R.id.tv_deadline_item_missionremind);
			holder.tv_circle = (TextView) convertView.findViewById(R.id.tv_circle_item_missionremind);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry skips all binding, so a recycled row keeps whatever the previous item set
		// on it.
		if (data.get(position) != null) {
			fb.display(holder.iv_head, data.get(position).getAvatar());
			holder.tv_name.setText(data.get(position).getName());
			// A job such as "Manager" shows as "[Manager]". Null or empty clears the field so a
			// reused row does not keep an old job.
			if (data.get(position).getJob()!=null && !data.get(position).getJob().equals("")) {
				holder.tv_position.setText("[" + data.get(position).getJob()
						+ "]");
			} else {
				holder.tv_position.setText("");
			}
			holder.tv_time.setText(data.get(position).getCreated());
			// Levels 1 to 4 each set their own label and background drawable. Any other level
			// leaves tv_type as the recycled row or the layout left it.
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
			holder.tv_deadline.setText("任务截至日期："
					+ data.get(position).getEnd());
			// getDays() is shown with a fixed suffix, so 3 appears as "3" followed by that suffix.
			holder.tv_circle.setText(data.get(position).getDays() + "天");
		}
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		CircleImageView iv_head;
		TextView tv_name, tv_position, tv_time, tv_type, tv_title, tv_content,
				tv_deadline, tv_circle;
	}

}
