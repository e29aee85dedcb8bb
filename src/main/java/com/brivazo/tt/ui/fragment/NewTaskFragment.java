/*
 * Builds the form for creating a new task and sends it to the server. It reads an optional preset
 * owner id and name from the hosting activity's intent. The user picks importance and start and
 * end times in dialogs, and picks project, owner and members in other activities whose results
 * come back through onActivityResult. The fields id, project, members and level hold these choices
 * until attempttosend checks the form and posts it to the task-create endpoint. On success it
 * either posts a TaskEvent on EventBus and sets the activity result, when a peer name was passed
 * in, or opens MissionMySendActivity, and then finishes the activity.
 */
package com.brivazo.tt.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.imservice.event.TaskEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.activity.ManagerSelectActivity;
import com.brivazo.tt.ui.activity.MemberSelectActivity;
import com.brivazo.tt.ui.activity.MissionMySendActivity;
import com.brivazo.tt.ui.activity.ProjectSettingActivity;
import com.brivazo.tt.ui.base.TTBaseFragment;
import com.brivazo.tt.ui.entity.MemberData;
import com.brivazo.tt.ui.entity.ProjectData;
import com.brivazo.tt.ui.entity.TaskData;
import com.brivazo.tt.utils.DateTimePickDialogUtil;
import com.brivazo.tt.utils.JsonUtil;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTaskFragment extends TTBaseFragment implements View.OnClickListener {
    private static final String TAG = "NewTaskFragment";
    private View curView = null;
    /**
     * Owner id sent as "bosshead". It comes from the "key_peerid" extra and is replaced when an
     * owner is picked. The value 0 means no owner, and attempttosend refuses to send while it is
     * 0.
     */
    private int id;
    Intent intent;
    /**
     * Peer name from the "key_peername" extra. Whether it is null decides which success path
     * attempttosend takes.
     */
    private String name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is kept across onCreateView calls. A View can have only one parent, so it is
        // detached from its old parent before being returned again, and initRes is not run a
        // second time.
        if (curView != null) {
            ((ViewGroup) curView.getParent()).removeView(curView);
            return curView;
        }
        // A root is passed, so inflate attaches the layout to topContentView and returns that
        // root. curView is therefore the base class's content container, and every findViewById
        // below searches inside it.
        curView = inflater.inflate(R.layout.tt_fragment_newmission,
                topContentView);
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
        super.onResume();

    }

    private TextView tv_improtance, tv_startline, tv_deadline, tv_days,
            tv_projectname_newmission, tv_managername_newmission,
            tv_missionmember_newmission;

    /**
     * Reads the launch extras, sets up the title bar, caches the labels that later code writes
     * into, and routes every selectable row and the send button to onClick.
     */
    private void initRes() {
        intent=getActivity().getIntent();
        id = intent.getIntExtra("key_peerid", 0);
        name = intent.getStringExtra("key_peername");
        setTopTitle(getActivity().getString(R.string.top_title_newmission));
        setTopLeftButton(R.drawable.tt_top_back);
        topLeftContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        tv_improtance = (TextView) curView.findViewById(R.id.tv_improtance);
        tv_startline = (TextView) curView.findViewById(R.id.tv_startline);
        tv_deadline = (TextView) curView.findViewById(R.id.tv_deadline);
        tv_days = (TextView) curView.findViewById(R.id.tv_days);
        tv_projectname_newmission = (TextView) curView
                .findViewById(R.id.tv_projectname_newmission);
        tv_managername_newmission = (TextView) curView
                .findViewById(R.id.tv_managername_newmission);
        // The owner label is filled in only when a non-zero peer id was passed. Otherwise it stays
        // empty until the user picks an owner.
        if(id!=0){
            tv_managername_newmission.setText(name);
        }
        tv_missionmember_newmission = (TextView) curView
                .findViewById(R.id.tv_missionmember_newmission);

        curView.findViewById(R.id.rl_select_importance).setOnClickListener(
                this);
        curView.findViewById(R.id.rl_select_starttime).setOnClickListener(this);
        curView.findViewById(R.id.rl_select_endtime).setOnClickListener(this);
        curView.findViewById(R.id.rl_select_project).setOnClickListener(this);
        curView.findViewById(R.id.rl_select_manager).setOnClickListener(this);
        curView.findViewById(R.id.rl_select_members).setOnClickListener(this);
        curView.findViewById(R.id.btn_send_newmission).setOnClickListener(this);
    }

    /**
     * Chosen project. It may be an empty ProjectData when the user picked "no project" in
     * ProjectSettingFragment. attempttosend skips project_id unless the id is non-zero.
     */
    private ProjectData project;
    private MemberData manager;
    private List<MemberData> members;
    /**
     * Request codes passed to startActivityForResult in onClick and matched again in
     * onActivityResult.
     */
    private final static int CODE_SELECT_PROJECT = 10001, // 选择工程
            CODE_SELECT_MANAGER = 10002, // 选择负责人
            CODE_SELECT_MEMBER = 10003; // 选择成员

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case CODE_SELECT_PROJECT:// 项目
            // Every branch acts only on RESULT_OK with non-null data, so a cancelled selection
            // leaves the earlier choice and its label unchanged.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        project = (ProjectData) bundle.getSerializable("project");
                        if(project!=null){
                            tv_projectname_newmission.setText(project.getName());
                        }
                    }
                }

            }
            break;

        case CODE_SELECT_MANAGER:// 负责人
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    manager=(MemberData) data.getExtras().getSerializable("manager");
                    // Picking an owner overwrites id, so the posted bosshead always follows the
                    // latest pick rather than the preset peer.
                    id=manager.getId();
                    tv_managername_newmission.setText(manager.getUsername());
                }
            }
            break;

        case CODE_SELECT_MEMBER:// 成员
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The new list replaces the old selection as a whole. The label shows the
                    // names joined by commas through getNames.
                    members=(List<MemberData>) data.getExtras().getSerializable("members");
                    tv_missionmember_newmission.setText(getNames(members));
                }
            }
            break;
        }
    }

    /**
     * Importance code sent as "level". It is the chosen dialog index plus one, and stays 1 if the
     * dialog is never used.
     */
    private int level = 1; // 1,2,3,4

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_select_importance:
            final String[] items = new String[] { "重要-紧急", "重要-不紧急",
                    "不重要-紧急", "不重要-不紧急" };

            AlertDialog.Builder builder_importance = new AlertDialog.Builder(
                    getActivity());
            builder_importance.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // For example, tapping the third entry (index 2) sets level to 3 and shows
                    // that entry's text in the label.
                    level = item + 1;
                    tv_improtance.setText(items[item]);
                }
            }).show();

            break;
        case R.id.rl_select_starttime:
            // The picker is seeded with the current time formatted by df, and it writes its result
            // into tv_startline.
            DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                    getActivity(), df.format(new Date()));
            dateTimePicKDialog.dateTimePicKDialog(tv_startline);

            break;
        case R.id.rl_select_endtime:
            // The end picker is blocked until a start exists, because it is handed the start text
            // and tv_days along with the deadline label.
            if (tv_startline.getText().toString() == null
                    || TextUtils.isEmpty(tv_startline.getText().toString())) {
                toast("请先设置开始日期");
                return;
            }
            DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(
                    getActivity(), df.format(new Date()));
            dateTimePicKDialog2.dateTimePicKDialog2(tv_deadline, tv_startline.getText().toString(), tv_days, getActivity());

            break;
        case R.id.rl_select_project: // 所属项目
            Intent intent = new Intent(getActivity(), ProjectSettingActivity.class);
            // The current project is passed as "project_check" so ProjectSettingFragment can mark
            // it as checked in its list.
            intent.putExtra("project_check", project);
            startActivityForResult(intent, CODE_SELECT_PROJECT);
            break;

        case R.id.rl_select_manager: // 负责人
            Intent manager_intent = new Intent(getActivity(), ManagerSelectActivity.class);
            manager_intent.putExtra("type", "manager");
            startActivityForResult(manager_intent, CODE_SELECT_MANAGER);

            break;
        case R.id.rl_select_members: // 任务成员
            Intent member_intent = new Intent(getActivity(), MemberSelectActivity.class);
            member_intent.putExtra("type", "member");
            startActivityForResult(member_intent, CODE_SELECT_MEMBER);

            break;

        case R.id.btn_send_newmission: // 添加
            attempttosend();

            break;

        default:
            break;
        }

    }

    /**
     * Checks the form in a fixed order: title, content, start, deadline, then owner. The first
     * failure shows a toast and returns, so no request is sent until every check passes.
     */
    private void attempttosend() {
        // Both fields are trimmed, so input made only of spaces counts as empty and is rejected
        // below.
        String title = ((EditText) curView.findViewById(R.id.et_title_new_mission)).getText().toString().trim();
        String content = ((EditText) curView.findViewById(R.id.et_content_new_mission)).getText().toString().trim();

        // 标题
        if (title == null || TextUtils.isEmpty(title) || title.length() < 1) {// 不符合规则
            toast("请输入任务名称");
            return;
        }
        // 详情
        if (content == null || TextUtils.isEmpty(content) || content.length() < 1) {// 不符合规则
            toast("请输入任务内容详情");
            return;
        }
        // 开始日期
        if (tv_startline.getText().toString() == null
                || TextUtils.isEmpty(tv_startline.getText().toString())) {
            toast("请设置开始日期");
            return;
        }
        long start;
        try {
            // The label text must match df's pattern, or a ParseException aborts the send.
            // Milliseconds are turned into seconds by integer division, for example 1700000000123
            // ms becomes 1700000000.
            start = (df.parse(tv_startline.getText().toString()).getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            toast("开始时间parse异常");
            return;
        }
        // 截止日期
        if (tv_deadline.getText().toString() == null
                || TextUtils.isEmpty(tv_deadline.getText().toString())) {
            toast("请设置截止日期");
            return;
        }
        long end;
        try {
            end = (df.parse(tv_deadline.getText().toString()).getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            toast("截止时间parse异常");
            return;
        }

        // The owner check comes after both times parse, so its toast appears only once the dates
        // are valid.
        if (id == 0) {
            toast("请设置任务负责人");
            return;
        }

        FinalHttp fh = new FinalHttp();
        // The user id travels in the query string, and all form fields go in the POST body.
        String url = ConnectConstant.M_TASK_CREATE + "?uid="
                + IMLoginManager.instance().getLoginId();

        AjaxParams params = new AjaxParams();
        params.put("title", title); // 标题
        params.put("content", content); // 详情

        params.put("level", level + ""); // 重要/紧急1-4

        params.put("start", start + ""); // 开始时间
        params.put("end", end + ""); // 截止时间

        params.put("bosshead", id + ""); // 负责人

        // project_id is sent only for a real project. An empty "no project" choice with id 0 is
        // left out, as is no choice at all.
        if (project != null && project.getId() != 0)
            params.put("project_id", project.getId() + ""); // 所属工程
        // Members are sent as comma-joined ids, for example ids 3 and 7 give "3,7". The field is
        // left out when nobody was picked.
        if (members != null && members.size() > 0)
            params.put("members", getIds(members)); // 成员
        params.put("device", "Android");

        fh.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // The response may arrive after the fragment has left its activity. Everything
                // below needs getActivity(), so the callback stops there.
                if (getActivity() == null) {
                    return;
                }
                Map<String, String> map = JsonUtil.parseResult(json);
                // A status of "1" means the task was created. Any other status shows the server's
                // "msg" through toast, which ignores a null or empty message.
                if (map.get("status").equals("1")) {
                    toast("新建任务成功");

                        // A non-null name means the screen was opened for a peer. The new task's
                        // id is read from the response's data object, and only when it is non-zero
                        // is a TaskEvent with id, title and content posted and RESULT_OK set.
                        if (name != null) {
                            Log.e(TAG,"name!=null");
                            int task_id;
                            try {
                                JSONObject dataJson = new JSONObject(JsonUtil.extractionJsonDataFromReqjson(json));
                                task_id = dataJson.getInt("task_id");
                                Log.e(TAG,"新建任务返回的task_id=="+task_id);
                                if (task_id != 0) {
                                    TaskData taskData = new TaskData();
                                    taskData.setId(task_id);
                                    taskData.setTitle(title);
                                    taskData.setContent(content);
                                    TaskEvent msgEvent = new TaskEvent(taskData);
                                    EventBus.getDefault().post(msgEvent);
                                    getActivity().setResult(Activity.RESULT_OK, null);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e(TAG,"name=null");
                            // With no peer name, the list of tasks the user has sent is opened
                            // instead.
                            Intent intent = new Intent(getActivity(),MissionMySendActivity.class);
                            startActivity(intent);
                        }
                    // The activity is finished on both success paths, including when task_id was 0
                    // or the JSON could not be read.
                    getActivity().finish();

                }else{
                    toast(map.get("msg"));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Transport failures show one generic toast and keep the form, so the user can
                // send again.
                toast("网络错误,稍后再试");
            }
        });

    }

    /**
     * Shared pattern used both to seed the pickers and to parse their output. The picker labels
     * must use exactly this layout for attempttosend to parse them.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    /**
     * Joins usernames with commas and cuts off the last comma, for example "a" and "b" give "a,b".
     * An empty list returns "".
     */
    private String getNames(List<MemberData> data) {
        StringBuffer sb;
        String s = "";
        if (data.size() > 0) {
            sb = new StringBuffer();
            for (MemberData temp : data) {
                sb.append(temp.getUsername()).append(",");
            }
            s = sb.substring(0, sb.length() - 1);
        }
        return s;
    }

    /**
     * Same joining as getNames but with ids, producing the "members" form value.
     */
    private String getIds(List<MemberData> data) {
        StringBuffer sb;
        String s = "";
        if (data.size() > 0) {
            sb = new StringBuffer();
            for (MemberData temp : data) {
                sb.append(temp.getId()).append(",");
            }
            s = sb.substring(0, sb.length() - 1);
        }
        return s;
    }

    /*** 弹出消息 ***/
    public void toast(String msg) {
        // Shows nothing for a null or empty message, or once the fragment is detached, so
        // callbacks can call it at any time.
        if (msg != null && !TextUtils.isEmpty(msg) && getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

}
