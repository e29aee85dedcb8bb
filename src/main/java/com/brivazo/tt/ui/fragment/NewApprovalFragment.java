/*
 * Lets the user fill in and send a new approval request. initRes reads the type and an optional
 * preset approver id and name from the hosting activity's intent, then sets the title and reveals
 * the rows that the type needs. Row clicks open date pickers or the approver and cc selection
 * screens, and their results return through onActivityResult into the shared fields id, manager
 * and members. attempttosend validates the inputs for the current type and posts them. When the
 * server answers with status "1", it finishes the activity, first posting an ApprovalEvent when
 * the approver name was preset.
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
import com.brivazo.tt.imservice.event.ApprovalEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.activity.ManagerSelectActivity;
import com.brivazo.tt.ui.activity.MemberSelectActivity;
import com.brivazo.tt.ui.base.TTBaseFragment;
import com.brivazo.tt.ui.entity.ApprovalData;
import com.brivazo.tt.ui.entity.MemberData;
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

/**
 * 新建审批: type 1 general, 2 leave (start and end), 3 expenses (total); approver and cc.
 */
public class NewApprovalFragment extends TTBaseFragment implements View.OnClickListener{

    /**
     * Request codes that onActivityResult uses to tell the cc result from the approver result.
     */
    private static final int CODE_SELECT_CHAOSONG = 20002;
    private static final int CODE_SELECT_SHENPIREN = 20001;
    private TextView tv_start;
    private TextView tv_end;
    private TextView tv_shenpiren;
    private TextView tv_chaosong;
    /**
     * Approval kind from the intent extra "type". Any value other than 1, 2 or 3 (0 when absent)
     * sets no title and reveals no extra row, but it is still sent.
     */
    private int type;
    /**
     * The hosting activity's launch intent, kept after initRes has read its extras.
     */
    Intent intent ;
    /**
     * Approver id: starts as the key_peerid extra and is replaced by a selected manager's id. 0
     * means no approver and blocks sending.
     */
    private int id;
    /**
     * Preset approver name from key_peername. A selection never changes it, and a successful send
     * posts an ApprovalEvent only when it is non-null.
     */
    private String name;
    private MemberData manager;
    /**
     * Cc members from MemberSelectActivity. This stays null until a selection returns, and it is
     * sent as copyfor only when non-empty.
     */
    private List<MemberData> members;
    private View curView = null;
    /**
     * Shared by the pickers' seed text and the parsing in attempttosend. Its pattern matches
     * DateTimePickDialogUtil.FORMAT, which writes the picked text, so the picked leave times parse
     * back.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");


    @Override
    protected void initHandler() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later onCreateView the same view is returned again, so it is first detached from
        // its old parent, because a view already attached to a parent cannot be added elsewhere.
        // This keeps typed text and listeners instead of inflating again.
        if (curView != null) {
            ((ViewGroup)curView.getParent()).removeView(curView);
        } else {
            // With a parent given, inflate attaches the layout to topContentView and returns that
            // parent, so curView is the container and the lookups below search within it.
            curView = inflater.inflate(R.layout.tt_fragment_newapproval, topContentView);
            // initView must run before initRes, which writes into tv_shenpiren.
            initView();
            initRes();
        }
        return curView;

    }

    private void initView() {
        tv_start = (TextView)curView.findViewById(R.id.tv_start_newapproval);
        tv_end = (TextView)curView.findViewById(R.id.tv_end_newapproval);
        tv_shenpiren = (TextView)curView.findViewById(R.id.tv_name_shenpiren_newapproval);
        tv_chaosong = (TextView)curView.findViewById(R.id.tv_name_chaosong_newapproval);
    }

    private void initRes() {

        intent = getActivity().getIntent();
        // key_peerid defaults to 0, which means no approver is preset.
        id = intent.getIntExtra("key_peerid",0);
        name = intent.getStringExtra("key_peername");
        type = intent.getIntExtra("type",0);
        // Only type 2 reveals the leave start and end rows and only type 3 the total row; type 1
        // leaves the layout as inflated.
        switch (type) {
            case 1:
                setTopTitle(getString(R.string.approval_type1));
                break;
            case 2:
                setTopTitle(getString(R.string.approval_type2));
                curView.findViewById(R.id.ll_leave_newapproval).setVisibility(View.VISIBLE);
                break;
            case 3:
                setTopTitle(getString(R.string.approval_type3));
                curView.findViewById(R.id.ll_total_newapproval).setVisibility(View.VISIBLE);
                break;
        }

        setTopLeftButton(R.drawable.tt_top_back);
        // Back closes the whole hosting activity, not just this fragment.
        topLeftContainerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });

        // The preset name is shown only when a nonzero id came with it.
        if (id != 0){
            tv_shenpiren.setText(name);
        }

        curView.findViewById(R.id.rl_select_starttime_newapproval).setOnClickListener(this);
        curView.findViewById(R.id.rl_select_endtime_newapproval).setOnClickListener(this);
        curView.findViewById(R.id.rl_select_shenpiren_newapproval).setOnClickListener(this);
        curView.findViewById(R.id.rl_select_chaosong_newapproval).setOnClickListener(this);
        curView.findViewById(R.id.btn_send_newapproval).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_select_starttime_newapproval:
                // Each tap builds a new picker seeded with the current time formatted by df. The
                // confirmed pick lands as text in tv_start, or in tv_end for the next case.
                new DateTimePickDialogUtil(getActivity(), df.format(new Date())).dateTimePicKDialog(tv_start);
                break;
            case R.id.rl_select_endtime_newapproval:
                new DateTimePickDialogUtil(getActivity(), df.format(new Date())).dateTimePicKDialog(tv_end);
                break;
            case R.id.rl_select_shenpiren_newapproval:
                // The approver comes from ManagerSelectActivity and the cc list from
                // MemberSelectActivity. Each returns to onActivityResult under its own request
                // code.
                Intent i = new Intent(getActivity(), ManagerSelectActivity.class);
                i.putExtra("type", "shenpiren");
                this.startActivityForResult(i, CODE_SELECT_SHENPIREN);
                break;
            case R.id.rl_select_chaosong_newapproval:
                Intent intent = new Intent(getActivity(), MemberSelectActivity.class);
                intent.putExtra("type", "chaosong");
                this.startActivityForResult(intent, CODE_SELECT_CHAOSONG);
                break;
            case R.id.btn_send_newapproval:
                attempttosend();
                break;
        }
    }

    /**
     * 校验输入后提交新建审批
     */
    private void attempttosend()
    {
        // Trimming makes whitespace-only content count as empty, which stops the send with a
        // toast.
        final String content = ((EditText)curView.findViewById(R.id.et_content_newapproval)).getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast("请输入审批内容");
            return;
        }

