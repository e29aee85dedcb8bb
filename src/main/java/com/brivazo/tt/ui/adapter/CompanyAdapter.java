/*
 * Lists a caller's accounts in item_company rows, reusing recycled rows. Company name, domain and
 * username are set on every call, so no text stays behind from an earlier item.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.entity.CompanySimpleData;

import java.util.List;

/**
 * The accounts of one phone: company name, company account and personal account.
 */
public class CompanyAdapter extends BaseAdapter {
	private List<CompanySimpleData> datas;
	private Context context;

	public CompanyAdapter(List<CompanySimpleData> datas, Context context) {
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
		// The id is just the position; the account's uid plays no part here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching, so the row keeps its XML layout
			// parameters and the ListView attaches it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_company, parent, false);
		}
		CompanySimpleData data = datas.get(position);
		((TextView) convertView.findViewById(R.id.tv_comname)).setText(data.getCompany_name());
		((TextView) convertView.findViewById(R.id.tv_comaccount)).setText(data.getCompany_domain());
		((TextView) convertView.findViewById(R.id.tv_peraccount)).setText(data.getUsername());
		return convertView;
	}
}
