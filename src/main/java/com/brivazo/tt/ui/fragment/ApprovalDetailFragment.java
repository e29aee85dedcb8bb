/*
 * Shows one approval request: it loads the request, its sender, comments and attachments from the
 * server, fills the detail views, and lets the user comment or approve and refuse. Setup runs once
 * per fragment instance: it reads the approval id from the hosting activity's intent, builds the
 * comment list and adapter, binds the views, then starts the detail request. The detail response
 * fills the shared fields approvalDetailData and senderData. Commenting is refused until both are
 * loaded, because the comment requests read their ids. All requests are asynchronous FinalHttp
 * calls, and their callbacks update the views.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.adapter.CommentAdapter;
import com.brivazo.tt.ui.base.TTBaseFragment;
import com.brivazo.tt.ui.entity.ApprovalDetailData;
import com.brivazo.tt.ui.entity.AttachData;
import com.brivazo.tt.ui.entity.CommentDetailData;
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

public class ApprovalDetailFragment extends TTBaseFragment {
	private View curView = null;
	/**
	 * Backing list shared by the adapter and the network callbacks; callbacks clear or fill it and
	 * then notify the adapter.
	 */
	private List<CommentDetailData> datas;
	private CommentAdapter adapter;
	private static final String TAG = "ApprovalDetailFragment";
	private ScrollListView slv_comment_approvaldetail;
	private EditText et_comment;
	private LinearLayout ll_operation;
	private TextView tv_agree, tv_refuse;
	private FinalBitmap fb;

	private SenderData senderData;
	/**
	 * Stays null until a detail response with a parsable examine object arrives; the comment
	 * button and the comment requests depend on it.
	 */
	private ApprovalDetailData approvalDetailData;
	private List<AttachData> attachData;
	private ScrollView sl_approvaldetail;
	private TextView tv_status;
	/**
	 * Approval id taken from the intent extra "approvalid"; 0 means none was supplied, and the
	 * detail request is then skipped.
	 */
	private int id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fb = FinalBitmap.create(getActivity());
		fb.configLoadfailImage(R.drawable.lena);
		// A view that already exists is detached from its old parent and reused, so initRes and
		// the first request run only once per fragment instance.
		if (curView != null) {
			((ViewGroup) curView.getParent()).removeView(curView);
		} else {
			// Inflating with a non-null root attaches the layout to topContentView and returns
			// that container, so later findViewById calls search inside it.
			curView = inflater.inflate(R.layout.tt_fragment_approvaldetail,
					topContentView);
			initRes();
		}

		return curView;
	}

	@Override
	protected void initHandler() {

	}

	private void initRes() {
		id = getActivity().getIntent().getIntExtra("approvalid", 0);
		setTopTitle(getActivity().getString(R.string.top_title_approvaldetail));
		setTopLeftButton(R.drawable.tt_top_back);
		topLeftContainerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// initData must run before initView, because initView hands the adapter to the list view.
		initData();
		initView();
		if (id != 0) {
			getApprovalDetail();
		} else {
			// With no id, no request is made and the screen keeps its layout defaults.
			toast("id==0");
		}
	}

	private void initData() {
		datas = new ArrayList<CommentDetailData>();

		adapter = new CommentAdapter(getActivity(), datas);
	}

	private void initView() {
		sl_approvaldetail = (ScrollView) curView.findViewById(R.id.sl_approvaldetail);
		tv_status = (TextView) curView.findViewById(R.id.tv_status_approvaldetail);
		ll_operation = (LinearLayout) curView
				.findViewById(R.id.ll_operation_approvaldetail);
		tv_agree = (TextView) curView
				.findViewById(R.id.tv_agree_operation_approvaldetail);
		tv_refuse = (TextView) curView
				.findViewById(R.id.tv_refuse_operation_approvaldetail);

		tv_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				operation(true);
			}
		});
		tv_refuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				operation(false);
			}
		});
		slv_comment_approvaldetail = (ScrollListView) curView
				.findViewById(R.id.lv_comment_approvaldetail);
		et_comment = (EditText) curView
				.findViewById(R.id.et_comment_appraovaldetail);
		slv_comment_approvaldetail.setAdapter(adapter);
		curView.findViewById(R.id.tv_sendcomment_approvaldetail)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String content = et_comment.getText().toString().trim();
						// Until the detail has loaded with nonzero approval and sender ids, a tap
						// does nothing, because postComment reads both ids.
						if (approvalDetailData == null || senderData == null
								|| approvalDetailData.getId() == 0
								|| senderData.getId() == 0) {
							// approval not loaded yet, nothing to comment on
						} else if (content == null || TextUtils.isEmpty(content)
								|| content.length() < 1) {
							toast("请输入评论内容");
						} else {
							postComment(content);
						}

					}
				});

	}

	// -----------------------获取待办事宜详情-----------------------------
	private void getApprovalDetail() {
		FinalHttp fh = new FinalHttp();
		// For example, id 42 and login id 7 produce M_EXAMINE_DETAIL followed by "42?uid=7".
		String url = ConnectConstant.M_EXAMINE_DETAIL + id + "?uid="
				+ IMLoginManager.instance().getLoginId();
		fh.get(url,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						// The response can arrive after the fragment has detached; without this
						// check, toast and pasteData would touch a missing activity.
						if (getActivity() == null) {
							return;
						}
						// The list is cleared before parsing, so a reload replaces the comments
						// instead of appending duplicates.
						datas.clear();
						Map<String, String> map = JsonUtil.parseResult(s);
						if ("1".equals(map.get("status"))) {
							try {
								// The data object carries four JSON strings, each parsed on its
								// own; a missing key throws JSONException, which shows the error
								// toast and leaves the fields unchanged.
								JSONObject dataJson = new JSONObject(
										JsonUtil.extractionJsonDataFromReqjson(s));
								String examineStr = dataJson.getString("examine");
								String senderStr = dataJson.getString("sender");
								String commentStr = dataJson.getString("comment");
								String attachStr = dataJson.getString("attach");
								ApprovalDetailData temp = JsonUtil
										.extractionObjFromReqjson2(
												examineStr,
												new TypeToken<ApprovalDetailData>() {
												}.getType());
								SenderData temp2 = JsonUtil
										.extractionObjFromReqjson2(senderStr,
												new TypeToken<SenderData>() {
												}.getType());
								List<CommentDetailData> comments = JsonUtil
										.extractionObjFromReqjson2(
												commentStr,
												new TypeToken<List<CommentDetailData>>() {
												}.getType());
								List<AttachData> attachs = JsonUtil
										.extractionObjFromReqjson2(
												attachStr,
												new TypeToken<List<AttachData>>() {
												}.getType());
								if (comments.size() > 0) {
									datas.addAll(comments);

									adapter.notifyDataSetChanged();
								}
								// The fields are assigned only when the examine object parsed, so
								// the comment button stays disabled otherwise.
								if (temp != null) {
									approvalDetailData = temp;
									senderData = temp2;
									attachData = attachs;
									pasteData(temp, temp2, attachs);
								}
                                // Scrolls back to the top after filling the views.
                                sl_approvaldetail.smoothScrollTo(0, 0);
							} catch (JSONException e) {
								e.printStackTrace();
								toast("网络错误,稍后再试");
							}

						} else {
							toast(map.get("msg"));
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// The server's message is shown first, followed by the generic network
						// error text.
						toast(strMsg);
						toast("网络错误,稍后再试");

					}

				});
	}

	private void pasteData(ApprovalDetailData approval, SenderData sender,
			List<AttachData> attachData) {
		// Only three fixed attachment slots exist in the layout.
		List<ImageView> imageViews = new ArrayList<ImageView>();
		imageViews.add((ImageView) curView.findViewById(R.id.iv_attach1));
		imageViews.add((ImageView) curView.findViewById(R.id.iv_attach2));
		imageViews.add((ImageView) curView.findViewById(R.id.iv_attach3));
		fb.display(curView.findViewById(R.id.iv_head_approvaldetail),
				sender.getAvatar());
		((TextView) curView.findViewById(R.id.tv_name_approvaldetail))
				.setText(sender.getName());
		((TextView) curView.findViewById(R.id.tv_time_approvaldetail))
				.setText(approval.getCreated());
        // Only the user the approval is addressed to (toid equal to the login id) sees the approve
        // and refuse buttons, and only while status is 0. Status 1 and 2 show a fixed label
        // instead. Other status values leave both views as they were.
        if(approval.getToid() == IMLoginManager.instance().getLoginId()){
            if(approval.getStatus() == 0){
                tv_status.setVisibility(View.GONE);
                ll_operation.setVisibility(View.VISIBLE);
            }else if(approval.getStatus() == 1){
                tv_status.setTextColor(getActivity().getResources().getColor(R.color.common_color_blue));
                tv_status.setText("已批准");
                tv_status.setVisibility(View.VISIBLE);
                ll_operation.setVisibility(View.GONE);
            }else if(approval.getStatus() == 2){
                tv_status.setTextColor(getActivity().getResources().getColor(R.color.common_color_blue));
                tv_status.setText("已拒绝");
                tv_status.setVisibility(View.VISIBLE);
                ll_operation.setVisibility(View.GONE);
            }
        }else{
            // Any other viewer always sees the status label and never the buttons; status 0 gets
            // the orange pending text.
            tv_status.setVisibility(View.VISIBLE);
            ll_operation.setVisibility(View.GONE);
            if(approval.getStatus() == 0){
                tv_status.setTextColor(getActivity().getResources().getColor(R.color.mission_orange_color));
                tv_status.setText("等待待审核中...");
            }else if(approval.getStatus() == 1){
                tv_status.setTextColor(getActivity().getResources().getColor(R.color.common_color_blue));
                tv_status.setText("已批准");
            }else if(approval.getStatus() == 2){
                tv_status.setTextColor(getActivity().getResources().getColor(R.color.common_color_blue));
                tv_status.setText("已拒绝");
            }
        }

		// ----------按审批类型显示类型名及请假/报销信息----------
		switch (approval.getType()) {
		// Type 1 hides both the leave row and the money row. Type 2 shows the leave range as
		// start~end, and type 3 shows the total with a yuan suffix, e.g. total 120 shows "120元".
		// Other types leave the type label and both rows as the layout has them.
		case 1:
			((TextView) curView.findViewById(R.id.tv_type_approvaldetail))
					.setText("普通审批");
            curView.findViewById(R.id.rl_vacation_approvaldetail).setVisibility(View.GONE);
            curView.findViewById(R.id.rl_money_approvaldetail).setVisibility(View.GONE);
			break;
		case 2:
			((TextView) curView.findViewById(R.id.tv_type_approvaldetail))
					.setText("请假审批");
            curView.findViewById(R.id.rl_vacation_approvaldetail).setVisibility(View.VISIBLE);
            curView.findViewById(R.id.rl_money_approvaldetail).setVisibility(View.GONE);
            ((TextView) curView.findViewById(R.id.tv_startandend_approvaldetail))
					.setText(approval.getLeave_start() +
                            "~" + approval.getLeave_end());
			break;
		case 3:
			((TextView) curView.findViewById(R.id.tv_type_approvaldetail))
					.setText("报销审批");
            curView.findViewById(R.id.rl_vacation_approvaldetail).setVisibility(View.GONE);
            curView.findViewById(R.id.rl_money_approvaldetail).setVisibility(View.VISIBLE);
            ((TextView) curView.findViewById(R.id.tv_money_approvaldetail))
					.setText(approval.getTotal() + "元");
			break;

		default:
			break;
		}
		((TextView) curView.findViewById(R.id.tv_content_approvaldetail))
				.setText(approval.getContent());
		Log.e(TAG, "attachData.size()==" + attachData.size());
		// The loop stops at the smaller of the attachment count and three, so five attachments
		// fill three slots; with none, the whole image row is hidden.
		if (attachData.size() > 0) {
			for (int i = 0; i < attachData.size() && i < imageViews.size(); i++) {
				fb.display(imageViews.get(i), attachData.get(i).getUrl());
			}
		} else {
			curView.findViewById(R.id.ll_images_approvaldetail).setVisibility(
					View.GONE);
		}
		((TextView) curView.findViewById(R.id.tv_targetname_approvaldetail))
				.setText(approval.getTo_name());
		((TextView) curView
				.findViewById(R.id.tv_approvalmember_approvaldetail))
				.setText(approval.getCopyfor());
		fb.display(curView.findViewById(R.id.iv_head_approvaldetail),
				sender.getAvatar());
	}

	// ------------------发表评论-------------------
	private void postComment(String content) {
		FinalHttp fh = new FinalHttp();
		String url = ConnectConstant.M_COMMENT_SUBMIT;
		AjaxParams params = new AjaxParams();
		params.put("uid", "" + IMLoginManager.instance().getLoginId());
		// The comment is addressed to the approval's sender, so senderData must already be loaded.
		params.put("toid", "" + senderData.getId());
		// Target type "3" is also the one getApprovalComments queries, so a new comment appears in
		// the reloaded list.
		params.put("targettype", "3");
		params.put("targetid", "" + approvalDetailData.getId());
		params.put("content", content);
		params.put("device", "Android");
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Map<String, String> map = JsonUtil.parseResult(s);
				if (map.get("status").equals("1")) {
					// After a successful post, the input is cleared and unfocused, the comments
					// are fetched again, and the soft keyboard is hidden.
					et_comment.setText("");
					et_comment.clearFocus();
					getApprovalComments();
					InputMethodManager imm = (InputMethodManager) et_comment
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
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

	// ------------------获取评论列表-------------------
	private void getApprovalComments() {
		FinalHttp fh = new FinalHttp();
		String url = ConnectConstant.M_COMMENT;
		AjaxParams params = new AjaxParams();
		params.put("uid", "" + IMLoginManager.instance().getLoginId());
		params.put("targettype", "3");
		params.put("targetid", "" + approvalDetailData.getId());
		fh.get(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				// The list is emptied and redrawn before the status check, so a response whose
				// status is not "1" leaves the comment list empty.
				datas.clear();
				adapter.notifyDataSetChanged();
				Map<String, String> map = JsonUtil.parseResult(s);
				if ("1".equals(map.get("status"))) {
					try {
						JSONObject dataJson = new JSONObject(
								JsonUtil.extractionJsonDataFromReqjson(s));
						// The comment JSON is trimmed before parsing.
						String commentStr = dataJson.getString("comment")
								.trim();
						Log.e(TAG, "commentStr==" + commentStr);
						List<CommentDetailData> temp = JsonUtil
								.extractionObjFromReqjson2(
										commentStr,
										new TypeToken<List<CommentDetailData>>() {
										}.getType());
						// An empty result adds nothing, and the list stays empty from the earlier
						// clear.
						if (temp.size() > 0) {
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

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				toast(strMsg);
				toast("网络错误,稍后再试");

			}

		});
	}

	// ----------------------审批--------------------
	private void operation(final boolean agree) {
		FinalHttp fh = new FinalHttp();
		// Sends the intent id instead of approvalDetailData's id, so it works even when the detail
		// has not loaded.
		String url = ConnectConstant.M_EXAMINE_ALTER;
		AjaxParams params = new AjaxParams();
		params.put("uid", "" + IMLoginManager.instance().getLoginId());
		params.put("id", "" + id);
		// Status "1" is approval and "2" is refusal, the same codes pasteData reads back.
		if (agree) {
			params.put("status", "1");
		} else {
			params.put("status", "2");
		}
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				if (getActivity() == null) {
					return;
				}
				Map<String, String> map = JsonUtil.parseResult(s);
				if (map.get("status").equals("1")) {
					toast("审批成功");
					// On success the view is updated locally without reloading the detail: the
					// buttons are hidden and a label is shown, blue for agree and the content
					// colour for refuse.
					ll_operation.setVisibility(View.GONE);
					if (agree) {
						tv_status.setVisibility(View.VISIBLE);
						tv_status.setTextColor(getActivity().getResources().getColor(R.color.common_color_blue));
						tv_status.setText("已同意");
					} else {
						tv_status.setVisibility(View.VISIBLE);
						tv_status.setTextColor(getActivity().getResources().getColor(R.color.common_item_content_color));
						tv_status.setText("已拒绝");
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
		// Null or empty messages and a detached fragment are ignored, so callers can pass
		// map.get("msg") directly even when the server sent no message.
		if (msg == null || TextUtils.isEmpty(msg) || getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