        // The type-specific values go into params first, and every failed check returns before any
        // request is made.
        AjaxParams params = new AjaxParams();
        if (type == 2) {
            if (TextUtils.isEmpty(tv_start.getText().toString())) {
                toast("请设置开始时间");
                return;
            }
            if (TextUtils.isEmpty(tv_end.getText().toString())) {
                toast("请设置结束时间");
                return;
            }
            try {
                // Times are sent in whole seconds: the text is parsed with df and the milliseconds
                // are divided by 1000. For example, 1,700,000,000,123 ms is sent as "1700000000".
                params.put("leave_start", "" + df.parse(tv_start.getText().toString()).getTime() / 1000);
                params.put("leave_end", "" + df.parse(tv_end.getText().toString()).getTime() / 1000);
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }
        }
        if (type == 3) {
            // The total is sent as the trimmed text; it is not checked as a number.
            String total = ((EditText)curView.findViewById(R.id.et_total_newapproval)).getText().toString().trim();
            if (TextUtils.isEmpty(total)) {
                toast("请输入报销金额");
                return;
            }
            params.put("total", total);
        }

        // The approver check comes after the type checks, so their toasts appear first.
        if (id == 0) {
            toast("请设置审批人");
            return;
        }

        FinalHttp fh = new FinalHttp();
        // The login id travels in the query string, while every other field goes in the POST body.
        String url =  ConnectConstant.M_EXAMINE_CREATE + "?uid="+IMLoginManager.instance().getLoginId();
        params.put("toid",""+id);
        params.put("type",""+type);
        params.put("content",content);

        // With no cc chosen the copyfor key is left out entirely; otherwise NewLogFragment.getIds
        // turns the list into one value.
        if (members != null && members.size() > 0)
        {
            params.put("copyfor",NewLogFragment.getIds(members));
        }

        params.put("device","Android");

        fh.post(url, params, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String s)
            {
                super.onSuccess(s);
                // The reply can arrive after the fragment has left its activity; returning here
                // avoids calling into a null activity.
                if (getActivity() == null) {
                    return;
                }
                Map<String,String> map = JsonUtil.parseResult(s);
                // Only status "1" counts as success; any other status shows the server's msg,
                // which toast drops when it is null or empty.
                if (map.get("status").equals("1")){
                    // The success toast depends on type, and a type outside 1 to 3 gets none.
                    switch (type){
                        case 1:
                            toast("新建普通审批成功");
                            break;
                        case 2:
                            toast("新建请假审批成功");
                            break;
                        case 3:
                            toast("新建报销审批成功");
                            break;
                    }

                    // examine_id is read from the reply's data. If it is missing or unparsable it
                    // stays 0, which skips both the event and the result.
                    if (name != null){
                        int examine_id = 0;
                        try {
                            examine_id = new JSONObject(JsonUtil.extractionJsonDataFromReqjson(s)).getInt("examine_id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (examine_id!=0){
                            ApprovalData approvalData = new ApprovalData();
                            approvalData.setId(examine_id);
                            approvalData.setType(type);
                            approvalData.setContent(content);

                            // EventBus subscribers get the new approval's id, type and content.
                            // RESULT_OK goes to whichever activity started this one for a result.
                            EventBus.getDefault().post(new ApprovalEvent(approvalData));
                            getActivity().setResult(Activity.RESULT_OK,null);
                        }
                    }

                    // Any success finishes the activity, whether or not an event was posted.
                    getActivity().finish();
                }
                else
                {
                    NewApprovalFragment.this.toast(map.get("msg"));
                }
            }


            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Two toasts in a row: the fixed network message, then strMsg, which toast skips
                // when it is null or empty.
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
                // A cancelled or empty result keeps the earlier choice.
                if (resultCode == Activity.RESULT_OK && data != null){
                    // The selected manager replaces both id and the shown text, but not name, so
                    // whether an event is posted still follows the launch extra.
                    manager = (MemberData) data.getExtras().getSerializable("manager");
                    id = manager.getId();
                    tv_shenpiren.setText(manager.getUsername());
                }
                break;
            case CODE_SELECT_CHAOSONG:
                if (resultCode == Activity.RESULT_OK && data != null){
                    // The new selection replaces the whole previous cc list; the shown text comes
                    // from NewLogFragment.getNames.
                    members = (List<MemberData>) data.getExtras().getSerializable("members");
                    tv_chaosong.setText(NewLogFragment.getNames(members));
                }
                break;
        }
    }

    public void toast(String msg)
    {

        // Skips empty text and does nothing once the fragment is detached, so late network
        // callbacks can call it without a check.
        if (msg != null && !TextUtils.isEmpty(msg) && getActivity() != null)
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
