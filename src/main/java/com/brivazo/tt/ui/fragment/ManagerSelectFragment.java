/*
 * Picks one colleague from a list and returns it to the calling activity. initData reads the type
 * extra from the activity's intent and sets up the adapter. initRes chooses the title from that
 * type and wires the list, and httpGetUsers fills the list once from the server. A tapped row is
 * put into the same intent under "manager" and sent back with RESULT_OK before the activity
 * finishes.
 */
package com.brivazo.tt.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.adapter.ManagerSelectAdapter;
import com.brivazo.tt.ui.base.TTBaseFragment;
import com.brivazo.tt.ui.entity.MemberData;
import com.brivazo.tt.utils.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerSelectFragment extends TTBaseFragment {

	private static final String TAG = ManagerSelectFragment.class
			.getSimpleName();

	private View curView = null;

	/**
	 * The activity's launching intent, reused as the result intent, so the caller gets back its
	 * own extras plus the chosen member.
	 */
	Intent intent;
	/**
	 * Expected to be "manager" or "shenpiren" from the launching intent; any other value leaves
	 * the title unset.
	 */
	private String type = "";// manager shenpiren

	private ListView lv_select_manager;

	private List<MemberData> datas;
	private ManagerSelectAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reuses the built view on re-creation, so the user list is loaded only the first time.
		if (curView != null) {
			((ViewGroup) curView.getParent()).removeView(curView);
		} else {
			curView = inflater.inflate(R.layout.tt_fragment_managerselect,
					topContentView);

			// Must come before initRes, which reads type and attaches the adapter.
			initData();

			initRes();

			httpGetUsers();
		}

		return curView;
	}

	@Override
	protected void initHandler() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initData() {
		intent = getActivity().getIntent();
		type = intent.getStringExtra("type");

		datas = new ArrayList<MemberData>();
		adapter = new ManagerSelectAdapter(datas, getActivity());
	}

	private void initRes() {

		if (type.equals("manager")) {
			setTopTitle(getActivity().getString(R.string.top_title_managerselect));
		} else if (type.equals("shenpiren")) {
			setTopTitle("选取审批人");
		}

		setTopLeftButton(R.drawable.tt_top_back);

		topLeftContainerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		lv_select_manager = (ListView) curView
				.findViewById(R.id.lv_select_manager);
		lv_select_manager.setAdapter(adapter);
		lv_select_manager.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Plain ListView with no header rows, so position indexes datas directly.
				MemberData result = datas.get(position);
				intent.putExtra("manager", result);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
	}

	/**
	 * 网络请求 获取同事列表
	 * 
	 */
	private void httpGetUsers() {

		FinalHttp fh = new FinalHttp();
		// uid is appended to the URL as a query string instead of being passed as request params.
		String url = ConnectConstant.M_USER_COLLEAGUE + "?uid="
				+ IMLoginManager.instance().getLoginId();

		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				Map<String, String> map = JsonUtil.parseResult(t);
				if ("1".equals(map.get("status"))) {

					// Cleared before parsing; the adapter is notified only after members have been
					// added.
					datas.clear();

					try {
						JSONObject json = new JSONObject(
								JsonUtil.extractionJsonDataFromReqjson(t));
						String dataStr = json.getString("users");

						Log.e(TAG, "dataStr==" + dataStr);

						List<MemberData> temp;
						Type type = new TypeToken<List<MemberData>>() {
						}.getType();
						temp = JsonUtil.extractionObjFromReqjson2(dataStr,
								type);
						if (temp != null && temp.size() > 0) {
							datas.addAll(temp);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed body gets the same message as a network failure.
						toast("网络错误,稍后再试");
					}

				} else {
					toast(map.get("msg"));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				toast("网络错误,稍后再试");
			}
		});

	}

	public void toast(String msg) {
		if (msg != null && !TextUtils.isEmpty(msg) && getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

}
