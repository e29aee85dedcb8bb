/*
 * Lets the user pick colleagues from a list fetched for the logged-in user, then hands the picked
 * members back to the activity that launched it. On first view creation it reads the launching
 * intent's "type" extra and creates an empty list that it shares with the adapter. It then wires
 * the title bar and sends one HTTP GET, whose response fills that same list in place. Tapping the
 * right title text collects the checked entries from the adapter, returns them under "members"
 * with RESULT_OK, and finishes the activity.
 */
package com.brivazo.tt.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.adapter.MemberSelectAdapter;
import com.brivazo.tt.ui.base.TTBaseFragment;
import com.brivazo.tt.ui.entity.MemberData;
import com.brivazo.tt.utils.JsonUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberSelectFragment extends TTBaseFragment {
    private final static String TAG = "MemberSelectFragment";
    /**
     * The inflated view is cached, so a later onCreateView call reuses it instead of inflating
     * again and refetching.
     */
    private View curView = null;
    private ListView lv_select_member;
    private List<MemberData> datas;
    private MemberSelectAdapter adapter;
    private String type = "";
    Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned; setup and the request run only on the first call.
        if (curView != null) {
            ((ViewGroup) curView.getParent()).removeView(curView);
        } else {
            curView = inflater.inflate(R.layout.tt_fragment_memberselect,
                    topContentView);
            // Order matters: initData creates datas and adapter before initRes binds the adapter,
            // and httpGetUsers later fills the list that the adapter wraps.
            initData();
            initRes();
            httpGetUsers();
        }
        return curView;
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
        adapter = new MemberSelectAdapter(datas, getActivity());
    }

    private void initRes() {

        // Only "member" and "chaosong" set a title; any other type leaves the title as it was.
        if (type.equals("member")) {
            setTopTitle(getActivity().getString(R.string.top_title_memberselect));
        } else if (type.equals("chaosong")) {
            setTopTitle("选取抄送人");
        }

        setTopLeftButton(R.drawable.tt_top_back);
        setTopRightText(getString(R.string.tt_ok));
        topLeftContainerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        topRightTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<MemberData> result = adapter.selectCheck();
                // The launching intent is reused as the result, so its original extras, including
                // "type", go back to the caller with "members"; the cast throws ClassCastException
                // if the returned list is not Serializable.
                intent.putExtra("members", (Serializable) result);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        lv_select_member = (ListView) curView.findViewById(R.id.lv_select_member);
        lv_select_member.setAdapter(adapter);
    }

    @Override
    protected void initHandler() {

    }

    private void httpGetUsers() {
        FinalHttp fh = new FinalHttp();
        // The colleague list is scoped only by the login id in the query string, for example
        // uid=42.
        String url = ConnectConstant.M_USER_COLLEAGUE + "?" + "uid=" + IMLoginManager.instance().getLoginId();

        fh.get(url, new AjaxCallBack<String>() {
            public void onSuccess(String s) {
                super.onSuccess(s);
                Map<String, String> map = JsonUtil.parseResult(s);
                if ("1".equals(map.get("status"))) {
                    // The list is cleared before parsing, so a malformed payload or an empty
                    // "users" array leaves it empty, and the adapter is notified only when at
                    // least one user arrives.
                    datas.clear();
                    try {
                        // The "users" field of the response's data object is read as a string and
                        // then deserialized into MemberData objects through the Gson TypeToken.
                        String dataStr = new JSONObject(JsonUtil.extractionJsonDataFromReqjson(s)).getString("users");
                        Type type = new TypeToken<List<MemberData>>() {
                        }.getType();
                        List<MemberData> temp = JsonUtil.extractionObjFromReqjson2(dataStr, type);
                        if (temp != null && temp.size() > 0) {
                            datas.addAll(temp);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("网络错误,稍后再试");
                    }
                } else {
                    toast(map.get("msg"));
                }
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                toast("网络错误,稍后再试");
            }
        });
    }


    /**
     * Null or empty messages are dropped, and nothing is shown once the fragment is detached,
     * because the HTTP callback can arrive after the user has left.
     */
    public void toast(String msg) {
        if (msg != null && !TextUtils.isEmpty(msg) && getActivity() != null)
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
