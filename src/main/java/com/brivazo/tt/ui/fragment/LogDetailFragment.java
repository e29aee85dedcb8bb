/*
 * Shows one log entry and its comments, and lets the user add a comment. initRes reads the log id
 * from the hosting activity's "logid" intent extra, then getLogDetail fetches the record, its
 * sender and the comment list in one request. The results are stored in logDetailData and
 * senderData and drawn by pasteData. Posting a comment needs both fields to be set by a successful
 * fetch; after a successful post, getLogComments fetches and redraws the comment list. Server
 * replies count as successful only when the parsed "status" is "1"; otherwise the reply's "msg" is
 * shown.
 */
package com.brivazo.tt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.adapter.CommentAdapter;
import com.brivazo.tt.ui.base.TTBaseFragment;
import com.brivazo.tt.ui.entity.CommentDetailData;
import com.brivazo.tt.ui.entity.LogDetailData;
import com.brivazo.tt.ui.entity.SenderData;
import com.brivazo.tt.ui.widget.ScrollListView;
import com.brivazo.tt.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LogDetailFragment extends TTBaseFragment {
    private static final String TAG = "LogDetailFragment";

    private View curView = null;
    private ScrollView sl_logdetail;
    private ScrollListView lv_comment_logdetail;
    private EditText et_comment;
    private CommentAdapter adapter;
    /**
     * Backing list owned by the adapter; it is always cleared and refilled in place so the adapter
     * keeps the same list.
     */
    private List<CommentDetailData> datas;
    /**
     * Both stay null until getLogDetail succeeds with a non-null record; the send button is inert
     * until then.
     */
    private SenderData senderData;
    private LogDetailData logDetailData;

    private FinalBitmap fb;
    /**
     * Log id from the intent; 0 means the extra was absent, and no request is made.
     */
    private int id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Image loader for the sender's avatar, set to show R.drawable.lena when an image fails to
        // load.
        fb = FinalBitmap.create(getActivity());
        fb.configLoadfailImage(R.drawable.lena);
        if (curView != null) {
            ((ViewGroup) curView.getParent()).removeView(curView);
        } else {
            curView = inflater.inflate(R.layout.tt_fragment_logdetail, topContentView);
            initRes();
        }
        return curView;
    }

    private void initRes() {

        // Read before initData and initView, but the request that uses it starts only after the
        // adapter and list exist.
        id = getActivity().getIntent().getIntExtra("logid", 0);

        setTopTitle(getActivity().getString(R.string.top_title_logdetail));
        setTopLeftButton(R.drawable.tt_top_back);
        topLeftContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        initData();
        initView();


        if (id != 0) {
            getLogDetail();
        } else {
            toast("id==0");
        }
    }

    private void initData() {
        datas = new ArrayList<>();
        adapter = new CommentAdapter(getActivity(), datas);
    }

    private void initView() {
        sl_logdetail = (ScrollView) curView.findViewById(R.id.sl_logdetail);
        lv_comment_logdetail = (ScrollListView) curView.findViewById(R.id.lv_comment_logdetail);
        et_comment = (EditText) curView.findViewById(R.id.et_comment_logdetail);

        lv_comment_logdetail.setAdapter(adapter);

        // 发送评论 的监听
        curView.findViewById(R.id.tv_sendcomment_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_comment.getText().toString().trim();
                // A click does nothing until the detail has loaded with non-zero log and sender
                // ids, since postComment puts both ids in the request.
                if (logDetailData != null && senderData != null && logDetailData.getId() != 0 && senderData.getId() != 0) {
                    // Content is already trimmed, so input of only spaces gets the prompt instead
                    // of being sent.
                    if (content != null && !TextUtils.isEmpty(content) && content.length() >= 1) {
                        postComment(content);
                    } else {
                        toast("请输入评论内容");
                    }
                }
            }
        });
    }

    private void getLogDetail() {
        FinalHttp fh = new FinalHttp();
        // The log id is appended to the detail path and the login id is sent as the "uid" query
        // parameter.
        String url = ConnectConstant.M_RECORD_DETAIL + id + "?uid=" + IMLoginManager.instance().getLoginId();
        Log.e(TAG, "id==" + id);

        Log.e(TAG, "uid==" + IMLoginManager.instance().getLoginId());

        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Cleared before the status is checked, so a failed reply also leaves the list
                // empty, though the adapter is not told.
                datas.clear();//清数据

                Map<String, String> map = JsonUtil.parseResult(s);
                if ("1".equals(map.get("status"))) {
                    try {
                        JSONObject dataJson = new JSONObject(JsonUtil.extractionJsonDataFromReqjson(s));

                        // 解析具体信息
                        String recordStr = dataJson.getString("record");
                        String senderStr = dataJson.getString("sender");
                        String commentStr = dataJson.getString("comment");

                        Log.e(TAG, "recordStr==" + recordStr);
                        Log.e(TAG, "senderStr==" + senderStr);
                        Log.e(TAG, "commentStr==" + commentStr);

                        LogDetailData temp;
                        SenderData temp2;
                        List<CommentDetailData> comments;


                        temp = JsonUtil.extractionObjFromReqjson2(recordStr, new TypeToken<LogDetailData>() {
                        }.getType());

                        temp2 = JsonUtil.extractionObjFromReqjson2(senderStr, new TypeToken<SenderData>() {
                        }.getType());

                        comments = JsonUtil.extractionObjFromReqjson2(commentStr, new TypeToken<List<CommentDetailData>>() {
                        }.getType());

                        // 评论数据
                        // 解析出的评论评论数据
                        if (comments.size() > 0) {
                            datas.addAll(comments);
                            adapter.notifyDataSetChanged();
                        }

                        // The sender is stored only when the record parsed, so the send check sees
                        // both or neither.
                        if (temp != null) {
                            logDetailData = temp;
                            senderData = temp2;
                            pasteData(temp, temp2);
                        }

                        // 跳会顶端
                        sl_logdetail.smoothScrollTo(0, 0);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("网络错误,稍后再试");
                    }
                } else {
                    toast(map.get("msg"));
                }


            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                toast(strMsg);
                toast("网络错误,稍后再试");
            }
        });

    }

    /**
     * Fills the header and body views from the record and sender. Types 1, 2 and 3 set the type
     * label; type 1 shows only the start, and types 2 and 3 show "start~end", so start "a" and end
     * "b" gives "a~b". Any other type leaves the label and range unchanged.
     */
    private void pasteData(LogDetailData log, SenderData sender) {
        fb.display(curView.findViewById(R.id.iv_head_logdetail), sender.getAvatar());

        ((TextView) curView.findViewById(R.id.tv_name_logdetail)).setText(sender.getName());
        ((TextView) curView.findViewById(R.id.tv_time_logdetail)).setText(log.getCreated());

        switch (log.getType()) {
            case 1:
                ((TextView) curView.findViewById(R.id.tv_type_logdetail)).setText("日报");
                ((TextView) curView.findViewById(R.id.tv_startandend_logremind)).setText(log.getStart());
                break;
            case 2:
                ((TextView) curView.findViewById(R.id.tv_type_logdetail)).setText("周报");
                ((TextView) curView.findViewById(R.id.tv_startandend_logremind)).setText(log.getStart() + "~" + log.getEnd());
                break;
            case 3:
                ((TextView) curView.findViewById(R.id.tv_type_logdetail)).setText("月报");
                ((TextView) curView.findViewById(R.id.tv_startandend_logremind)).setText(log.getStart() + "~" + log.getEnd());
                break;
            default:
                break;
        }
        ((TextView) curView.findViewById(R.id.tv_content1_logdetail)).setText(log.getContent());
        ((TextView) curView.findViewById(R.id.tv_content2_logdetail)).setText(log.getPlan());
        ((TextView) curView.findViewById(R.id.tv_targetname_logdetail)).setText(log.getTo_name());
        ((TextView) curView.findViewById(R.id.tv_missionmember)).setText(log.getCopyfor());

        fb.display(curView.findViewById(R.id.iv_head_logdetail), sender.getAvatar());

    }

    private void postComment(String content) {
        FinalHttp fh = new FinalHttp();
        String url = ConnectConstant.M_COMMENT_SUBMIT;
        AjaxParams params = new AjaxParams();

        // Target type "2" with the log's id marks the comment as belonging to this log, and toid
        // is the log's sender; getLogComments queries with the same target type and id.
        params.put("uid", "" + IMLoginManager.instance().getLoginId());
        params.put("toid", "" + senderData.getId());
        params.put("targettype", "2");
        params.put("targetid", "" + logDetailData.getId());
        params.put("content", content);
        // TODO: 这里要动态获取设备名,如"iphone"
        params.put("device", "Android");

        fh.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Map<String, String> map = JsonUtil.parseResult(s);
                // Only on success is the input cleared, the comment list refetched and the
                // keyboard hidden; on a failed status the text stays for another try.
                if ("1".equals(map.get("status"))) {

                    // 1.输入框置空
                    et_comment.setText("");
                    et_comment.clearFocus();
                    // 2.重新取评论数据
                    getLogComments();

                    // 3.关闭键盘
                    InputMethodManager imm = (InputMethodManager) et_comment.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);

                    toast("评论成功");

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

    // 重新取评论数据
    private void getLogComments() {
        FinalHttp fh = new FinalHttp();
        String url = ConnectConstant.M_COMMENT;
        AjaxParams params = new AjaxParams();

        params.put("uid", "" + IMLoginManager.instance().getLoginId());
        params.put("targettype", "2");
        params.put("targetid", "" + logDetailData.getId());
        fh.get(url, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // The adapter is notified right away, so the list shows empty until the new
                // comments arrive, and it stays empty if the reply fails.
                datas.clear();//清数据
                adapter.notifyDataSetChanged();

                Map<String, String> map = JsonUtil.parseResult(s);
                if ("1".equals(map.get("status"))) {

                    try {
                        JSONObject json = new JSONObject(JsonUtil.extractionJsonDataFromReqjson(s));
                        String commentStr = json.getString("comment").trim();

                        List<CommentDetailData> comments;

                        comments = JsonUtil.extractionObjFromReqjson2(commentStr, new TypeToken<List<CommentDetailData>>() {
                        }.getType());

                        if (comments.size() > 0) {
                            datas.addAll(comments);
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

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // strMsg may be null; toast skips it and still shows the generic message.
                toast(strMsg);
                toast("网络错误,稍后再试");
            }
        });


    }

    /**
     * Empty or null messages are dropped. It also does nothing once the fragment has no activity,
     * since the HTTP callbacks can return after the screen is gone.
     */
    public void toast(String msg) {
        if (msg != null && !TextUtils.isEmpty(msg) && getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initHandler() {

    }
}
