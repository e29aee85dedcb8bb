/*
 * Shows approval reminders for the current user as a paged list inside the title-bar frame of
 * TTBaseFragment, with a back button that finishes the host activity. Two tabs, marked by text
 * color and an underline view, switch status between "pending" and "done". A tab change, a
 * pull-down and every onResume reset paging and reload, while a pull-up requests the next page.
 * getApprovalRemind sends uid, status, page and size, and its reply handler replaces or extends
 * datas, reading status, page and queryType as they stand when the reply arrives. Tapping a row
 * opens ApprovalDetailActivity with the item's id.
 */
package com.brivazo.tt.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.brivazo.tt.ui.adapter.ApprovalRemindAdapter;
import com.brivazo.tt.ui.base.TTBaseFragment;
import com.brivazo.tt.ui.entity.ApprovalRemindData;
import com.brivazo.tt.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalRemindFragment extends TTBaseFragment implements View.OnClickListener {

    private static final String TAG = "ApprovalRemindFragment";

    private View curView = null;

    private TextView left;
    private TextView right;

    /**
     * Underline markers below each tab; onClick keeps only the selected tab's marker visible.
     */
    private View v_left;
    private View v_right;

    private PullToRefreshListView lv_approval_remind;

    private List<ApprovalRemindData> datas;
    private ApprovalRemindAdapter adapter;

    /**
     * Opaque ARGB text colors: blue for the selected tab, black for the other.
     */
    private int tabPressedColor = 0xff1291ff;
    private int tabNormalColor = 0xff000000;

    /**
     * Only 2 makes a successful reply append; 0 and 1 make it empty datas first.
     */
    private int queryType = 0;// 0：默认加载,1：下拉加载，2：上拉加载
    /**
     * Zero-based page sent to the server, advanced after each reply with status "1": a refresh
     * loads page 0, and the next pull-up asks for page 1 of size 10.
     */
    private int page = 0;
    private int pageSize = 10;

    private String status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reusing the kept view preserves the list and paging state; it must leave its previous
        // parent before it can be returned again.
        if (curView != null) {
            ((ViewGroup) curView.getParent()).removeView(curView);
            return curView;
        }
        // With a non-null root, inflate attaches the layout to topContentView and returns that
        // root, so curView is the base fragment's content view and later lookups search inside it.
        curView = inflater.inflate(R.layout.tt_fragment_approvalremind, topContentView);

        initRes();

        return curView;
    }

    /**
     * 初始化资源
     */
    private void initRes() {
        // The title bar is set up before the list, then data before views, because initView hands
        // adapter to the list.
        setTopTitle(getActivity().getString(R.string.top_title_approvalremind));
        this.setTopLeftButton(R.drawable.tt_top_back);
        // The back area closes the whole host activity, not just this fragment.
        this.topLeftContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });

        initData();
        initView();
    }

    private void initData() {
        status = "pending";
        datas = new ArrayList<ApprovalRemindData>();
        adapter = new ApprovalRemindAdapter(datas, getActivity());
    }

    private void initView() {
        left = (TextView) curView.findViewById(R.id.tab_approval_left_remind);
        right = (TextView) curView.findViewById(R.id.tab_approval_right_remind);
        v_left = curView.findViewById(R.id.v_tab_approval_left_remind);
        v_right = curView.findViewById(R.id.v_tab_approval_right_remind);

        left.setOnClickListener(this);
        right.setOnClickListener(this);

        lv_approval_remind = (PullToRefreshListView) curView
                .findViewById(R.id.lv_approval_remind);
        lv_approval_remind.setAdapter(this.adapter);
        lv_approval_remind.setMode(PullToRefreshBase.Mode.BOTH);
        lv_approval_remind
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull-down always starts over at the first page and replaces the rows.
                        page = 0;
                        queryType = 1;
                        getApprovalRemind();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // page is kept, so the next unread page is fetched and appended.
                        queryType = 2;
                        getApprovalRemind();
                    }
                });

        lv_approval_remind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(getActivity(),ApprovalDetailActivity.class);
                // Row positions run one ahead of datas, so position 1 opens datas.get(0).
                intent.putExtra("approvalid", datas.get(position-1).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tab_approval_left_remind:
            left.setTextColor(tabPressedColor);
            right.setTextColor(tabNormalColor);

            // INVISIBLE rather than GONE keeps the hidden marker's space, so the tabs don't shift
            // when switching.
            v_left.setVisibility(View.VISIBLE);
            v_right.setVisibility(View.INVISIBLE);

            // Re-tapping the shown tab only restyles it; a reload happens only when status
            // changes.
            if (!status.equals("pending")) {
                status = "pending";
                refresh();
            }
            break;
        case R.id.tab_approval_right_remind:
            right.setTextColor(tabPressedColor);
            left.setTextColor(tabNormalColor);

            v_right.setVisibility(View.VISIBLE);
            v_left.setVisibility(View.INVISIBLE);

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
    protected void initHandler() {

    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume()status==" + status);
        // Called on every resume, including the first display, so the list reloads from page 0
        // each time the screen returns.
        refresh();

        super.onResume();
    }

    private void refresh() {
        // Emptying the list at once keeps the previous tab's rows from showing while the new
        // status loads.
        datas.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        queryType = 1;
        getApprovalRemind();
    }

    /**
     * 审批提醒
     */
    private void getApprovalRemind() {
        FinalHttp fh = new FinalHttp();
        String mUrl = ConnectConstant.M_EXAMINE;
        AjaxParams params = new AjaxParams();
        params.put("uid", (IMLoginManager.instance().getLoginId()) + "");
        // status is set in initData and only reassigned to literals, so it is never null here.
        params.put("status", status );
        params.put("page", page + "");
        params.put("size", pageSize + "");
        Log.e(TAG, "getApprovalRemind()status==" + status);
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
                    lv_approval_remind.onRefreshComplete();
                    if (queryType == 0 || queryType == 1) {
                        datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // page advances once the server reports success, before the body is parsed.
                    page++;
                    try {
                        // The rows are under the key examine within the extracted data; a missing
                        // key makes org.json throw JSONException.
                        String dataStr = new JSONObject(JsonUtil
                                .extractionJsonDataFromReqjson(s))
                                .getString("examine");
                        List<ApprovalRemindData> temp = JsonUtil
                                .extractionObjFromReqjson2(
                                        dataStr,
                                        new TypeToken<List<ApprovalRemindData>>() {
                                        }.getType());
                        // A null or empty page adds nothing, so the list stays as cleared or as
                        // already loaded.
                        if (temp != null && temp.size() > 0) {
                            datas.addAll(temp);
                            adapter.notifyDataSetChanged();
                            lv_approval_remind.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // A body that fails to parse is only logged; no message reaches the user.
                        e.printStackTrace();
                    }
                } else {
                    lv_approval_remind.onRefreshComplete();
                    toast(map.get("msg"));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The indicator is stopped so the list leaves its refreshing state, then the
                // library's message, if any, is shown before the generic one.
                lv_approval_remind.onRefreshComplete();
                toast(strMsg);
                toast("网络错误,稍后再试");
            }
        });
    }

    public void toast(String msg) {
        // Ignores null or empty text, and stays silent once the fragment has no activity, as when
        // a reply lands after it is detached.
        if (msg != null && !TextUtils.isEmpty(msg) && getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

}
