/*
 * Shows a caller's MemberData list as one-text rows, each carrying only the username, and reuses
 * recycled rows. The rows hold no selection state, so the chosen member is found by position.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.entity.MemberData;

import java.util.List;

/**
 * The colleagues to pick one from, by name.
 */
public class ManagerSelectAdapter extends BaseAdapter {
	private List<MemberData> datas;
	private Context context;

	public ManagerSelectAdapter(List<MemberData> datas, Context context) {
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
		// The position doubles as the id, so a click handler gets the member back through getItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_manager, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name_item_manager)).setText(datas.get(position).getUsername());
		return convertView;
	}
}
