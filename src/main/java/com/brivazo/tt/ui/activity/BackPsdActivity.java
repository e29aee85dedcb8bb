/*
 * First step of the password reset flow: the user enters a phone number, requests an SMS code and
 * then submits that code for checking. The get-code button validates the number, starts a
 * countdown timer on itself and calls the send endpoint. The next button validates the number
 * again plus the code, then calls the check endpoint. Only when the server confirms the code are
 * the phone number and code forwarded to BackPsdSecActivity. This screen then closes. Both values
 * live in fields that each click overwrites.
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

public class BackPsdActivity extends TTBaseActivity {

	private static final String TAG = "BackPsdActivity";
	private View.OnClickListener backListenter;
	private View contentView;
	/**
	 * Filled from the input fields on each click. They are read again inside the asynchronous
	 * callback when the next screen is started.
	 */
	private String phonenum,code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHandler();
		// Inflated after initHandler and before both button setups, because those look up their
		// views inside contentView.
		contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_backpsd, topContentView);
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
		setTitle("验证手机号");
		topLeftBtn.setOnClickListener(backListenter);
		// The title text also acts as a back control.
		letTitleTxt.setOnClickListener(backListenter);
	}

	private void initGetIdeCodeBtn() {
		Button getCode = (Button) contentView.findViewById(R.id.btn_getcode);
		getCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				EditText et_phonenum = (EditText) contentView
						.findViewById(R.id.et_phonenum);
				phonenum = et_phonenum.getText().toString().trim();
				// A number made only of spaces trims to empty and gets the enter-number prompt
				// instead of the format error.
				if (phonenum == null || TextUtils.isEmpty(phonenum)
						|| phonenum.length() < 1) {
					Toast.makeText(BackPsdActivity.this, "请输入手机号",
							Toast.LENGTH_SHORT).show();
				} else {
					if (!ValidateTool.isMobileNO(phonenum)) {
						Toast.makeText(BackPsdActivity.this, "手机号格式错误",
								Toast.LENGTH_SHORT).show();
					} else {
						// 开始计时
						IdeCodeTimer timer = new IdeCodeTimer(getCode, 60000,
								1000);
						// The timer starts before the request is sent, so it runs whether or not
						// sending succeeds.
						timer.start();
						// 发码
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
								// On status "1" nothing more happens here; the user waits for the
								// SMS. Other statuses toast the server's msg.
								if ("1".equals(map.get("status"))) {
									
								} else {
									Toast.makeText(BackPsdActivity.this,
											map.get("msg"), Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								Toast.makeText(BackPsdActivity.this,
										"网络错误,稍后再试", Toast.LENGTH_SHORT).show();
							}
						});
					}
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
						EditText et_code=(EditText) contentView
								.findViewById(R.id.et_code);
						phonenum = et_phonenum.getText().toString().trim();
						code=et_code.getText().toString().trim();
						// Validation runs in a fixed order: missing phone, bad phone format, then
						// missing code. Only the first failure is toasted, and no request is sent.
						if (phonenum == null || TextUtils.isEmpty(phonenum)
								|| phonenum.length() < 1) {
							Toast.makeText(BackPsdActivity.this, "请输入手机号",
									Toast.LENGTH_SHORT).show();
						} else {
							if (!ValidateTool.isMobileNO(phonenum)) {
								Toast.makeText(BackPsdActivity.this,
										"手机号格式错误", Toast.LENGTH_SHORT).show();
							} else if (code == null || TextUtils.isEmpty(code)
									|| code.length() < 1) {
								Toast.makeText(BackPsdActivity.this,
										"请输入手机收到的验证码", Toast.LENGTH_SHORT).show();
							} else {
								FinalHttp fh = new FinalHttp();
								String url = ConnectConstant.M_SMS_CHECK;
								AjaxParams params = new AjaxParams();
								params.put("mobile", phonenum);
								params.put("code", code);
								fh.get(url, params, new AjaxCallBack<String>() {
									@Override
									public void onSuccess(String s) {
										super.onSuccess(s);
										Map<String, String> map = JsonUtil
												.parseResult(s);
										// Status "1" only means the request was handled. The
										// checked field in the data object decides the result, and
										// only checked equal to 1 counts as a match.
										if (map.get("status").equals("1")) {
											try {
												// A data payload that cannot be parsed, or that
												// lacks checked, ends in the catch block and is
												// reported as a network error.
												JSONObject json=new JSONObject(JsonUtil.extractionJsonDataFromReqjson(s));
												int checked=json.getInt("checked");
												if(checked==1){
													Intent intent = new Intent(
															BackPsdActivity.this,
															BackPsdSecActivity.class);
													intent.putExtra("phonenum", phonenum);
													intent.putExtra("code", code);
													startActivity(intent);
													// Finishing after starting the next screen removes
													// this one from the back stack, so going back from
													// the company list does not return here.
													finish();
												}else{
													Toast.makeText(BackPsdActivity.this,
															"验证码错误", Toast.LENGTH_SHORT)
															.show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
												Toast.makeText(BackPsdActivity.this,
														"网络错误,稍后再试", Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(BackPsdActivity.this,
													 map.get("msg"), Toast.LENGTH_SHORT)
													.show();
										}
									}

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
										Toast.makeText(BackPsdActivity.this,
												"网络错误,稍后再试", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}
				});
	}
}
