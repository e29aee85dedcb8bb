/*
 * Shows a task reminder screen: a pull-to-refresh list of tasks, counters for received, sent and
 * pending tasks, and two rows that open the received-task and sent-task screens. onCreateView
 * builds the view once, and initRes wires the title bar, the adapter and the listeners. Every
 * resume and every pull-down resets paging and calls getMissions, which reloads the counters and
 * replaces the list. Every pull-up calls getMissionReminds, which appends the next page of
 * unclaimed tasks. The shared fields queryType and page tell the network callbacks whether to
 * clear the list and which page to ask for next.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.activity.MissionAcceptActivity;
import com.brivazo.tt.ui.activity.MissionDetailActivity;
import com.brivazo.tt.ui.activity.MissionMySendActivity;
import com.brivazo.tt.ui.adapter.MissionRemindAdapter;
import com.brivazo.tt.ui.base.TTBaseFragment;
import com.brivazo.tt.ui.entity.MissionRemindData;
import com.brivazo.tt.utils.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 任务提醒
 * 
 */
public class MissionRemindFragment extends TTBaseFragment implements View.OnClickListener {

    private static final String TAG = "MissionRemindFragment";
    private View curView = null;
    private RelativeLayout rl_accept, rl_mysend;
    private PullToRefreshListView lv_missionremind;
    private MissionRemindAdapter adapter;
    /**
     * Backing list handed to the adapter in initData; it is changed in place and followed by
     * adapter.notifyDataSetChanged().
     */
    private List<MissionRemindData> datas;
    /**
     * Set before each request: 0 (the initial value) or 1 makes a successful response clear the
     * list first, and 2 makes it append.
     */
    private int queryType = 0;
    /**
     * Page number sent by getMissionReminds. It is reset to 0 before getMissions and raised by one
     * after each successful response, so the first pull-up after a refresh asks for page 1.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * received_total from the last successful getMissions response, reused when a tapped task is
     * removed.
     */
    private int num;

    /**
     * @Description 初始化处理逻辑
     */
    @Override
    protected void initHandler() {

    }

