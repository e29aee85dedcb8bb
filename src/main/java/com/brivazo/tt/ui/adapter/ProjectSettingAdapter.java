/*
 * Adapter over a ProjectData list: each row shows the name and a check image whose visibility
 * follows the project's own isCheck flag. It keeps no selection of its own, so marking another
 * project means changing the flags and refreshing the list.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.entity.ProjectData;

import java.util.List;

/**
 * The company's projects by name; the one picked before carries a check mark.
 */
public class ProjectSettingAdapter extends BaseAdapter {
	private List<ProjectData> datas;
	private Context context;

	public ProjectSettingAdapter(List<ProjectData> datas, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_project_setting, parent, false);
		}
		ProjectData project = datas.get(position);
		((TextView) convertView.findViewById(R.id.tv_name_item_project)).setText(project.getName());
		convertView.findViewById(R.id.iv_check_item_project)
				.setVisibility(project.isCheck() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
