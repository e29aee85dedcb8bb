/*
 * Lists log reminder records in a pull-to-refresh list, with a drop-down popup in the title bar
 * that filters them by category. The popup's row index becomes the type field. type, page and
 * queryType drive getLogs the same way pulls do: a reload clears the list and starts at page 0,
 * and a pull-up appends the next page. The view is built and the first request sent only on the
 * first onCreateView; later calls reuse curView. Tapping a row opens LogDetailActivity with that
 * record's id.
 */
package com.brivazo.tt.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.activity.LogDetailActivity;
import com.brivazo.tt.ui.adapter.LogRemindAdapter;
import com.brivazo.tt.ui.base.TTBaseFragment;
import com.brivazo.tt.ui.entity.LogRemindData;
import com.brivazo.tt.utils.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LogRemindFragment extends TTBaseFragment {
	private static final String TAG = LogRemindFragment.class.getSimpleName();

	private View curView = null;

	private PullToRefreshListView lv_logremind;

	private LogRemindAdapter adapter;
	private List<LogRemindData> datas;
	/**
	 * Index of the chosen popup row, 0 to 3. Its initial value is 0, which means no type parameter
	 * is sent.
	 */
	private int type;

	private int queryType = 0;
	private int page = 0;
	private int pageSize = 10;

	/**
	 * Four single-key maps whose "key" text fills the popup rows and the right title text; their
	 * order fixes the type value that each row sends.
	 */
	private List<Map<String, String>> newList; // 新数据集
	private PopupWindow pwMyPopWindow; // popupwindow
	private ListView lvPopupList; // popupwindow中的ListView
	/**
	 * Multiplier for the popup height in iniPopupWindow; nothing else reads it.
	 */
	private int NUM_OF_VISIBLE_LIST_ROWS = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// On re-creation the cached view is detached from its old parent before it is returned,
		// since a view can have only one parent; the else branch runs once per fragment instance.
		if (curView != null) {
			((ViewGroup) curView.getParent()).removeView(curView);
		} else {
			// Inflating with topContentView as root attaches the layout to it and returns
			// topContentView itself, so curView is that container and findViewById searches the
			// whole content area.
			curView = inflater
					.inflate(R.layout.tt_fragment_logremind, topContentView);

			initRes();

			getLogs();

		}

		return curView;
	}

	@Override
	protected void initHandler() {

	}

	/**
	 * initData comes first because it builds pwMyPopWindow, which the right-title listener uses,
	 * and the adapter that initView attaches.
	 */
	private void initRes() {
		initData();

		setTopTitle(getActivity().getString(R.string.top_title_logremind));
		setTopLeftButton(R.drawable.tt_top_back);
		setTopRightText(getString(R.string.top_title_logremind_all));

		topLeftContainerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		topRightTitleTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the popup, so a second tap on the title closes it instead of opening it
				// again.
				if (pwMyPopWindow.isShowing()) {
					pwMyPopWindow.dismiss();
				} else {
					pwMyPopWindow.showAsDropDown(v);
				}

			}
		});

		initView();
	}

	private void initData() {

		newList = new ArrayList<>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", "全部");
		newList.add(map);

		map = new HashMap<String, String>();
		map.put("key", "日报");
		newList.add(map);

		map = new HashMap<String, String>();
		map.put("key", "周报");
		newList.add(map);

		map = new HashMap<String, String>();
		map.put("key", "月报");
		newList.add(map);

		datas = new ArrayList<>();
		adapter = new LogRemindAdapter(datas, getActivity());

		iniPopupWindow();
	}

	private void initView() {
		lv_logremind = (PullToRefreshListView) curView
				.findViewById(R.id.lv_logremind);
		lv_logremind.setAdapter(adapter);
		lv_logremind.setMode(PullToRefreshBase.Mode.BOTH);
		lv_logremind
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 0;
						queryType = 1;
						getLogs();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						queryType = 2;
						getLogs();
					}
				});

		lv_logremind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
				Intent intent = new Intent(getActivity(),
						LogDetailActivity.class);
				// Positions here are one ahead of indexes in datas; position 1 opens datas.get(0).
				intent.putExtra("logid", datas.get(position - 1).getId());
				startActivity(intent);
			}
		});

	}

	private void getLogs() {
		FinalHttp fh = new FinalHttp();
		String url = ConnectConstant.M_RECORD;
		AjaxParams params = new AjaxParams();
		params.put("uid", IMLoginManager.instance().getLoginId() + "");
		// With type 0 the parameter is left out, so the request carries only uid, page and size.
		if (type != 0) {
			params.put("type", type + "");
		}
		params.put("page", page + "");
		params.put("size", pageSize + "");

		// Captured so that a reply for a filter chosen before the user switched is ignored.
		final int asked = type;
		fh.get(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (asked != type) {
					return; // a late reply for a filter no longer chosen
				}
				Map<String, String> map = JsonUtil.parseResult(t);
				if ("1".equals(map.get("status"))) {
					lv_logremind.onRefreshComplete();
					if (queryType == 0 || queryType == 1) {
						datas.clear();
						adapter.notifyDataSetChanged();
						// The empty-list notice is shown on every reload and is hidden again below
						// only if the reply carries at least one record.
						curView.findViewById(R.id.tv_notice_nologs).setVisibility(View.VISIBLE);
					}
					page++;

					try {
						JSONObject json = new JSONObject(
								JsonUtil.extractionJsonDataFromReqjson(t));
						String dataStr = json.getString("record");
						List<LogRemindData> temp;
						Type type = new TypeToken<List<LogRemindData>>() {
						}.getType();
						temp = JsonUtil.extractionObjFromReqjson2(dataStr,
								type);
						// On a pull-up that returns no records the notice keeps its state and the
						// earlier rows stay in place.
						if (temp != null && temp.size() > 0) {
							datas.addAll(temp);
							adapter.notifyDataSetChanged();
							curView.findViewById(R.id.tv_notice_nologs)
									.setVisibility(View.INVISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					lv_logremind.onRefreshComplete();
					toast(map.get("msg"));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				lv_logremind.onRefreshComplete();
				toast(strMsg);
				toast("网络错误,稍后再试");
			}
		});

	}

	/**
	 * 初始化popupwindow
	 */
	private void iniPopupWindow() {
		View layout = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.task_detail_popupwindow, null);
		lvPopupList = (ListView) layout.findViewById(R.id.lv_popup_list);

		pwMyPopWindow = new PopupWindow(layout);
		pwMyPopWindow.setFocusable(true);

		lvPopupList.setAdapter(new SimpleAdapter(getActivity(), newList,
				R.layout.list_item_popupwindow, new String[] { "key" },
				new int[] { R.id.tv_list_item }));
		lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selecting a row always reloads, even when it is the filter already active, after
				// showing the row's text as the right title.
				setTopRightText(newList.get(position).get("key"));
				type = position;
				datas.clear();
				adapter.notifyDataSetChanged();
				page = 0;
				queryType = 1;
				getLogs();

				pwMyPopWindow.dismiss();
			}
		});

		// measure(0, 0) uses unspecified size specs, and the measured height is then used as one
		// row's height. For example, a measured height of 40 px gives a popup (40 + 10) * 4 = 200
		// px tall.
		lvPopupList.measure(0, 0);
		pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());
		pwMyPopWindow.setHeight((lvPopupList.getMeasuredHeight() + 10)
				* NUM_OF_VISIBLE_LIST_ROWS);

		// 控制popupwindow点击屏幕其他地方消失
		pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.back_popuwindow));// 设置背景图片，不能在布局中设置，要通过代码来设置
		pwMyPopWindow.setOutsideTouchable(true);// 触摸popupwindow外部，popupwindow消失。这个要求你的popupwindow要有背景图片才可以成功，如上

	}

	/**
	 * Shows nothing for a null or empty message, or when the fragment has no activity, so network
	 * callbacks can call it after the fragment has left its activity.
	 */
	public void toast(String msg) {
		if (msg != null && !TextUtils.isEmpty(msg) && getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
