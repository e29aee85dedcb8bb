/*
 * Shows a screen with a new-password field and a repeat field under a titled top bar that has a
 * back button. initHandler runs before initView, so the title bar is configured before the layout
 * is inflated into topContentView. Both the back button and the submit button call finish.
 */
package com.brivazo.tt.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.base.TTBaseActivity;

public class SettingPwdActivity extends TTBaseActivity {

	private static final String TAG = "SettingPwdActivity";
	private View contentView;
	private EditText et_password;
	private EditText et_password_again;
	private View.OnClickListener backListenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHandler();
		initView();
	}
	private void initView(){
		contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_settingpwd, topContentView);
		et_password=(EditText) contentView.findViewById(R.id.et_new_password);
		et_password_again=(EditText) contentView.findViewById(R.id.et_new_password_again);
		contentView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	protected void initHandler() {
		backListenter = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		};
		setLeftButton(R.drawable.tt_top_back);
		setTitle("设置密码");
		topLeftBtn.setOnClickListener(backListenter);
	}
}
