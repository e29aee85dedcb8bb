/*
 * Multi-select adapter: the check state lives in a set of member ids rather than in the rows,
 * because ListView reuses row views for other members. getView sets each box from the set and
 * gives it a click listener that adds or removes the id; selectCheck walks the list and returns
 * the members whose id is in the set.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.entity.MemberData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The colleagues, each with a check box; selectCheck() gives the checked ones in list order.
 */
public class MemberSelectAdapter extends BaseAdapter {
	private List<MemberData> datas;
	private Context context;
	/**
	 * Keyed by id, not position, so checks survive a reordered list; members sharing one id also
	 * share one check.
	 */
	private Set<Integer> checked = new HashSet<Integer>();

	public MemberSelectAdapter(List<MemberData> datas, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_member, parent, false);
		}
		final int id = datas.get(position).getId();
		final CheckBox box = (CheckBox) convertView.findViewById(R.id.cb_item_member);
		box.setText(datas.get(position).getUsername());
		box.setOnClickListener(null);
		box.setChecked(checked.contains(id));
		// A new listener on every bind captures this row's id, so a reused box updates the right
		// member; by the time isChecked is read, the click has already toggled the box.
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (box.isChecked()) {
					checked.add(id);
				} else {
					checked.remove(id);
				}
			}
		});
		return convertView;
	}

	/** The checked colleagues. */
	public List<MemberData> selectCheck() {
		List<MemberData> result = new ArrayList<MemberData>();
		for (MemberData member : datas) {
			// Example: list ids 5, 8, 3 with set {3, 5} returns the members with ids 5 and 3, in
			// that order.
			if (checked.contains(member.getId())) {
				result.add(member);
			}
		}
		return result;
	}
}
