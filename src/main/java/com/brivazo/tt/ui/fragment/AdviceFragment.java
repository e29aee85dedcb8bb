/*
 * Shows a feedback form under a top bar. The left button finishes the hosting activity. The
 * right-hand text reads the trimmed input and, if it is non-empty, posts it with the login id and
 * a device tag through FinalHttp. JsonUtil parses the reply into a map. Status "1" shows a toast
 * and closes the activity; any other status toasts the reply's msg.
 */
package com.brivazo.tt.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.base.TTBaseFragment;
import com.brivazo.tt.utils.JsonUtil;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AdviceFragment extends TTBaseFragment {
	private View curView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view is detached from its old parent before being returned again, since a
		// view can have only one parent.
		if (curView != null) {
			((ViewGroup) curView.getParent()).removeView(curView);
		} else {
			// With a non-null root, inflate attaches the layout to topContentView and returns that
			// root, so curView is topContentView itself. initRes runs only on this first pass.
			curView = inflater
					.inflate(R.layout.tt_fragment_advice, topContentView);

			initRes();
		}
		return curView;
	}

	private void initRes() {
		// 设置顶部标题栏
		setTopTitle("意见反馈");
		setTopLeftButton(R.drawable.tt_top_back);
		topLeftContainerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		setTopRightText("提交");
		topRightTitleTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed first, so text that is only whitespace counts as empty and gets
				// the prompt toast instead of a request.
				String et_advice_addeditmission = ((EditText) curView
						.findViewById(R.id.et_advice)).getText().toString()
						.trim();
				if (et_advice_addeditmission != null
						&& !TextUtils.isEmpty(et_advice_addeditmission)
						&& et_advice_addeditmission.length() > 0) {
					// 提交意见反馈
					postAdvice(et_advice_addeditmission);
				} else {
					toast("请输入您的意见反馈");
				}
			}
		});
	}

	/**
	 * 提交意见反馈
	 */
	private void postAdvice(String data) {
		FinalHttp fh = new FinalHttp();
		String url = ConnectConstant.M_FEEDBACK;
		AjaxParams params = new AjaxParams();
		params.put("uid",
				IMLoginManager.instance().getLoginId() + "");
		params.put("content", data);
		params.put("device", "Android");
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				// The reply may arrive after the fragment has left its activity; in that case
				// there is nothing to toast or finish.
				if (getActivity() == null) {
					return;
				}
				Map<String, String> map = JsonUtil.parseResult(s);
				if (map.get("status").equals("1")) {
					toast("意见反馈成功");
					getActivity().finish();
				} else {
					toast(map.get("msg"));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (getActivity() == null) {
					return;
				}
				// A generic message comes first, then the library's message, which toast() drops
				// when it is null or empty.
				toast("网络错误,稍后再试");
				toast(strMsg);
			}

		});
	}

	@Override
	protected void initHandler() {
	}

	/**
	 * Null or empty messages are ignored, so a reply without msg shows no toast.
	 */
	public void toast(String msg) {
		if (msg != null && !TextUtils.isEmpty(msg)) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

}
