/*
 * Binds a list of approval entries to list rows, one row per entry, using the holder pattern. Each
 * row shows a type label, a colored status label and the entry's content. The first call for a row
 * inflates item_approval and caches its three text views in a holder stored as the view's tag.
 * Later calls that get a recycled view read that holder back instead of searching the view again.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.entity.ApprovalData;

import java.util.List;

public class ApprovalAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied. It must be non-null because getCount, getItem and getView
	 * read it directly.
	 */
	private List<ApprovalData> data;
	private Context context;

	public ApprovalAdapter(List<ApprovalData> data, Context context) {
		super();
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
		// The position doubles as the id, so ids follow list order and shift when entries are
		// inserted or removed.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_approval, null);
			holder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_title_item_approval);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status_item_approval);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content_item_approval);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (data.get(position) != null) {
			// Types 1 to 3 each set a fixed label, and any other value sets none. Status 0 to 2
			// below each set both a color and a text.
			switch (data.get(position).getType()) {
			case 1:
				holder.tv_type.setText("普通审批");
				break;
			case 2:
				holder.tv_type.setText("请假审批");
				break;
			case 3:
				holder.tv_type.setText("报销审批");
				break;
			}
			switch (data.get(position).getStatus()) {
			case 0:
				holder.tv_status.setTextColor(context.getResources().getColor(
						R.color.mission_orange_color));
				holder.tv_status.setText("待审批");
				break;
			case 1:
				holder.tv_status.setTextColor(context.getResources().getColor(
						R.color.common_color_blue));
				holder.tv_status.setText("审批通过");
				break;
			case 2:
				holder.tv_status.setTextColor(context.getResources().getColor(
						R.color.common_red_color));
				holder.tv_status.setText("审批不通过");
				break;
			}
			holder.tv_content.setText(data.get(position).getContent());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_type;
		TextView tv_status;
		TextView tv_content;
	}
}
