/*
 * Builds a form for creating a daily, weekly or monthly record, choosing its title and date range
 * from the launching Intent's "type" extra. The user picks the shenpiren through
 * ManagerSelectActivity and chaosong members through MemberSelectActivity, and the results come
 * back through onActivityResult into the id and members fields. attempttosend checks the form,
 * posts it with FinalHttp, and on success finishes the host activity. When the screen was opened
 * with a peer name, it also broadcasts a LogEvent carrying the new record id.
 */
package com.brivazo.tt.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.imservice.event.LogEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.activity.ManagerSelectActivity;
import com.brivazo.tt.ui.activity.MemberSelectActivity;
import com.brivazo.tt.ui.base.TTBaseFragment;
import com.brivazo.tt.ui.entity.LogData;
import com.brivazo.tt.ui.entity.MemberData;
import com.brivazo.tt.utils.JsonUtil;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLogFragment extends TTBaseFragment implements View.OnClickListener{

    /**
     * Request codes passed to startActivityForResult in onClick and matched again in
     * onActivityResult.
     */
    private static final int CODE_SELECT_CHAOSONG = 20002;
    private static final int CODE_SELECT_SHENPIREN = 20001;
    private TextView tv_time;
    private TextView tv_shenpiren;
    private TextView tv_chaosong;
    /**
     * Read from the "type" extra: 1, 2 and 3 select day, week and month; any other value leaves
     * the title unset and start and end at 0.
     */
    private int type;
    private final static String TAG = "NewLogFragment";
    Intent intent ;
    /**
     * Starts as the "key_peerid" extra and is replaced by the picked manager's id; 0 means none is
     * chosen and blocks sending.
     */
    private int id;
    /**
     * Non-null only when the Intent carried "key_peername"; it both fills the shenpiren label and
     * gates the LogEvent after a successful send.
     */
    private String name;
    private MemberData manager;
    private List<MemberData> members;
    /**
     * Seconds since the epoch at local midnight of the first and last day of the period, as sent
     * in the request.
     */
    private long start,end;//开始时间 结束时间
    /**
     * The same days as yyyy.MM.dd text, copied into LogData for the LogEvent.
     */
    private String starttime,endtime;
    /**
     * Cached so that a second onCreateView returns the already initialised view instead of
     * inflating and wiring it again.
     */
    private View curView = null;


    @Override
    protected void initHandler() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view that still has a parent cannot be added to a new one, so the cached view is
        // detached before it is returned.
        if (curView != null) {
            ((ViewGroup)curView.getParent()).removeView(curView);
        } else {
            // With a non-null root, inflate attaches the layout to topContentView and returns that
            // root, so later findViewById calls search inside it.
            curView = inflater.inflate(R.layout.tt_fragment_newlog, topContentView);
            // Must run before initRes, because setDay, setWeek and setMonth write into tv_time.
            initView();
            initRes();
        }
        return curView;

    }

    private void initView() {
        tv_time = (TextView)curView.findViewById(R.id.tv_start_and_end_newlog);
        tv_shenpiren = (TextView)curView.findViewById(R.id.tv_name_shenpiren_newapproval);
        tv_chaosong = (TextView)curView.findViewById(R.id.tv_name_chaosong_newapproval);
    }



    private void initRes() {

        intent = getActivity().getIntent();
        id = intent.getIntExtra("key_peerid",0);
        name = intent.getStringExtra("key_peername");
        if (intent != null){
            type = intent.getIntExtra("type",0);
            // Each case sets the title and fills start, end, starttime, endtime and the tv_time
            // label.
            switch (type) {
                case 1:
                    setTopTitle("日志");
                    setDay();
                    break;
                case 2:
                    setTopTitle("周报");
                    setWeek();
                    break;
                case 3:
                    setTopTitle("月报");
                    setMonth();
                    break;
            }

        }

        setTopLeftButton(R.drawable.tt_top_back);
        // Back finishes the whole host activity rather than popping the fragment.
        topLeftContainerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });

        // A preset peer is shown as the shenpiren at once, so the user may send without picking
        // one.
        if (id != 0){
            tv_shenpiren.setText(name);
        }

        curView.findViewById(R.id.rl_select_shenpiren_newlog)
                .setOnClickListener(this);

        curView.findViewById(R.id.rl_select_chaosong_newlog)
                .setOnClickListener(this);

        curView.findViewById(R.id.btn_send_newlog).setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_select_shenpiren_newlog:
                Intent i = new Intent(getActivity(), ManagerSelectActivity.class);
                i.putExtra("type", "shenpiren");
                this.startActivityForResult(i, CODE_SELECT_SHENPIREN);
                break;
            case R.id.rl_select_chaosong_newlog:
                Intent intent = new Intent(getActivity(), MemberSelectActivity.class);
                intent.putExtra("type", "chaosong");
                this.startActivityForResult(intent, CODE_SELECT_CHAOSONG);
                break;
            case R.id.btn_send_newlog:
                attempttosend();
                break;

        }
    }

    /**
     * 校验输入后提交新建日志
     */
    private void attempttosend()
    {
        // Trimming makes input that is only whitespace count as empty.
        String content = ((EditText)curView.findViewById(R.id.et_work_zongjie)).getText().toString().trim();
        String plan = ((EditText)curView.findViewById(R.id.et_work_jihua)).getText().toString().trim();
        if (content == null || TextUtils.isEmpty(content) || content.length() < 1) {
            toast("请输入工作总结");
            return;
        }

        if (plan == null || TextUtils.isEmpty(plan) || plan.length() < 1){
            toast("请输入工作计划");
            return;
        }

        // Checked last, after both text fields, so the user sees the first missing item first.
        if (id == 0) {
            toast("请设置审批人");
            return;
        }

        FinalHttp fh = new FinalHttp();
        // The login id travels in the query string; everything else is sent as form parameters.
        String url =  ConnectConstant.M_RECORD_CREATE + "?uid="+IMLoginManager.instance().getLoginId();
        AjaxParams params = new AjaxParams();
        params.put("toid",""+id);
        params.put("type",""+type);
        params.put("content",content);
        params.put("plan",plan);
        params.put("start",""+start);
        params.put("end",""+end);

        // copyfor is sent only when at least one member was picked; ids 3 and 7 become "3,7".
        if (members != null)
        {
            if (members.size() > 0)
            {
                params.put("copyfor",getIds(members));
            }
        }

        params.put("device","Android");

        fh.post(url, params, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String s)
            {
                super.onSuccess(s);
                // The request may finish after the fragment has left its activity, and every later
                // step needs getActivity().
                if (getActivity() == null) {
                    return;
                }
                Map<String,String> map = JsonUtil.parseResult(s);
                // Status "1" means success; any other value shows the server's "msg" instead.
                if (map.get("status").equals("1")){
                    switch (type){
                        case 1:
                            toast("新建日报成功");
                            break;
                        case 2:
                            toast("新建周报成功");
                            break;
                        case 3:
                            toast("新建月报成功");
                            break;
                        default:
                            toast("新建default成功");
                            break;
                    }

                    // record_id is read from the response data; a JSONException leaves log_id at
                    // 0, so no event is posted but the activity still finishes.
                    if (name != null){
                        int log_id = 0;
                        try {
                            log_id = new JSONObject(JsonUtil.extractionJsonDataFromReqjson(s)).getInt("record_id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (log_id!=0){
                            LogData logData = new LogData();
                            logData.setId(log_id);
                            logData.setType(type);
                            logData.setStart(starttime);
                            logData.setEnd(endtime);
                            logData.setContent(content);

                            LogEvent event = new LogEvent(logData);
                            EventBus.getDefault().post(event);
                            // RESULT_OK is set only when the event was posted, so the caller can
                            // tell a record was added.
                            getActivity().setResult(Activity.RESULT_OK,null);
                        }
                    }

                    getActivity().finish();
                }
                else
                {
                    // toast ignores a null or empty message, so a reply without "msg" shows
                    // nothing.
                    NewLogFragment.this.toast(map.get("msg"));
                }
            }


            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The generic message is followed by the library's own message, if there is one.
                toast("网络错误,稍后再试");
                toast(strMsg);
            }
        });


    }

    //选中审批人和抄送
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case CODE_SELECT_SHENPIREN:
                // A cancelled picker or one that returns no data leaves the current shenpiren
                // unchanged.
                if (resultCode == Activity.RESULT_OK && data != null){
                    // The picked member's id replaces any peer id from the launching Intent.
                    manager = (MemberData) data.getExtras().getSerializable("manager");
                    id = manager.getId();
                    tv_shenpiren.setText(manager.getUsername());
                }
                break;
            case CODE_SELECT_CHAOSONG:
                if (resultCode == Activity.RESULT_OK && data != null){
                    // The new list replaces any earlier chaosong choice rather than adding to it.
                    members = (List<MemberData>) data.getExtras().getSerializable("members");
                    tv_chaosong.setText(getNames(members));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Shared by the three range setters: formatting to day precision and parsing back drops the
     * time of day.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
    private void setDay() {
        String time = df.format(new Date());
        starttime = time;
        endtime = time;
        try {
            // getTime gives milliseconds, so dividing by 1000 gives seconds; a day report has
            // equal start and end.
            start = df.parse(time).getTime()/1000L;
            end = start;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tv_time.setText(time);
    }

    private void setWeek() {
        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        // With Monday as the first day, setting DAY_OF_WEEK to MONDAY moves to the Monday of the
        // current week, and SUNDAY later gives the day six days after it.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String monday = df.format(cal.getTime());
        starttime = monday;
        try {
            start = df.parse(monday).getTime()/1000L;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sb.append(monday).append("~");
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String sunday = df.format(cal.getTime());
        endtime = sunday;
        try {
            end = df.parse(sunday).getTime()/1000L;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sb.append(sunday);
        tv_time.setText(sb);
    }

    private void setMonth() {
        StringBuffer sb = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        // getActualMinimum is always 1; getActualMaximum is 28 to 31, depending on the current
        // month and year.
        calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));
        String first = df.format(calendar.getTime());
        starttime = first;
        try {
            start = df.parse(first).getTime()/1000L;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sb.append(first).append("~");

        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        String last = df.format(calendar.getTime());
        endtime = last;
        try {
            end = df.parse(last).getTime()/1000L;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        sb.append(last);
        tv_time.setText(sb);
    }

    /**
     * Joins usernames with commas and cuts the trailing comma, so "a" and "b" give "a,b"; an empty
     * list gives "" and a null list throws.
     */
    static String getNames(List<MemberData> data)
    {
        String s;
        if (data.size()>0)
        {
            StringBuffer sb = new StringBuffer();
            for (MemberData temp : data)
            {
                sb.append(temp.getUsername()).append(",");
            }

            s = sb.substring(0,sb.length() - 1);
        }
        else
        {
            s = "";
        }
        return s;
    }

    /**
     * Same joining as getNames but over ids, giving the copyfor value.
     */
    static String getIds(List<MemberData> data)
    {
        String s;
        if (data.size()>0)
        {
            StringBuffer sb = new StringBuffer();
            for (MemberData temp : data)
            {
                sb.append(temp.getId()).append(",");
            }

            s =  sb.substring(0,sb.length() - 1);
        }
        else
        {
            s = "";
        }
        return s;
    }

    /**
     * Skips empty messages and does nothing once the fragment is detached, so network callbacks
     * can call it at any time.
     */
    public void toast(String msg)
    {

        if (msg != null && !TextUtils.isEmpty(msg) && getActivity() != null)
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
