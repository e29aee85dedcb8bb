/*
 * Shows one mission and its comments, loaded by the id passed in the hosting activity's intent. It
 * lets the user add comments, and lets the mission's boss head mark a pending mission as finished.
 * onCreateView inflates the view once and calls initRes, which sets up the top bar, the comment
 * list and the send button, then calls getMissionDetail. The detail response fills both the shared
 * comment list and missionDetailInfoData, and pasteData draws that data into the views. Posting a
 * comment reloads the comments on success, while finishing a mission updates the status views in
 * place. All messages go through toast.
 */
package com.brivazo.tt.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.brivazo.tt.ui.entity.MissionDetailInfoData;
import com.brivazo.tt.ui.widget.ScrollListView;
import com.brivazo.tt.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionDetailFragment extends TTBaseFragment{
	private final static String TAG = "MissionDetailFragment";
	/**
	 * Kept across onCreateView calls so the same inflated tree is reused instead of being rebuilt.
	 */
	private View curView = null;
	/**
	 * Comes from the "missionid" intent extra, and 0 means the extra was missing. finishMission
	 * sends this value, not the id from the loaded detail.
	 */
	private int id;
	private EditText et_comment;
	private ScrollView sl_missiondetail;
	private ScrollListView slv;
	private TextView tv_status;
	private ImageView iv_status;
	private CommentAdapter adapter;
	/**
	 * Backs the adapter and is only changed in place, followed by notifyDataSetChanged, so the
	 * adapter always sees the same list object.
	 */
	private List<CommentDetailData> datas;
	/**
	 * Stays null until a detail response parses. The send button and getMissionComments both read
	 * its id, and postComment also reads its uid.
	 */
	private MissionDetailInfoData missionDetailInfoData;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On recreation the cached view is removed from its old parent so it can be returned
		// again, because a view that still has a parent cannot be attached elsewhere. initRes runs
		// only on first inflation, so listeners and requests are not set up twice.
		if (curView != null) {
            ((ViewGroup) curView.getParent()).removeView(curView);
        } else { 
        	// With a non-null root, inflate attaches the layout to topContentView and returns that
        	// root, so curView is the base fragment's content container and findViewById searches
        	// the whole screen.
        	curView = inflater.inflate(R.layout.tt_fragment_missiondetail, topContentView); 
        	initRes();
        }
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

	
	private void initRes() {
		Intent intent = getActivity().getIntent();
		id = intent.getIntExtra("missionid", 0);
		
		setTopTitle(getActivity().getString(R.string.top_title_missiondetail));
		setTopLeftButton(R.drawable.tt_top_back);
		topLeftContainerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		// initData must run before initView, because initView hands the adapter to the list view.
		initData();
		initView();
		// Only a nonzero id starts the detail request. Otherwise the screen keeps its layout
		// defaults and only a toast appears.
		if (id != 0) {
			getMissionDetail();
		}else {
			toast("id==0");
		}
	}

	private void initData() {
		datas = new ArrayList<CommentDetailData>();
		adapter = new CommentAdapter(getActivity(), datas);
	}
	
	private void initView() {
		sl_missiondetail = (ScrollView) curView.findViewById(R.id.sl_missiondetail);
		slv = (ScrollListView) curView.findViewById(R.id.lv_comment_missiondetail);
		tv_status = (TextView) curView.findViewById(R.id.tv_status_missiondetail);
		iv_status = (ImageView) curView.findViewById(R.id.iv_00);
		et_comment = (EditText) curView.findViewById(R.id.et_comment_missiondetail);
		slv.setAdapter(adapter);
		curView.findViewById(R.id.tv_sendcomment_mission).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty. For example, "   " becomes
				// "" and shows the prompt instead of posting.
				String content = et_comment.getText().toString().trim();
				// Taps do nothing until a detail with a nonzero id and uid has loaded, since
				// postComment sends both values.
				if (missionDetailInfoData != null && missionDetailInfoData.getId() != 0 && missionDetailInfoData.getUid() != 0) {
					if (content != null && !TextUtils.isEmpty(content) && content.length() >= 1) {
						postComment(content);
					}else {
						toast("请输入评论内容");
					}
				}
			}
		});
	}
	
	private void getMissionDetail() {
		FinalHttp fh = new FinalHttp();
		// The mission id becomes part of the path and the login id becomes a query parameter. For
		// example, id 42 and login 7 give M_TASK_DETAIL + "42?uid=7".
		String url = ConnectConstant.M_TASK_DETAIL + id + "?uid="
				+ IMLoginManager.instance().getLoginId();
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				// The list is cleared first so that a reload replaces the comments rather than
				// appending to them.
				datas.clear();
				Map<String, String> map = JsonUtil.parseResult(s);
				// A status of "1" is treated as success. Any other status shows the server's "msg"
				// text instead.
				if ("1".equals(map.get("status"))) {
					try {
						JSONObject dataJson = new JSONObject(JsonUtil
								.extractionJsonDataFromReqjson(s));
						// The data object must hold both "task" and "comment". getString throws
						// JSONException if either key is missing, and that exception is caught
						// below.
						String dataStr = dataJson.getString("task");
						String commentStr = dataJson.getString("comment").trim();


						Log.e(TAG , "dataStr==" + dataStr);
						Log.e(TAG , "commentStr==" + commentStr);

						MissionDetailInfoData temp = JsonUtil.extractionObjFromReqjson2(dataStr,
								new TypeToken<MissionDetailInfoData>() {}.getType());
						List<CommentDetailData> temp2 = JsonUtil.extractionObjFromReqjson2(commentStr,
								new TypeToken<List<CommentDetailData>>() {}.getType());
						
						if (temp2.size() > 0) {
							datas.addAll(temp2);
							adapter.notifyDataSetChanged();
						}
						// A null parse leaves any previously loaded detail in place.
						if (temp != null) {
							missionDetailInfoData = temp;
							pasteData(temp);
						}
						
						// Returns to the top after new content may have changed the scroll height.
						sl_missiondetail.smoothScrollTo(0, 0);
						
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
				// This can show two toasts: the library's message, which toast skips if empty, and
				// then the generic one.
				toast(strMsg);
				toast("网络错误,稍后再试");
			}
		});
	}
	
	/**
	 * Writes one mission into the views. A level outside 1–4 or a status outside 0–2 leaves those
	 * views as they were.
	 */
	private void pasteData(MissionDetailInfoData data) {
		//title
		((TextView)curView.findViewById(R.id.tv_title_missiondetail)).setText(data.getTitle());
		//发布时间
		((TextView)curView.findViewById(R.id.tv_time)).setText(data.getCreated());
		//等级
		TextView tv_level = (TextView)curView.findViewById(R.id.tv_level_missiondetail);
		switch (data.getLevel()) {
		case 1:
			tv_level.setText("重要-紧急");
			tv_level.setBackgroundResource(R.drawable.res_importance1);
			break;
		case 2:
			tv_level.setText("重要-不紧急");
			tv_level.setBackgroundResource(R.drawable.res_importance2);
			break;
		case 3:
			tv_level.setText("不重要-紧急");
			tv_level.setBackgroundResource(R.drawable.res_importance3);
			break;
		case 4:
			tv_level.setText("不重要-不紧急");
			tv_level.setBackgroundResource(R.drawable.res_importance4);
			break;
		default:
			break;
		}
		//摘要
		((TextView)curView.findViewById(R.id.tv_content_missiondetail)).setText(data.getContent());
		//状态 ,状态操作
		switch (data.getStatus()) {
		case 0:
			curView.findViewById(R.id.iv_00).setVisibility(View.INVISIBLE);
			tv_status.setText("未接收");
			tv_status.setTextColor(Color.parseColor("#F94F02"));
			curView.findViewById(R.id.rl_status_operation).setClickable(false);
			break;
		case 1:
			tv_status.setText("待完成");
			tv_status.setTextColor(Color.parseColor("#F5A623"));
			// Only when the boss head equals the logged-in user does the row become white and
			// clickable, opening a confirmation dialog. Other users see the pending status with no
			// action.
			if (data.getBosshead() == IMLoginManager.instance().getLoginId()) {
				curView.findViewById(R.id.iv_00).setVisibility(View.VISIBLE);
				curView.findViewById(R.id.rl_status_operation).setBackgroundResource(R.color.common_white_color);
				curView.findViewById(R.id.rl_status_operation).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The custom dialog layout has its edit field hidden so only the question
						// shows. The positive button calls finishMission, and the negative button
						// just dismisses.
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
						LayoutInflater inflater = (LayoutInflater) (getActivity()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
						View dialog_view = inflater.inflate(R.layout.tt_custom_dialog, null);
						dialog_view.findViewById(R.id.dialog_edit_content).setVisibility(View.GONE);
						((TextView)dialog_view.findViewById(R.id.dialog_title)).setText("确认已经完成该任务了吗?");
						builder.setView(dialog_view);
						builder.setPositiveButton(getString(R.string.tt_ok),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										finishMission();
										dialog.dismiss();
									}
								});
						builder.setNegativeButton(getString(R.string.tt_cancel),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
									}
								});
						builder.show();
					}
					
				});
			}
			break;
		case 2:
			curView.findViewById(R.id.iv_00).setVisibility(View.VISIBLE);
			tv_status.setText("已完成");
			tv_status.setTextColor(Color.parseColor("#1291FF"));
			iv_status.setImageResource(R.drawable.check_true_project);
			curView.findViewById(R.id.rl_status_operation).setClickable(false);
			break;
		default:
			break;
		}
		//截止日期
		((TextView)curView.findViewById(R.id.tv_deadline)).setText(data.getEnd_time());
		// The end value is compared with the current time in seconds. For example, an end of
		// 1700000000 and a current time of 1700000500000 ms give 1700000500 s, which is past the
		// end, so the deadline is recolored.
		if (data.getEnd() < System.currentTimeMillis()/1000) {
			((TextView)curView.findViewById(R.id.tv_deadline)).setTextColor(Color.parseColor("#F94F02"));
		}
		//项目
		if (data.getProjectid() != 0) {
			((TextView)curView.findViewById(R.id.tv_projectname)).setText(data.getProject_name());
		}
		//项目负责人
		((TextView)curView.findViewById(R.id.tv_managername)).setText(data.getBosshead_name());
		//项目成员
		((TextView)curView.findViewById(R.id.tv_missionmember)).setText(data.getMembers());
	}
	
	private void postComment(String content) {
		FinalHttp fh = new FinalHttp();
		String url = ConnectConstant.M_COMMENT_SUBMIT;
		AjaxParams params = new AjaxParams();
		// The comment is addressed to the mission's uid. Its targettype and targetid match what
		// getMissionComments queries, so the new comment appears in the reloaded list.
		params.put("uid", "" + IMLoginManager.instance().getLoginId());
		params.put("toid", "" + missionDetailInfoData.getUid());
		params.put("targettype", "1");
		params.put("targetid", "" + missionDetailInfoData.getId());
		params.put("content", content);
		params.put("device", "Android");
		fh.post(url, params, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Map<String, String> map = JsonUtil.parseResult(s);
				if (map.get("status").equals("1")) {
					// On success the input is emptied and unfocused, the comment list is
					// refetched, and the soft keyboard is hidden.
					et_comment.setText("");
					et_comment.clearFocus();
					getMissionComments();
					InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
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

	/**
	 * Posts status "2", the same code pasteData shows as finished, for the intent's mission id.
	 */
	private void finishMission() {
		FinalHttp fh = new FinalHttp();
		String url = ConnectConstant.M_TASK_STATUS;
		AjaxParams params = new AjaxParams();
		params.put("uid", "" + IMLoginManager.instance().getLoginId());
		params.put("id", "" + id);
		params.put("status", "2");
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Map<String, String> map = JsonUtil.parseResult(s);
				// On success only the status views are updated locally, with no refetch. The row
				// is made unclickable so the dialog cannot be opened again.
				if (map.get("status").equals("1")) {
					toast("修改成功");
					tv_status.setText("已完成");
					tv_status.setTextColor(Color.parseColor("#1291FF"));
					iv_status.setImageResource(R.drawable.check_true_project);
					curView.findViewById(R.id.rl_status_operation).setClickable(false);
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
	
	/**
	 * Refetches only the comments, using the loaded mission's id, so it must not run before
	 * missionDetailInfoData is set.
	 */
	private void getMissionComments() {
		FinalHttp fh = new FinalHttp();
		String url = ConnectConstant.M_COMMENT;
		AjaxParams params = new AjaxParams();
		params.put("uid", "" + IMLoginManager.instance().getLoginId());
		params.put("targettype", "1");
		params.put("targetid", "" + missionDetailInfoData.getId());
		fh.get(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				// The list is emptied and redrawn before the response is checked. A non-success
				// status or a JSON error therefore leaves the comment list blank.
				datas.clear();
				adapter.notifyDataSetChanged();
				Map<String, String> map = JsonUtil.parseResult(s);
				if ("1".equals(map.get("status"))) {
					try {
						JSONObject dataJson = new JSONObject(JsonUtil.extractionJsonDataFromReqjson(s));
						String commentStr = dataJson.getString("comment").trim();
						Log.e(TAG ,"commentStr==" +commentStr);
						List<CommentDetailData> temp = JsonUtil.extractionObjFromReqjson2(commentStr,
								new TypeToken<List<CommentDetailData>>() {}.getType());
						// An empty result needs no second notify, because the cleared list was
						// already redrawn above.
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
	/**
	 * Network callbacks can arrive after the fragment is detached, so a null activity is skipped
	 * along with null or empty messages.
	 */
	public void toast(String msg){
		if (msg != null && !TextUtils.isEmpty(msg) && getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

}