    /**
     * Because a root is passed, inflate attaches the layout to topContentView and returns that
     * root. A recreated view is only detached from its old parent, so initRes and its listeners
     * are set up once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (curView != null) {
            ((ViewGroup) curView.getParent()).removeView(curView);// 保证View只有一个parent
        } else {
            curView = inflater.inflate(R.layout.tt_fragment_missionremind2, topContentView);
            initRes();
        }
        return curView;
    }

    @Override
    public void onResume() {
        // Resets paging so that every return to this screen reloads the counters and replaces the
        // list rather than appending to it.
        page = 0;
        queryType = 1;
        getMissions();
        super.onResume();
    }

    /**
     * @Description 初始化资源和界面
     */
    private void initRes() {
        // 设置标题
        setTopTitle(getActivity().getString(R.string.top_title_missionremind));
        setTopLeftButton(R.drawable.tt_top_back);
        topLeftContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });

        // initData must come before initView because initView hands the adapter to the list.
        initData();
        initView();
    }

    private void initData() {
        datas = new ArrayList<MissionRemindData>();
        adapter = new MissionRemindAdapter(datas, getActivity());
    }

    private void initView() {
        rl_accept = (RelativeLayout) curView.findViewById(R.id.rl_accept);
        rl_mysend = (RelativeLayout) curView.findViewById(R.id.rl_mysend);

        rl_accept.setOnClickListener(this);
        rl_mysend.setOnClickListener(this);

        lv_missionremind = (PullToRefreshListView) curView.findViewById(R.id.lv_missionremind);
        lv_missionremind.setAdapter(adapter);
        // BOTH enables pull-down (reload through getMissions) and pull-up (next page through
        // getMissionReminds).
        lv_missionremind.setMode(PullToRefreshBase.Mode.BOTH);
        lv_missionremind.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                queryType = 1;
                getMissions();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Keeps page as it is, so the request continues from the page after the last
                // successful load.
                queryType = 2;
                getMissionReminds();
            }
        });

        lv_missionremind.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MissionDetailActivity.class);
                // The pull-to-refresh header takes list position 0, so the task at data index i is
                // shown at position i + 1.
                intent.putExtra("missionid", datas.get(position - 1).getId());
                startActivity(intent);

                // 更新显示的任务信息
                datas.remove(position - 1);
                // The tapped task is removed locally with no server call. The pending text then
                // shows the remaining list size, and the received count shows the cached num plus
                // one.
                adapter.notifyDataSetChanged();
                ((TextView) curView.findViewById(R.id.tv_unread)).setText(datas.size() + "条任务待处理");
                ((TextView) curView.findViewById(R.id.tv_num)).setText((num + 1) + "条");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.rl_accept:
            // 我接收的任务
            Intent intent = new Intent(getActivity(), MissionAcceptActivity.class);
            startActivity(intent);
            break;
        case R.id.rl_mysend:
            // 我发送的任务
            intent = new Intent(getActivity(), MissionMySendActivity.class);
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    /**
     * 获取任务统计列表
     */
    private void getMissions() {
        // Sends no page parameter; the response carries the counters plus a task array that
        // replaces the list when queryType is 0 or 1.
        FinalHttp fh = new FinalHttp();
        String url = ConnectConstant.M_TASK + "?uid=" + IMLoginManager.instance().getLoginId();
        Log.e(TAG, "url==" + url);

        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);

                Map<String, String> map = JsonUtil.parseResult(s);
                Log.e(TAG, "s==" + s);

                // Any status other than "1" only stops the refresh animation and shows the
                // server's msg.
                if ("1".equals(map.get("status"))) {
                    // 刷新
                    lv_missionremind.onRefreshComplete();

                    if (queryType == 0 || queryType == 1) {
                        datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Raised even though this request does not use page. After a reload page is
                    // therefore 1, which is the page the next pull-up requests.
                    page++;

                    try {
                        // If any key (task, received_total, send_total, total) is missing, the
                        // JSONException skips the remaining steps. Text views already set keep
                        // their new values and the list stays cleared.
                        JSONObject dataJson = new JSONObject(JsonUtil.extractionJsonDataFromReqjson(s));
                        String dataStr = dataJson.getString("task");
                        ((TextView) curView.findViewById(R.id.tv_num)).setText(dataJson.getInt("received_total")
                                + "条");
                        num = dataJson.getInt("received_total");
                        ((TextView) curView.findViewById(R.id.tv_num2)).setText(dataJson.getInt("send_total") + "条");

                        ((TextView) curView.findViewById(R.id.tv_unread)).setText(dataJson.getInt("total")
                                + "条任务待处理");

                        Log.e(TAG, "dataStr==" + dataStr);
                        // The TypeToken keeps the generic List<MissionRemindData> type so the
                        // parser can build typed elements.
                        Type type = new TypeToken<List<MissionRemindData>>() {
                        }.getType();
                        List<MissionRemindData> temp = JsonUtil.extractionObjFromReqjson2(dataStr, type);
                        // A null or empty page leaves the list unchanged, so pulling past the last
                        // page adds nothing.
                        if (temp != null && temp.size() > 0) {
                            datas.addAll(temp);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    lv_missionremind.onRefreshComplete();
                    toast(map.get("msg"));
                }
            }

            // onRefreshComplete is called on every path so the pull indicator never stays
            // spinning. Both the library message and a fixed network error message are shown.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                lv_missionremind.onRefreshComplete();
                toast(strMsg);
                toast("网络错误,稍后再试");
            }
        });
    }

    /**
     * 获取当前未领取的任务列表
     */
    private void getMissionReminds() {
        FinalHttp fh = new FinalHttp();
        // The page size is fixed at 10. For example, after a reload page is 1, so the URL ends
        // with page=1&size=10, and a successful response moves page to 2.
        String url = ConnectConstant.M_TASK_UNRECEIVEDLIST + "?uid=" + IMLoginManager.instance().getLoginId() + "&page="
                + page + "&size=" + pageSize;
        Log.e(TAG, "url==" + url);

        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);

                Map<String, String> map = JsonUtil.parseResult(s);
                Log.e(TAG, "s==" + s);

                if ("1".equals(map.get("status"))) {
                    // 刷新
                    lv_missionremind.onRefreshComplete();

                    // A pull-up always sets queryType to 2 first, so this clear runs only if this
                    // method is called while queryType is still 0 or 1.
                    if (queryType == 0 || queryType == 1) {
                        datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                    page++;

                    try {
                        // Only the task array is read here; the counters are left as getMissions
                        // last set them.
                        String dataStr = new JSONObject(JsonUtil.extractionJsonDataFromReqjson(s)).getString("task");
                        Log.e(TAG, "dataStr==" + dataStr);
                        Type type = new TypeToken<List<MissionRemindData>>() {
                        }.getType();
                        List<MissionRemindData> temp = JsonUtil.extractionObjFromReqjson2(dataStr, type);
                        if (temp != null && temp.size() > 0) {
                            datas.addAll(temp);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    lv_missionremind.onRefreshComplete();
                    toast(map.get("msg"));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                lv_missionremind.onRefreshComplete();
                toast(strMsg);
                toast("网络错误,稍后再试");
            }
        });
    }

    /**
     * Skips null or empty messages, and skips everything once the fragment has no activity, since
     * a callback can arrive after the fragment is detached.
     */
    public void toast(String msg) {
        if (msg != null && !TextUtils.isEmpty(msg) && getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
