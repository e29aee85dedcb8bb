/*
 * Shows a pull-to-refresh list of work-log records fetched page by page, with three tabs that
 * choose which record type is requested. Tab clicks, pull gestures and onResume all set the shared
 * fields type, page and queryType and then call getMyLogs, which sends them as query parameters.
 * The reply callback reads the same fields. It drops replies whose type no longer matches, clears
 * the list when queryType is 0 or 1, and advances page after each accepted reply so that the next
 * pull-up asks for the following page. Tapping a row opens LogDetailActivity with that record's
 * id.
 */
package com.brivazo.tt.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.activity.LogDetailActivity;
import com.brivazo.tt.ui.adapter.LogAdapter;
import com.brivazo.tt.ui.entity.LogData;
import com.brivazo.tt.utils.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作日志
 */
public class LogFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = LogFragment.class.getSimpleName();

	private View mView = null;

	private TextView tv_one, tv_two, tv_three;
	private PullToRefreshListView lv_log_work;

	private LogAdapter adapter;
	private List<LogData> datas;
	/**
	 * Selected tab, 1 to 3, sent as the type parameter; initData sets it to 1 to match the first
	 * tab.
	 */
	private int type;

	/**
	 * With 0 or 1 the next successful reply replaces the list; with 2 it is appended.
	 */
	private int queryType = 0;
	/**
	 * Zero-based page sent to the server. It is reset to 0 on every full reload and raised by one
	 * after each accepted reply, so a reload followed by one pull-up requests page 0 and then page
	 * 1.
	 */
	private int page = 0;
	private int pageSize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_log, null);

		initData();

		initView();

		return mView;
	}

	/**
	 * Must run before initView, because initView hands this adapter to the list; the adapter is
	 * built on datas, so later changes to datas appear after notifyDataSetChanged.
	 */
	private void initData() {
		type = 1;
		datas = new ArrayList<>();
		adapter = new LogAdapter(datas, getActivity());
	}

	private void initView() {
		tv_one = (TextView) mView.findViewById(R.id.tab_one_log);
		tv_two = (TextView) mView.findViewById(R.id.tab_two_log);
		tv_three = (TextView) mView.findViewById(R.id.tab_three_log);
		tv_one.setOnClickListener(this);
		tv_two.setOnClickListener(this);
		tv_three.setOnClickListener(this);

		lv_log_work = (PullToRefreshListView) mView
				.findViewById(R.id.lv_log_work);
		lv_log_work.setAdapter(adapter);
		// BOTH lets a pull-down reload from page 0 and a pull-up fetch the page after the last one
		// loaded; a pull-up leaves page unchanged.
		lv_log_work.setMode(PullToRefreshBase.Mode.BOTH);
		lv_log_work
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 0;
						queryType = 1;
						getMyLogs();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						queryType = 2;
						getMyLogs();
					}
				});

		lv_log_work.setOnItemClickListener(this);

	}

	/**
	 * Each branch restyles the three tabs, but the list is emptied and reloaded from page 0 only
	 * when the tapped tab differs from type, so tapping the active tab only redraws its style.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_one_log:
			tv_one.setBackgroundResource(R.drawable.shape_tab_true);
			tv_two.setBackgroundResource(R.drawable.shape_tab_false);
			tv_three.setBackgroundResource(R.drawable.shape_tab_false);
			tv_one.setTextColor(Color.parseColor("#ffffff"));
			tv_two.setTextColor(Color.parseColor("#1291ff"));
			tv_three.setTextColor(Color.parseColor("#1291ff"));

			if (type != 1) {
				type = 1;
				datas.clear();
				adapter.notifyDataSetChanged();
				page = 0;
				queryType = 1;
				getMyLogs();
			}

			break;
		case R.id.tab_two_log:
			tv_one.setBackgroundResource(R.drawable.shape_tab_false);
			tv_two.setBackgroundResource(R.drawable.shape_tab_true);
			tv_three.setBackgroundResource(R.drawable.shape_tab_false);
			tv_one.setTextColor(Color.parseColor("#1291ff"));
			tv_two.setTextColor(Color.parseColor("#ffffff"));
			tv_three.setTextColor(Color.parseColor("#1291ff"));

			if (type != 2) {
				type = 2;
				datas.clear();
				adapter.notifyDataSetChanged();
				page = 0;
				queryType = 1;
				getMyLogs();
			}

			break;
		case R.id.tab_three_log:
			tv_one.setBackgroundResource(R.drawable.shape_tab_false);
			tv_two.setBackgroundResource(R.drawable.shape_tab_false);
			tv_three.setBackgroundResource(R.drawable.shape_tab_true);
			tv_one.setTextColor(Color.parseColor("#1291ff"));
			tv_two.setTextColor(Color.parseColor("#1291ff"));
			tv_three.setTextColor(Color.parseColor("#ffffff"));

			if (type != 3) {
				type = 3;
				datas.clear();
				adapter.notifyDataSetChanged();
				page = 0;
				queryType = 1;
				getMyLogs();
			}

			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), LogDetailActivity.class);
		// Row positions from this list are one ahead of indexes in datas, hence the minus one;
		// position 1 opens datas.get(0).
		intent.putExtra("logid", datas.get(position - 1).getId());
		startActivity(intent);

	}

	@Override
	public void onResume() {
		// Reloads from page 0 every time the fragment returns to the foreground; this is also the
		// first load, since onCreateView starts no request.
		refresh();
		super.onResume();
	}

	private void refresh() {
		page = 0;
		queryType = 1;
		getMyLogs();
	}

	private void getMyLogs() {
		FinalHttp fh = new FinalHttp();
		String url = ConnectConstant.M_WORK_RECORD;
		AjaxParams params = new AjaxParams();
		params.put("uid", IMLoginManager.instance().getLoginId() + "");
		params.put("type", type + "");
		params.put("page", page + "");
		params.put("size", pageSize + "");

		// Captures the tab at send time so the callback can compare it with the tab that is
		// current when the reply arrives.
		final int asked = type;
		fh.get(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (asked != type) {
					return; // a late reply for a tab no longer shown
				}
				Map<String, String> map = JsonUtil.parseResult(t);
				if ("1".equals(map.get("status"))) {
					lv_log_work.onRefreshComplete();
					// The clear happens only after a successful status, so a failed reload keeps
					// the rows already shown.
					if (queryType == 0 || queryType == 1) {
						datas.clear();
						adapter.notifyDataSetChanged();
					}
					// page advances even when the record array is empty, so every further pull-up
					// asks for a higher page.
					page++;

					try {
						JSONObject json = new JSONObject(
								JsonUtil.extractionJsonDataFromReqjson(t));
						String dataStr = json.getString("record");
						List<LogData> temp;
						// This local type shadows the int field for the rest of the block; the
						// field is not touched here.
						Type type = new TypeToken<List<LogData>>() {
						}.getType();
						temp = JsonUtil.extractionObjFromReqjson2(dataStr,
								type);
						if (temp != null && temp.size() > 0) {
							datas.addAll(temp);
							adapter.notifyDataSetChanged();
							lv_log_work.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					lv_log_work.onRefreshComplete();
					toast(map.get("msg"));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				lv_log_work.onRefreshComplete();
				// Two toasts can appear: the library message when it is non-empty, then the fixed
				// network-error text.
				toast(strMsg);
				toast("网络错误,稍后再试");
			}
		});

	}

	/**
	 * Shows nothing for a null or empty message, or when the fragment has no activity, so it can
	 * be called from callbacks that finish after the fragment has left its activity.
	 */
	public void toast(String msg) {
		if (msg != null && !TextUtils.isEmpty(msg) && getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

}
