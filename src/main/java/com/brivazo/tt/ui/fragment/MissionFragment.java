/*
 * Shows the logged-in user's tasks for one calendar month in a pull-to-refresh list, and opens a
 * task's detail screen on tap. The month window is held as start and end Unix-second bounds. These
 * are first set to the current month and later come from a wheel date picker dialog, while a
 * three-option selector sets a status filter. Every change, and every resume, goes through
 * refresh(), which empties the list and calls getMissionsForWork(). That request sends the window,
 * the filter and the page, and its callback replaces or appends rows according to queryType before
 * advancing page.
 */
package com.brivazo.tt.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.activity.MissionDetailActivity;
import com.brivazo.tt.ui.adapter.MissionAdapter;
import com.brivazo.tt.ui.entity.TaskData;
import com.brivazo.tt.ui.listener.ScreenInfo;
import com.brivazo.tt.ui.widget.WheelMain;
import com.brivazo.tt.utils.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionFragment extends Fragment implements OnClickListener {
	private static final String TAG = "MissionFragment";
	private View mView = null;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int min;
	/**
	 * Inclusive bounds of the shown month in Unix seconds; getMissionsForWork() sends them as the
	 * start and end parameters.
	 */
	private long start;
	private long end;
	/**
	 * True while all three filter options are visible; each option's click handler either picks
	 * that option or, when collapsed, expands the selector.
	 */
	private boolean optionsShown = false;
	private WheelMain wheelMain;

	private TextView tv_time;
	private PullToRefreshListView lv_mission;
	private List<TaskData> datas;
	private MissionAdapter adapter;
	private LinearLayout ll_select;
	private TextView tv_select1;
	private TextView tv_select2;
	private TextView tv_select3;
	/**
	 * Read only in the success callback: 0 or 1 replaces the list, 2 appends to it.
	 */
	private int queryType = 0;// 0:初次加载，1：下拉刷新 2：加载更多

	/**
	 * Advanced after every successful response, so it holds the next page to request; pull-down
	 * and refresh() reset it to 0.
	 */
	private int page = 0;// 上新的请求的页数,新的为0开始
	private int pageSize = 10;
	/**
	 * Status filter set by the selector: 0 means no filter and the parameter is left out, while 2
	 * and 1 are sent as they are.
	 */
	private int status;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mission, null);
		initData();

		initView();
		return mView;
	}

	private void initData() {
		datas = new ArrayList<TaskData>();
		adapter = new MissionAdapter(datas, getActivity());
	}

	private void initView() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar months run from 0 to 11, so month + 1 is used wherever a month number is shown
		// or passed to Joda-Time.
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);
		tv_time = (TextView) mView.findViewById(R.id.tv_time_mission);
		tv_time.setText(year + "年" + (month + 1) + "月");
		// 当月第一秒到最后一秒的时间戳（秒）
		DateTime dtinit = new DateTime(year, month + 1, 1, 0, 0);
		start = dtinit.getMillis() / 1000;
		// The first second of next month minus one gives the last second of this month; for a
		// 30-day month, end = start + 2592000 - 1.
		end = dtinit.plusMonths(1).getMillis() / 1000 - 1;
		tv_time.setOnClickListener(this);
		ll_select = (LinearLayout) mView.findViewById(R.id.ll_select);
		tv_select1 = (TextView) mView.findViewById(R.id.tv_select1);
		tv_select2 = (TextView) mView.findViewById(R.id.tv_select2);
		tv_select3 = (TextView) mView.findViewById(R.id.tv_select3);
		setListener();
		lv_mission = (PullToRefreshListView) mView
				.findViewById(R.id.lv_mission);
		lv_mission.setAdapter(adapter);
		// BOTH enables pull-down, which reloads from page 0, and pull-up, which fetches the next
		// page.
		lv_mission.setMode(Mode.BOTH);
		lv_mission
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						{
							page = 0;
							queryType = 1;
							getMissionsForWork();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						{
							// page is left where the last success put it, so this asks for the
							// following page and the callback appends the result.
							queryType = 2;
							getMissionsForWork();
						}
					}
				});
		lv_mission.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						MissionDetailActivity.class);
				// Positions here are one ahead of datas, so position 1 maps to datas.get(0).
				intent.putExtra("missionid", datas.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}

	private void setListener() {
		// Tapping the container only expands the selector; collapsing happens by picking an
		// option.
		ll_select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!optionsShown) {
					tv_select1.setVisibility(View.VISIBLE);
					tv_select2.setVisibility(View.VISIBLE);
					tv_select3.setVisibility(View.VISIBLE);
					optionsShown = true;
				}
			}
		});
		tv_select1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With the options shown, picking this one hides the other two so it alone stays
				// visible as the current choice, sets status 0 and reloads; with them collapsed,
				// the tap expands the selector instead.
				if (optionsShown) {
					tv_select2.setVisibility(View.GONE);
					tv_select3.setVisibility(View.GONE);
					optionsShown = false;
					status = 0;
					refresh();
				} else {
					tv_select1.setVisibility(View.VISIBLE);
					tv_select2.setVisibility(View.VISIBLE);
					tv_select3.setVisibility(View.VISIBLE);
					optionsShown = true;
				}
			}
		});
		tv_select2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (optionsShown) {
					tv_select1.setVisibility(View.GONE);
					tv_select3.setVisibility(View.GONE);
					optionsShown = false;
					status = 2;
					refresh();
				} else {
					tv_select1.setVisibility(View.VISIBLE);
					tv_select2.setVisibility(View.VISIBLE);
					tv_select3.setVisibility(View.VISIBLE);
					optionsShown = true;
				}
			}
		});
		tv_select3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (optionsShown) {
					tv_select1.setVisibility(View.GONE);
					tv_select2.setVisibility(View.GONE);
					optionsShown = false;
					status = 1;
					refresh();
				} else {
					tv_select1.setVisibility(View.VISIBLE);
					tv_select2.setVisibility(View.VISIBLE);
					tv_select3.setVisibility(View.VISIBLE);
					optionsShown = true;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_time_mission:
			View timepickerview = LayoutInflater.from(getActivity()).inflate(
					R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(getActivity());
			// The picker always opens at the date captured in initView, because the confirm
			// handler below changes only the label, start and end, not year or month.
			wheelMain = new WheelMain(timepickerview, 3);
			wheelMain.screenheight = screenInfo.getHeight();
			wheelMain.initDateTimePicker(year, month, day, hour, min);
			new AlertDialog.Builder(getActivity())
					.setView(timepickerview)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									tv_time.setText(wheelMain.getTime());
									DateTime dt = new DateTime(wheelMain
											.getYearNum(), wheelMain
											.getMonthNum(), 1, 0, 0);
									start = dt.getMillis() / 1000;
									// Uses the same month-window arithmetic as initView, built
									// from the picked year and month with the day fixed at 1.
									end = dt.plusMonths(1).getMillis() / 1000 - 1;
									refresh();
								}
							}).setNegativeButton("取消", null).show();
			break;
		}

	}

	@Override
	public void onResume() {
		// Reloads on every resume, including the first display, so returning from
		// MissionDetailActivity shows fresh rows; onCreateView itself sends no request.
		refresh();
		super.onResume();
	}

	private void refresh() {
		// Emptying the list before the request keeps rows from the old month or filter from
		// showing while the new page loads.
		datas.clear();
		adapter.notifyDataSetChanged();
		page = 0;// 上新的请求的页数,新的为0开始
		queryType = 1;// 0:初次加载，1：下拉刷新 2：加载更多
		getMissionsForWork();
	}

	/*
	 * 我的任务:工作
	 */
	private void getMissionsForWork() {
		FinalHttp fh = new FinalHttp();
		String url = ConnectConstant.M_WORK_TIMELINE;
		AjaxParams params = new AjaxParams();
		params.put("uid", "" + IMLoginManager.instance().getLoginId());
		params.put("start", "" + start);
		params.put("end", "" + end);
		// A status of 0 means no filter, so the parameter is omitted.
		if (status != 0) {
			params.put("status", "" + status);
		}
		params.put("page", "" + page);// 页
		params.put("size", "" + pageSize);// 每页数量
		fh.get(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Map<String, String> map = JsonUtil.parseResult(s);
				// Only a status of "1" counts as success; any other value ends the refresh
				// animation and shows the returned msg.
				if ("1".equals(map.get("status"))) {
					lv_mission.onRefreshComplete();
					if (queryType == 0 || queryType == 1) {
						datas.clear();
						adapter.notifyDataSetChanged();
					}
					// page advances on every success, even when the task array comes back empty.
					page++;

					try {
						String dataStr = new JSONObject(JsonUtil
								.extractionJsonDataFromReqjson(s))
								.getString("task");
						Type type = new TypeToken<List<TaskData>>() {
						}.getType();
						List<TaskData> temp = JsonUtil
								.extractionObjFromReqjson2(dataStr, type);
						// A null or empty result adds nothing, so the list keeps the rows it
						// already had.
						if (temp != null && temp.size() > 0) {
							datas.addAll(temp);
							adapter.notifyDataSetChanged();
							lv_mission.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					lv_mission.onRefreshComplete();
					toast(map.get("msg"));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				lv_mission.onRefreshComplete();
				// strMsg is shown first when it is non-empty, followed by the fixed network-error
				// message.
				toast(strMsg);
				toast("网络错误,稍后再试");
			}
		});
	}

	public void toast(String msg) {
		// getActivity() is null after the fragment detaches, which a late HTTP callback can hit;
		// the toast is then skipped, as are null or empty messages.
		if (msg != null && !TextUtils.isEmpty(msg) && getActivity() != null)
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
