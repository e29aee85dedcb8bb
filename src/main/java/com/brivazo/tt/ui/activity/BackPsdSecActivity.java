/*
 * Second step of the password reset flow: loads the companies linked to the phone number from the
 * previous screen and lists them. onCreate first runs initHandler, which creates the list and
 * reads the phone number. It then runs initView, which binds the adapter to that list, and finally
 * the request that fills it. Tapping a company passes that company and the verification code on to
 * BackPasdThreeActivity and closes this screen. Empty, failed or unparsable replies show a
 * no-company notice or a toast instead.
 */
package com.brivazo.tt.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.ui.adapter.CompanyAdapter;
import com.brivazo.tt.ui.base.TTBaseActivity;
import com.brivazo.tt.ui.entity.CompanySimpleData;
import com.brivazo.tt.utils.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BackPsdSecActivity extends TTBaseActivity {

	private static final String TAG = "BackPsdSecActivity";
	private View.OnClickListener backListenter;
	private View contentView;
	private String phonenum;
	private ProgressBar pb;
	private ListView lv_companys;
	private CompanyAdapter adapter;
	/**
	 * Shared with the adapter. It is cleared and refilled in place, never replaced, so the adapter
	 * keeps seeing the same list object.
	 */
	private List<CompanySimpleData> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHandler();
		initView();
		httpGetInfo();

	}

	private void initView() {

		contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_backpsd2, topContentView);
		pb = (ProgressBar) contentView.findViewById(R.id.progress_bar);
		lv_companys = (ListView) contentView.findViewById(R.id.lv_companys);
		// datas must already exist here, which is why initHandler runs before initView in
		// onCreate.
		adapter = new CompanyAdapter(datas, this);
		lv_companys.setAdapter(adapter);
		lv_companys.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				Intent intent= new Intent(BackPsdSecActivity.this,
						BackPasdThreeActivity.class);
				// The tapped row's position picks the company from datas. The code extra is copied
				// unchanged from this screen's own intent.
				intent.putExtra("company", datas.get(i));
				intent.putExtra("code", getIntent().getStringExtra("code"));
				startActivity(intent);
				finish();
			}
		});

	}

	protected void initHandler() {
		datas = new ArrayList<CompanySimpleData>();
		phonenum = getIntent().getStringExtra("phonenum");
		backListenter = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		};
		setLeftButton(R.drawable.tt_top_back);
		setTitle("选择公司");
		topLeftBtn.setOnClickListener(backListenter);
	}

	private void httpGetInfo() {
		showProgressBar();
		FinalHttp fh = new FinalHttp();
		String url = ConnectConstant.M_COMPANY_BYPHONE;
		AjaxParams params = new AjaxParams();
		params.put("phone", phonenum);
		fh.get(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Map<String, String> map = JsonUtil.parseResult(s);
				if ("1".equals(map.get("status"))) {
					try {

						JSONObject json = new JSONObject(
								JsonUtil.extractionJsonDataFromReqjson(s));
						// The data object holds the list under the company key. Its JSON text is
						// then turned into CompanySimpleData objects using the TypeToken's list
						// type.
						String companyJson = json.getString("company");
						Log.e(TAG, "companyJson==" + companyJson);
						Type type = new TypeToken<List<CompanySimpleData>>() {
						}.getType();
						List<CompanySimpleData> temp = JsonUtil
								.extractionObjFromReqjson2(companyJson, type);
						// Only a null result shows the no-company notice. An empty list clears the
						// rows and leaves the notice hidden.
						if (temp!=null) {
							datas.clear();
							datas.addAll(temp);
							adapter.notifyDataSetChanged();
							hideProgressBar();
						}else{
							hideProgressBar();
							contentView.findViewById(R.id.tv_notice_nocompany).setVisibility(
									View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						hideProgressBar();
						contentView.findViewById(R.id.tv_notice_nocompany).setVisibility(
								View.VISIBLE);
					}
				} else {
					// A status other than "1" shows the notice and also toasts the server's msg.
					hideProgressBar();
					contentView.findViewById(R.id.tv_notice_nocompany).setVisibility(
							View.VISIBLE);
					Toast.makeText(BackPsdSecActivity.this, map.get("msg"),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On a request failure the bar is hidden, but the notice stays hidden and only the
				// network error toast appears.
				hideProgressBar();
				Toast.makeText(BackPsdSecActivity.this, "网络错误,稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showProgressBar() {
		pb.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		pb.setVisibility(View.GONE);
	}
}
