/*
 * Last step of the password reset flow. It shows the company name, company domain and user name of
 * the company picked on the previous screen. It then checks that the two password fields match,
 * and posts the new password with the company's uid and the verification code carried in the
 * intent. A reply with status 1 shows a success toast and closes the screen. Any other reply shows
 * the server's message, and a request failure shows a generic network error.
 */
package com.brivazo.tt.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.ui.base.TTBaseActivity;
import com.brivazo.tt.ui.entity.CompanySimpleData;
import com.brivazo.tt.ui.widget.MyToast;
import com.brivazo.tt.utils.JsonUtil;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BackPasdThreeActivity extends TTBaseActivity {
	private View.OnClickListener backListenter;
	private EditText et_password, et_password_again;
	private View contentView;
	/**
	 * Read from the "company" intent extra. When it is null, the three labels keep their layout
	 * text.
	 */
	private CompanySimpleData company;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHandler();
		initView();
	}

	private void initView() {

		// The layout is attached under the base class's topContentView, and every lookup below
		// searches this inflated view.
		contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_backpsdthree, topContentView);

		et_password = (EditText) contentView.findViewById(R.id.et_new_password);
		et_password_again = (EditText) contentView
				.findViewById(R.id.et_new_password_again);

		company = (CompanySimpleData) getIntent().getSerializableExtra(
				"company");

		if (company != null) {
			((TextView) contentView.findViewById(R.id.tv_comname))
					.setText(company.getCompany_name());
			((TextView) contentView.findViewById(R.id.tv_comaccount))
					.setText(company.getCompany_domain());
			((TextView) contentView.findViewById(R.id.tv_peraccount))
					.setText(company.getUsername());
		}
		contentView.findViewById(R.id.btn_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						attemptoResetPwd();

					}
				});
	}

	protected void initHandler() {

		backListenter = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		};
		setLeftButton(R.drawable.tt_top_back);
		setTitle("设置密码");
		topLeftBtn.setOnClickListener(backListenter);
	}

	/**
	 * The checks run in order (empty new password, empty repeat, mismatch), so only the first
	 * problem is toasted. Both values are trimmed first, so "abc " and "abc" count as equal.
	 */
	private void attemptoResetPwd() {
		String password = et_password.getText().toString().trim();
		String password_again = et_password_again.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			toast("请输入新密码!");
		} else if (TextUtils.isEmpty(password_again)) {
			toast("再次输入新密码!");

		} else if (!password.equals(password_again)) {
			toast("两次输入密码不一致!");
		} else {
			FinalHttp fh = new FinalHttp();
			String url = ConnectConstant.M_RESETPWD;
			AjaxParams params = new AjaxParams();
			// The user id is sent as text built from the selected company's uid. The code is the
			// verification code forwarded from the earlier screens.
			params.put("userid", ""+company.getUid());
			params.put("password", password);
			params.put("code", getIntent().getStringExtra("code"));

			fh.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String s) {
					super.onSuccess(s);
					Map<String, String> map = JsonUtil.parseResult(s);
					// Status "1" means the reset succeeded. Any other status shows the server's
					// msg text through toast.
					if (map.get("status").equals("1")) {
						MyToast.makeTextToast(BackPasdThreeActivity.this, "修改成功", Toast.LENGTH_SHORT)
								.show();
						BackPasdThreeActivity.this.finish();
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
	}

	private void toast(String msg) {
		// Null or empty messages are dropped, so a reply without a msg field shows nothing.
		if (msg != null && !TextUtils.isEmpty(msg) && msg.length() > 0) {
			Toast.makeText(BackPasdThreeActivity.this, msg, Toast.LENGTH_SHORT)
					.show();
		}
	}

}
