/*
 * Lists the tasks the logged-in user has sent, ten per page, in a pull-to-refresh list under the
 * base fragment's top bar, with a back button that finishes the activity. onCreateView builds the
 * view and fires the first getMissions() only once; later calls return the cached view. Pull-down
 * resets to page 0 and replaces the rows, pull-up appends the next page, and tapping a row opens
 * MissionDetailActivity with that task's id.
 */
package com.brivazo.tt.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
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
import com.brivazo.tt.ui.adapter.MissionAcceptAdapter;
import com.brivazo.tt.ui.base.TTBaseFragment;
import com.brivazo.tt.ui.entity.MissionMySendInfoData;
import com.brivazo.tt.utils.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionMySendFragment extends TTBaseFragment{

	private static final String TAG = "MissionMySendFragment";
	/**
	 * Cached root view, kept across onCreateView calls so the list and its loaded rows survive
	 * view re-creation.
	 */
	private View curView = null;
	private PullToRefreshListView lv_mission_accept;
	private List<MissionMySendInfoData> datas;
	private MissionAcceptAdapter adapter;
	
	private int queryType = 0;// 0:初次加载，1：下拉刷新 2：加载更多

	private int page = 0;// 上新的请求的页数,新的为0开始
	private int pageSize = 10;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused view is still attached to its previous parent and must be detached before it is
		// returned, since a view with a parent cannot be added to a new container.
		if (curView != null) {
		    ((ViewGroup) curView.getParent()).removeView(curView);
		} else {
			// With a non-null root, inflate attaches the layout to topContentView and returns that
			// root, so curView is the base fragment's content view and findViewById searches
			// inside it.
			curView = inflater.inflate(R.layout.tt_fragment_missionaccept, topContentView);
			initRes();
			getMissions();
		}
		return curView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Unlike MissionFragment, nothing reloads here; the list changes only through pulling.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initRes() {
		setTopTitle(getActivity().getString(R.string.top_title_missionmysend));
		setTopLeftButton(R.drawable.tt_top_back);
		topLeftContainerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		initData();
		initView();
	}

	private void initData() {
		datas = new ArrayList<MissionMySendInfoData>();
		adapter = new MissionAcceptAdapter(datas, getActivity());
	}
	
	private void initView() {
		lv_mission_accept = (PullToRefreshListView) curView.findViewById(R.id.lv_missionaccept);
		lv_mission_accept.setAdapter(adapter);
		lv_mission_accept.setMode(Mode.BOTH);
		lv_mission_accept.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				{
					page = 0;
					queryType = 1;
					getMissions();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				{
					queryType = 2;
					getMissions();
				}
			}
		});
		lv_mission_accept.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						MissionDetailActivity.class);
				// Row positions are one ahead of datas, so position - 1 indexes the tapped task.
				intent.putExtra("missionid", datas.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}
	
	private void getMissions(){
		FinalHttp fh = new FinalHttp();
		// The query is built into the URL by hand, and page is read at call time, so the page
		// advanced by the last success is the one requested.
		String url = ConnectConstant.M_TASK_SENDLIST + "?uid="+IMLoginManager.instance().getLoginId()+"&page="+page+"&size="+pageSize;
		Log.e(TAG, "url=="+url);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Map<String, String> map = JsonUtil.parseResult(s);
				Log.e(TAG, "s=="+s);
				if ("1".equals(map.get("status"))) {
					lv_mission_accept.onRefreshComplete();
					// queryType 0 (the first load) or 1 (pull-down) replaces the rows; 2 (pull-up)
					// keeps them and appends.
					if (queryType == 0 || queryType == 1) {
						datas.clear();
						adapter.notifyDataSetChanged();
					}
					// Advanced on every success, even when the task array comes back empty.
					page++;

					try {
						String dataStr = new JSONObject(JsonUtil
								.extractionJsonDataFromReqjson(s))
								.getString("task");
						Log.e(TAG, "dataStr=="+dataStr);
						// The task field of the response data is parsed into MissionMySendInfoData
						// items using this Gson type token.
						Type type = new TypeToken<List<MissionMySendInfoData>>() {
						}.getType();
						List<MissionMySendInfoData> temp = JsonUtil
								.extractionObjFromReqjson2(dataStr, type);
						if (temp != null && temp.size() > 0) {
							datas.addAll(temp);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					lv_mission_accept.onRefreshComplete();
					toast(map.get("msg"));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				lv_mission_accept.onRefreshComplete();
				toast(strMsg);
				// strMsg is shown first when it is non-empty, followed by the fixed network-error
				// message.
				toast("网络错误,稍后再试");
			}
		});
	}

	public void toast(String msg) {
		// getActivity() is null once the fragment is detached, which a late callback can hit; the
		// toast is then skipped, as are null or empty messages.
		if (msg != null && !TextUtils.isEmpty(msg) && getActivity() != null)
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Left empty because this fragment sets up no handler.
	 */
	@Override
	protected void initHandler() {
	}
}
