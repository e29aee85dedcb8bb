/*
 * ListView adapter over a caller's list of comments. Each row reuses an offered view, fills in
 * name, time and text, and has FinalBitmap load the avatar from its URL, with a fixed drawable
 * shown if loading fails. The list is kept by reference, not copied, so a caller that changes it
 * must call notifyDataSetChanged.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.entity.CommentDetailData;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * The comments of a task, log or approval: who, when and what.
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<CommentDetailData> data;
	private FinalBitmap fb;

	public CommentAdapter(Context context, List<CommentDetailData> data) {
		this.context = context;
		this.data = data;
		fb = FinalBitmap.create(context);
		fb.configLoadfailImage(R.drawable.lena);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has the item_comment layout, so inflation happens only when none
		// is offered; passing parent without attaching keeps the layout's own parameters.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
		}
		CommentDetailData comment = data.get(position);
		fb.display(convertView.findViewById(R.id.iv_head), comment.getFrom_avatar());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(comment.getFrom_name());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(comment.getCreated());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(comment.getContent());
		return convertView;
	}
}
