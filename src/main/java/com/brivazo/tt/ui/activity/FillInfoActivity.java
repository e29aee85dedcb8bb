/*
 * Collects company and personal account details after the phone step, validates them locally in a
 * fixed order, and posts them to the register endpoint. The phone number arrives as the "phonenum"
 * intent extra set by RegisterActivity and is sent as the mobile parameter. domain, comname and
 * pername are fields so that the asynchronous callback and the success dialog can read the values
 * captured at submit time. A status of "1" shows a non-cancelable dialog and posts a RegisterEvent
 * on the default EventBus; any other status toasts the server message.
 */
package com.brivazo.tt.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.imservice.event.RegisterEvent;
import com.brivazo.tt.ui.base.TTBaseActivity;
import com.brivazo.tt.ui.entity.SimpleInfoData;
import com.brivazo.tt.utils.JsonUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FillInfoActivity extends TTBaseActivity {

	private static final String TAG = "FillInfoActivity";
	private String phonenum;
	private EditText et_comname;
	private EditText et_comaccount;
	private EditText et_pername;
	private EditText et_truename;
	private EditText et_email;
	private EditText et_pwd;
	private EditText et_pwd_again;
	private String domain;
	private String comname;
	private String pername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHandler();
		initView();
	}

	private View contentView;

	private View.OnClickListener backListenter;

	protected void initHandler() {
		// Read once here and sent later as the mobile parameter; getStringExtra yields null if the
		// starting intent carried no such extra.
		phonenum = getIntent().getStringExtra("phonenum");
		backListenter = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		};
		setLeftButton(R.drawable.tt_top_back);
		setTitle("填写信息");
		topLeftBtn.setOnClickListener(backListenter);
	}

	private void initView() {
		contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_fill_info, topContentView);
		et_comname = (EditText) contentView.findViewById(R.id.et_companyname);
		et_comaccount = (EditText) contentView
				.findViewById(R.id.et_companyaccount);
		et_pername = (EditText) contentView.findViewById(R.id.et_pername);
		et_truename = (EditText) contentView.findViewById(R.id.et_truename);
		et_email = (EditText) contentView.findViewById(R.id.et_email);
		et_pwd = (EditText) contentView.findViewById(R.id.et_password);
		et_pwd_again= (EditText) contentView.findViewById(R.id.et_password_again);
		contentView.findViewById(R.id.btn_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						attemptoregister();
					}
				});
	}

	/**
	 * The checks run in order and only the first failure is toasted: company name, company
	 * account, personal account, real name, password, repeated password, then equality. Email is
	 * never checked, so it may be sent empty. Example: a filled form with passwords "abc1" and
	 * "abc2" stops at the mismatch toast and makes no request.
	 */
	private void attemptoregister() {
		domain = et_comaccount.getText().toString().trim();
		comname = et_comname.getText().toString().trim();
		pername = et_pername.getText().toString().trim();
		String truename = et_truename.getText().toString().trim();
		String email = et_email.getText().toString().trim();
		// Final because the success callback captures it for the RegisterEvent.
		final String password = et_pwd.getText().toString().trim();
		String password_again = et_pwd_again.getText().toString().trim();
		if (TextUtils.isEmpty(comname)) {
			toast("请输入企业名称!");
		} else if (TextUtils.isEmpty(domain)) {
			toast("请输入企业账号!");
		} else if (TextUtils.isEmpty(pername)) {
			toast("请输入个人账号!");
		} else if (TextUtils.isEmpty(truename)) {
			toast("请输入真实姓名!");
		} else if (TextUtils.isEmpty(password)) {
			toast("请输入登录密码!");
		} else if (TextUtils.isEmpty(password_again)) {
			toast("再次输入密码!");
		} else if (!password.equals(password_again)) {
			toast("两次输入密码不一致!");
		}else {
			FinalHttp fh = new FinalHttp();
			String url = ConnectConstant.M_REGISTER;
			AjaxParams params = new AjaxParams();
			params.put("domain", domain);
			params.put("comname", comname);
			params.put("mobile", phonenum);
			params.put("name", pername);
			params.put("realname", truename);
			params.put("password", password);
			params.put("email", email);
			// The post is asynchronous. A second submit before the reply overwrites domain,
			// comname and pername, and the callbacks then read the newer values.
			fh.post(url, params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String s) {
					super.onSuccess(s);
					Map<String, String> map = JsonUtil.parseResult(s);
					// Only a status of "1" counts as success. Otherwise the server's msg is passed
					// to toast, which skips it when it is null or empty.
					if (map.get("status").equals("1")) {
						//成功
						showsuccessDialog();
						// The dialog is shown first, and then the event is posted carrying the
						// trimmed company account, personal account and password entered here.
						RegisterEvent event = new RegisterEvent(new SimpleInfoData(domain, pername, password));
						EventBus.getDefault().post(event);
					}else {
						toast(map.get("msg"));
					}  
				} 

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Every transport failure gets the same generic retry message; errorNo and
					// strMsg are not shown.
					toast("网络错误,稍后再试");
				}

			});
			
		}
	}


	private void showsuccessDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog));
	    LayoutInflater factory = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View dialog_view = factory.inflate(R.layout.tt_register_success_dialog, null);
	    TextView tv_comname=(TextView) dialog_view.findViewById(R.id.tv_comname);
	    TextView tv_comaccount=(TextView) dialog_view.findViewById(R.id.tv_comaccount);
	    TextView tv_peraccount=(TextView) dialog_view.findViewById(R.id.tv_peraccount);
	    tv_comname.setText(comname);
	    tv_comaccount.setText(domain);
	    tv_peraccount.setText(pername);
	    dialog_view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        builder.setView(dialog_view);
        // Because the dialog is not cancelable, back or an outside tap leaves it open. Its OK
        // button finishes the activity.
        builder.setCancelable(false);
        builder.show();
	}


	private void toast(String msg) {
		// Empty or null text produces no toast. The inner length test repeats the isEmpty check.
		if (null != msg && !TextUtils.isEmpty(msg)){
			if (msg.length() > 0){
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
