/*
 * Adapter over a caller's TaskData list, one item_mission row per task showing its title and
 * content. Recycled rows are reused and the list is kept by reference, so later changes appear
 * after notifyDataSetChanged.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.entity.TaskData;

import java.util.List;

/**
 * My tasks of a month: title and content of each.
 */
public class MissionAdapter extends BaseAdapter {
	private List<TaskData> datas;
	private Context context;

	public MissionAdapter(List<TaskData> datas, Context context) {
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without attaching, so the row keeps its XML layout parameters; reused rows
			// skip this.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mission, parent, false);
		}
		TaskData task = datas.get(position);
		((TextView) convertView.findViewById(R.id.tv_title_item_mission)).setText(task.getTitle());
		((TextView) convertView.findViewById(R.id.tv_content_item_mission)).setText(task.getContent());
		return convertView;
	}
}
