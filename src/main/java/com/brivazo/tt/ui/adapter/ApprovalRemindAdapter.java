/*
 * Fills list rows for approval reminders. Each row shows the sender's avatar, name and bracketed
 * job, the creation time, a status line, an approval type and the content. Row views are inflated
 * once from item_approval_remind, cached in a holder kept as the view's tag, and reused for later
 * positions. Avatars are shown through a FinalBitmap instance created together with the adapter.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivazo.tt.R;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.entity.ApprovalRemindData;
import com.brivazo.tt.ui.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ApprovalRemindAdapter extends BaseAdapter {
	private List<ApprovalRemindData> data;
	private Context context;
	/**
	 * Image loader built in the constructor and shared by every row. The drawable passed to
	 * configLoadfailImage is what it shows when an avatar cannot be loaded.
	 */
	private FinalBitmap fb;

	public ApprovalRemindAdapter(List<ApprovalRemindData> data, Context context) {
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
					R.layout.item_approval_remind, null);
			holder.iv_head = (CircleImageView) convertView
					.findViewById(R.id.iv_head_item_approvalremind);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name_item_approvalremind);
			holder.tv_position = (TextView) convertView
					.findViewById(R.id.tv_position_item_approvalremind);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time_item_approvalremind);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status_item_approvalremind);
			holder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type_item_approvalremind);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content_item_approvalremind);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry skips all binding and returns the view as it came in.
		if (data.get(position) != null) {
			fb.display(holder.iv_head, data.get(position).getFrom_avatar());
			holder.tv_name.setText(data.get(position).getFrom_name());
			// Job text is wrapped in brackets only when present, so "Lead" becomes "[Lead]". Null
			// or an empty string clears the field, so a reused row drops the previous entry's job.
			if (data.get(position).getFrom_job() != null
					&& !data.get(position).getFrom_job().equals("")) {
				holder.tv_position.setText("["
						+ data.get(position).getFrom_job() + "]");
			} else {
				holder.tv_position.setText("");
			}
			holder.tv_time.setText(data.get(position).getCreated());
			// Pending status (0) depends on who is viewing. If the item's toid equals the
			// logged-in id, a fixed waiting text is shown; otherwise the text is the sender's name
			// followed by an @ mention. Status 1 and 2 each use their own color and fixed text,
			// and other values leave the status view unchanged.
			if (data.get(position).getStatus() == 0) {
				holder.tv_status.setTextColor(context.getResources().getColor(R.color.mission_orange_color));
				if(data.get(position).getToid() == IMLoginManager.instance().getLoginId()){
					holder.tv_status.setText("等待待审核中...");
				}else{
					holder.tv_status.setText(data.get(position).getFrom_name()+"@您");
				}
			} else if (data.get(position).getStatus() == 1) {
				holder.tv_status.setTextColor(context.getResources().getColor(R.color.common_color_blue));
				holder.tv_status.setText("审批通过");
			} else if(data.get(position).getStatus() == 2) {
				holder.tv_status.setTextColor(context.getResources().getColor(R.color.common_red_color));
				holder.tv_status.setText("审批不通过");
			}
			// Type labels come from the string resources approval_type1 to approval_type3. Types
			// outside 1 to 3 set nothing.
			switch (data.get(position).getType()) {
			case 1:
				holder.tv_type.setText(R.string.approval_type1);
				break;
			case 2:
				holder.tv_type.setText(R.string.approval_type2);
				break;
			case 3:
				holder.tv_type.setText(R.string.approval_type3);
				break;
			}
			holder.tv_content.setText(data.get(position).getContent());
		}
		return convertView;
	}

	static class ViewHolder {
		CircleImageView iv_head;
		TextView tv_name;
		TextView tv_position;
		TextView tv_time;
		TextView tv_status;
		TextView tv_type;
		TextView tv_content;
	}
}
