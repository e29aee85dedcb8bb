/*
 * Lets the user choose the project for a task and hands the choice back to the calling activity.
 * The user's projects are fetched from the project endpoint on every resume. The one passed in as
 * "project_check" is marked checked, and a tapped row, or an empty ProjectData for "no project",
 * is returned in the "project" extra with RESULT_OK. A dialog creates a new project through the
 * create endpoint and then refetches the list. The list datas is shared with the adapter, so it is
 * changed in place and then followed by notifyDataSetChanged.
 */
package com.brivazo.tt.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.adapter.ProjectSettingAdapter;
import com.brivazo.tt.ui.base.TTBaseFragment;
import com.brivazo.tt.ui.entity.ProjectData;
import com.brivazo.tt.ui.entity.ProjectInfoData;
import com.brivazo.tt.utils.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectSettingFragment extends TTBaseFragment implements
        View.OnClickListener {
    private static final String TAG = "ProjectSettingFragment";
    private View curView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is kept and detached from its old parent on later calls, so initData and
        // initRes run only once.
        if (curView != null) {
            ((ViewGroup) curView.getParent()).removeView(curView);
            return curView;
        }
        curView = inflater.inflate(R.layout.tt_fragment_projectsetting,
                topContentView);
        // initData must run first, because initRes gives the list the adapter that initData
        // builds.
        initData();
        initRes();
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
        // The list is refetched on every resume, so it refreshes whenever the screen comes back
        // into view.
        httpGetProjectInfo();
        super.onResume();

    }

    private ListView lv_select_project;
    /**
     * The same list instance is handed to the adapter. It must be cleared and refilled, never
     * replaced, or the adapter would keep showing the old list.
     */
    private List<ProjectData> datas;
    private ProjectSettingAdapter adapter;
    /**
     * The activity's own launch intent is reused as the result intent, so any extras from the
     * caller travel back along with "project".
     */
    Intent intent;
    private ProjectData project;

    private void initData() {
        intent = getActivity().getIntent();
        project = (ProjectData) intent.getSerializableExtra("project_check");
        datas = new ArrayList<>();
        adapter = new ProjectSettingAdapter(datas, getActivity());
    }

    private void initRes() {
        setTopTitle(getActivity().getString(R.string.top_title_projectsetting));
        setTopLeftButton(R.drawable.tt_top_back);
        topLeftContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        curView.findViewById(R.id.ll_new_project).setOnClickListener(this);
        curView.findViewById(R.id.ll_no_project).setOnClickListener(this);

        lv_select_project = (ListView) curView
                .findViewById(R.id.lv_select_project);
        lv_select_project.setAdapter(adapter);
        lv_select_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long rowId) {
                // The row position indexes datas directly, which relies on the adapter showing
                // datas in the same order.
                intent.putExtra("project", datas.get(position));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Fetches the user's projects and rebuilds datas. The "project" field inside the response's
     * data object is read as a list of ProjectInfoData, and each entry becomes an unchecked
     * ProjectData.
     */
    private void httpGetProjectInfo() {
        FinalHttp fh = new FinalHttp();
        String url = ConnectConstant.M_PROJECT + "?uid="
                + IMLoginManager.instance().getLoginId();

        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                Map<String, String> map = JsonUtil.parseResult(json);
                if ("1".equals(map.get("status"))) {
                    // Old rows are cleared only when the status is "1". On any other status they
                    // stay in datas while the list is hidden.
                    datas.clear();
                    // 解析数据，更新列表
                    JSONObject dataJson;
                    try {
                        dataJson = new JSONObject(JsonUtil.extractionJsonDataFromReqjson(json));
                        String dataStr = dataJson.getString("project");

                        // The anonymous TypeToken subclass keeps the generic type
                        // List<ProjectInfoData>, so JSON parsing can build the right element type.
                        Type type = new TypeToken<List<ProjectInfoData>>() {
                        }.getType();
                        List<ProjectInfoData> temp = JsonUtil.extractionObjFromReqjson2(dataStr, type);
                        if (temp != null) {
                            if (temp.size() > 0) {
                                for (ProjectInfoData info : temp) {
                                    datas.add(new ProjectData(info.getId(), info.getName(), false));
                                }
                                // Every row whose id matches the incoming project is checked. With
                                // no incoming project, all rows stay unchecked.
                                if(project!=null){
                                    for(ProjectData data:datas){
                                        if(project.getId()==data.getId()){
                                            data.setCheck(true);
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                lv_select_project.setVisibility(View.VISIBLE);
                                curView.findViewById(R.id.tv_noproject_notice).setVisibility(View.GONE);
                            } else {
                                lv_select_project.setVisibility(View.GONE);
                                curView.findViewById(R.id.tv_noproject_notice).setVisibility(View.VISIBLE);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // datas was already cleared above, so the adapter is told to redraw the
                        // now-empty list before the error toast.
                        adapter.notifyDataSetChanged();
                        toast("网络错误,稍后再试");

                    }
                } else {
                    lv_select_project.setVisibility(View.GONE);
                    curView.findViewById(R.id.tv_noproject_notice).setVisibility(View.VISIBLE);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.ll_new_project:
            inputTitleDialog2();
            break;
        case R.id.ll_no_project:
            // Choosing "no project" returns a fresh ProjectData from the no-argument constructor
            // instead of leaving the result empty.
            intent.putExtra("project", new ProjectData());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            break;

        default:
            break;
        }

    }

    /**
     * Plain dialog with a bare EditText. A blank name is refused with a toast; anything else is
     * sent to createNewProject.
     */
    private void inputTitleDialog() {

        final EditText inputServer = new EditText(getActivity());
        inputServer.setFocusable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请输入新项目的名称").setView(inputServer)
                .setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputName = inputServer.getText().toString().trim();
                if (inputName == null || TextUtils.isEmpty(inputName)) {
                    toast("请输入新项目的名称");
                } else {
                    createNewProject(inputName);
                }

            }
        });
        builder.show();
    }

    /**
     * Same input flow as inputTitleDialog, but it uses the tt_custom_dialog layout in a Holo light
     * dialog theme. The dialog closes after either button, even when the name was blank.
     */
    private void inputTitleDialog2() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                getActivity(), android.R.style.Theme_Holo_Light_Dialog));
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialog_view = inflater.inflate(R.layout.tt_custom_dialog, null);
        final EditText editText = (EditText) dialog_view
                .findViewById(R.id.dialog_edit_content);
        TextView dialogTitle = (TextView) dialog_view
                .findViewById(R.id.dialog_title);
        dialogTitle.setText("请输入新项目的名称?");

        builder.setView(dialog_view);
        builder.setPositiveButton(getString(R.string.tt_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputName = editText.getText().toString().trim();
                        if (inputName == null || TextUtils.isEmpty(inputName)) {
                            toast("请输入新项目的名称");
                        } else {
                            createNewProject(inputName);
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.tt_cancel), null);
        builder.show();
    }

    /**
     * Creates a project by name and then refetches the list. The new project is not selected
     * automatically; the user still has to tap it.
     */
    private void createNewProject(String project_name) {
        FinalHttp fh = new FinalHttp();
        // 项目名作为查询参数，需要编码
        String encodedName;
        try {
            // The name is URL-encoded as UTF-8 so spaces, ampersands and non-ASCII text do not
            // break the query. For example "a b&c" becomes "a+b%26c". The raw name is used only if
            // encoding throws.
            encodedName = URLEncoder.encode(project_name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedName = project_name;
        }
        String url = ConnectConstant.M_PROJECT_CREATE + "?uid="
                + IMLoginManager.instance().getLoginId() + "&project_name="
                + encodedName;
        Log.e(TAG, url);
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                Map<String, String> map = JsonUtil.parseResult(json);
                if ("1".equals(map.get("status"))) {
                    // On success only the list is reloaded, through the same fetch that onResume
                    // uses.
                    httpGetProjectInfo();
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

    /*** 弹出消息 ***/
    public void toast(String msg) {
        // Skips null or empty messages and does nothing once the fragment is detached, so server
        // messages that are missing show no toast.
        if (msg != null && !TextUtils.isEmpty(msg) && getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

}
