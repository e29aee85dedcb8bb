/*
 * Verifies a phone number by SMS code before registration continues. The send-code button
 * validates the number, starts a countdown on itself and requests a code. The next button
 * validates the number and the code, asks the server to check them, and on a positive result opens
 * FillInfoActivity with the number as the "phonenum" extra and closes this screen. phonenum is
 * reread from the text box on each click, so the number checked and forwarded is whatever is typed
 * when Next is pressed.
 */
package com.brivazo.tt.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brivazo.tools.IdeCodeTimer;
import com.brivazo.tools.ValidateTool;
import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.ui.base.TTBaseActivity;
import com.brivazo.tt.utils.JsonUtil;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends TTBaseActivity {

	private static final String TAG = "RegisterActivity";
	private String phonenum;
	private String code;
	private View.OnClickListener backListenter;
	private View contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHandler();
		// contentView must be inflated before both button setups run, because each of them looks
		// up views through it.
		contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_register, topContentView);
		initNextBtn();
		initGetIdeCodeBtn();
	}

	protected void initHandler() {
		backListenter = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		};
		setLeftButton(R.drawable.tt_top_back);
		setTitle("输入手机号");
		topLeftBtn.setOnClickListener(backListenter);
	}

	private void initGetIdeCodeBtn() {
		final Button getCode = (Button) contentView.findViewById(R.id.btn_getcode);
		getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText et_phonenum = (EditText) contentView
						.findViewById(R.id.et_phonenum);
				phonenum = et_phonenum.getText().toString().trim();
				// After trim, getText().toString() is never null, so the three tests together
				// amount to a non-empty check.
				if (null != phonenum && !TextUtils.isEmpty(phonenum)
						&& phonenum.length() >= 1) {
					// A malformed number gets a toast and no request is sent.
					if (!ValidateTool.isMobileNO(phonenum)) {
						Toast.makeText(RegisterActivity.this, "手机号格式错误",
								Toast.LENGTH_SHORT).show();
					} else {
						// 60s倒数
						IdeCodeTimer timer = new IdeCodeTimer(getCode, 60000L, 1000L);
						timer.start();
						FinalHttp fh = new FinalHttp();
						String url = ConnectConstant.M_SMS_SEND;
						AjaxParams params = new AjaxParams();
						params.put("mobile", phonenum);
						fh.get(url, params, new AjaxCallBack<String>() {

							@Override
							public void onSuccess(String s) {
								super.onSuccess(s);
								Map<String, String> map = JsonUtil
										.parseResult(s);
								// With "1".equals, a missing status counts as failure. A
								// successful send shows nothing.
								if (!"1".equals(map.get("status"))) {
									Toast.makeText(RegisterActivity.this,
											map.get("msg"), Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								Toast.makeText(RegisterActivity.this,
										"网络错误,稍后再试", Toast.LENGTH_SHORT).show();
							}
						});

					}
				} else {
					Toast.makeText(RegisterActivity.this, "请输入手机号",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}



	private void initNextBtn() {
		contentView.findViewById(R.id.btn_next).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						EditText et_phonenum = (EditText) contentView
								.findViewById(R.id.et_phonenum);
						EditText et_code = (EditText) contentView
								.findViewById(R.id.et_code);
						phonenum = et_phonenum.getText().toString().trim();
						code = et_code.getText().toString().trim();
						if (null != phonenum && !TextUtils.isEmpty(phonenum)
								&& phonenum.length() >= 1) {
							if (!ValidateTool.isMobileNO(phonenum)) {
								Toast.makeText(RegisterActivity.this, "手机号格式错误",
										Toast.LENGTH_SHORT).show();
							} else {

								// Locally the code is only required to be non-empty; the
								// M_SMS_CHECK reply decides whether it is correct.
								if (null != code && !TextUtils.isEmpty(code)
										&& code.length() >= 1) {
									// 手机号码验证
									FinalHttp fh = new FinalHttp();
									String url = ConnectConstant.M_SMS_CHECK;
									AjaxParams params = new AjaxParams();
									params.put("mobile", phonenum);
									params.put("code", code);
									fh.get(url, params,
											new AjaxCallBack<String>() {

												@Override
												public void onSuccess(String s) {
													super.onSuccess(s);
													Map<String, String> map = JsonUtil
															.parseResult(s);
													// There are two levels of result. Status "1" means
													// the request was handled, and the extracted data's
													// int "checked" must equal 1 for the code to be
													// accepted. Example: status "1" with checked 0
													// toasts the wrong-code message and stays on this
													// screen.
													if (map.get("status")
															.equals("1")) {
														try {
															JSONObject json = new JSONObject(
																	JsonUtil.extractionJsonDataFromReqjson(s));
															int pass=json.getInt("checked");
															if(pass==1){
																// 跳转到下一步
																Intent intent = new Intent(
																		RegisterActivity.this,
																		FillInfoActivity.class);
																intent.putExtra(
																		"phonenum",
																		phonenum);
																startActivity(intent);
																// Finishing after startActivity removes this step
																// from the back stack.
																finish();
															}else {
																Toast.makeText(
																		RegisterActivity.this,
																		"验证码错误",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														} catch (JSONException e) {
															// A malformed data object or a missing "checked" key
															// only logs a stack trace, and the user sees no
															// message.
															e.printStackTrace();
														}
														

														
													} else {
														// 手机验证失败
														Toast.makeText(
																RegisterActivity.this,
																map.get("msg"),
																Toast.LENGTH_SHORT)
																.show();
													}
												}

												@Override
												public void onFailure(
														Throwable t,
														int errorNo,
														String strMsg) {
													super.onFailure(t,
															errorNo, strMsg);
													Toast.makeText(
															RegisterActivity.this,
															"网络错误,稍后再试",
															Toast.LENGTH_SHORT)
															.show();
												}
											});

								} else {
									Toast.makeText(RegisterActivity.this,
											"请输入手机收到的验证码",
											Toast.LENGTH_SHORT).show();
								}

							}
						} else {
							Toast.makeText(RegisterActivity.this, "请输入手机号",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
