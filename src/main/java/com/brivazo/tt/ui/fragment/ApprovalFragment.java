/*
 * Shows the current user's approvals as a paged list with two tabs: one requests status "pending"
 * and the other "done". A tab change, a pull-down and every onResume reset page to 0, set
 * queryType 1 and call getMyApprovals. A pull-up keeps page, sets queryType 2 and calls it as
 * well. On a reply with status "1", getMyApprovals replaces or extends datas and advances page,
 * reading status, page and queryType as they stand when the reply arrives. Tapping a row opens
 * ApprovalDetailActivity with that item's id.
 */
package com.brivazo.tt.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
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
import com.brivazo.tt.ui.activity.ApprovalDetailActivity;
import com.brivazo.tt.ui.adapter.ApprovalAdapter;
import com.brivazo.tt.ui.entity.ApprovalData;
import com.brivazo.tt.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "ApprovalFragment";

    private View mView = null;

    private TextView left;
    private TextView right;

    private PullToRefreshListView lv_approval_work;

    private List<ApprovalData> datas;
    private ApprovalAdapter adapter;

    /**
     * Only 2 makes a successful reply append to datas; 0 and 1 make it clear datas first.
     */
    private int queryType = 0;// 0：默认加载,1：下拉加载，2：上拉加载
    /**
     * Zero-based page index sent to the server, growing by one after each reply with status "1": a
     * refresh loads page 0, then the first pull-up asks for page 1 with size 10.
     */
    private int page = 0;
    private int pageSize = 10;

    /**
     * Either "pending" or "done"; it records the tab being shown and is sent as the status
     * parameter.
     */
    private String status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so the list, adapter and paging state
        // survive; it is detached from its old parent first because a view can have only one
        // parent.
        if (mView != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_approval, null);

        // initData must run first, since initView hands adapter to the list.
        initData();
        initView();

        return mView;
    }

    private void initData() {
        status = "pending";
        datas = new ArrayList<ApprovalData>();
        adapter = new ApprovalAdapter(datas, getActivity());
    }

    private void initView() {
        left = (TextView) mView.findViewById(R.id.tab_approval_left);
        right = (TextView) mView.findViewById(R.id.tab_approval_right);

        left.setOnClickListener(this);
        right.setOnClickListener(this);

        lv_approval_work = (PullToRefreshListView) mView
                .findViewById(R.id.lv_approval_work);
        lv_approval_work.setAdapter(this.adapter);
        // BOTH enables the pull-down and pull-up gestures, which reach the two callbacks below.
        lv_approval_work.setMode(PullToRefreshBase.Mode.BOTH);
        lv_approval_work
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        page = 0;
                        queryType = 1;
                        getMyApprovals();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // page is left unchanged, so the page after the last loaded one is
                        // requested and appended.
                        queryType = 2;
                        getMyApprovals();
                    }
                });

        lv_approval_work.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tab_approval_left:
            left.setBackgroundResource(R.drawable.shape_tab_true);
            right.setBackgroundResource(R.drawable.shape_tab_false);

            left.setTextColor(Color.parseColor("#ffffff"));
            right.setTextColor(Color.parseColor("#1291ff"));

            // Tapping the tab already shown only restyles it; a request is sent only when status
            // actually changes.
            if (!status.equals("pending")) {
                status = "pending";
                refresh();
            }
            break;
        case R.id.tab_approval_right:
            right.setBackgroundResource(R.drawable.shape_tab_true);
            left.setBackgroundResource(R.drawable.shape_tab_false);

            right.setTextColor(Color.parseColor("#ffffff"));
            left.setTextColor(Color.parseColor("#1291ff"));

            if (!status.equals("done")) {
                status = "done";
                refresh();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent(getActivity(), ApprovalDetailActivity.class);
        // Row positions run one ahead of datas, so position 1 opens datas.get(0).
        intent.putExtra("approvalid", datas.get(position - 1).getId());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the first display after onCreateView, so the list
        // reloads from page 0 whenever the fragment returns.
        refresh();
        super.onResume();
    }

    /**
     * The old rows stay on screen until the reply arrives, where queryType 1 makes onSuccess clear
     * them.
     */
    private void refresh() {
        page = 0;
        queryType = 1;
        getMyApprovals();
    }

    /**
     * 我的审批
     */
    private void getMyApprovals() {
        FinalHttp fh = new FinalHttp();
        String mUrl = ConnectConstant.M_WORK_EXAMINE;
        AjaxParams params = new AjaxParams();
        // Concatenating an empty string turns the login id into text for the parameter.
        params.put("uid", (IMLoginManager.instance().getLoginId()) + "");
        params.put("status", status + "");
        params.put("page", page + "");
        params.put("size", pageSize + "");

        Log.e(TAG, "status==" + status);

        // Captured because a tab click may change the status field before the reply arrives.
        final String asked = status;
        fh.get(mUrl, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (!asked.equals(status)) {
                    return; // a late reply for a tab no longer shown
                }
                Map<String, String> map = JsonUtil.parseResult(s);
                // Only status "1" counts as success; any other value stops the pull indicator and
                // toasts the server's msg.
                if ("1".equals(map.get("status"))) {
                    lv_approval_work.onRefreshComplete();
                    if (queryType == 0 || queryType == 1) {
                        datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // page advances as soon as the server reports success, before the body is
                    // parsed.
                    page++;
                    try {
                        // The list sits under the key examine inside the data extracted from the
                        // reply; org.json throws JSONException if that key is missing.
                        String dataStr = new JSONObject(JsonUtil
                                .extractionJsonDataFromReqjson(s))
                                .getString("examine");
                        List<ApprovalData> temp = JsonUtil
                                .extractionObjFromReqjson2(
                                        dataStr,
                                        new TypeToken<List<ApprovalData>>() {
                                        }.getType());
                        // A null or empty page adds nothing, leaving datas as cleared above or as
                        // previously loaded.
                        if (temp != null && temp.size() > 0) {
                            datas.addAll(temp);
                            adapter.notifyDataSetChanged();
                            lv_approval_work.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("网络错误,稍后再试");
                    }
                } else {
                    lv_approval_work.onRefreshComplete();
                    toast(map.get("msg"));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The indicator is stopped so the list leaves its refreshing state; the library's
                // message, if any, is shown before the generic one.
                lv_approval_work.onRefreshComplete();
                toast(strMsg);
                toast("网络错误,稍后再试");
            }
        });
    }

    public void toast(String msg) {
        // Skips null or empty text, and does nothing once the fragment has no activity, for
        // example when a reply arrives after it is detached.
        if (msg != null && !TextUtils.isEmpty(msg) && getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
