/*
 * Login screen. It reads three trimmed fields, stops at the first empty one with a toast, and
 * otherwise posts them to the login URL through FinalHttp. A reply with status "1" stores the uid
 * from its data in IMLoginManager, opens MainActivity and closes this screen; any other status
 * shows the server's msg. It registers with EventBus in onCreate and unregisters in onDestroy, so
 * RegisterEvent can refill the fields while the screen exists; two buttons open RegisterActivity
 * and BackPsdActivity.
 */
package com.brivazo.tt.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brivazo.tt.R;
import com.brivazo.tt.config.ConnectConstant;
import com.brivazo.tt.imservice.event.RegisterEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.base.TTBaseActivity;
import com.brivazo.tt.ui.entity.SimpleInfoData;
import com.brivazo.tt.utils.JsonUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: company account, personal account and password. A registration fills the three
 * fields through RegisterEvent.
 */
public class LoginActivity extends TTBaseActivity {

	private EditText et_comaccount;
	private EditText et_peraccount;
	private EditText et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate, because the base class must find the title view before
		// setTitle can use it.
		initHandler();
		// With a root given, inflate attaches the layout below the base top bar and returns that
		// container, so the lookups below search this screen's content inside it.
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_login, topContentView);
		et_comaccount = (EditText) contentView.findViewById(R.id.et_comaccount);
		et_peraccount = (EditText) contentView.findViewById(R.id.et_peraccount);
		et_password = (EditText) contentView.findViewById(R.id.et_password);
		contentView.findViewById(R.id.btn_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						attemptLogin();
					}
				});
		contentView.findViewById(R.id.btn_register).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
					}
				});
		contentView.findViewById(R.id.btn_forget).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(LoginActivity.this, BackPsdActivity.class));
					}
				});
		// Registered only after the fields are found, since onEventMainThread writes into them.
		EventBus.getDefault().register(this);
	}

	protected void initHandler() {
		setTitle(getString(R.string.login_title));
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops EventBus from keeping this activity and calling into its views
		// after it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus delivers this on the main thread, so the views can be set directly; whatever the
	 * user had typed is overwritten.
	 */
	public void onEventMainThread(RegisterEvent event) {
		SimpleInfoData info = event.getSimpleInfoData();
		et_comaccount.setText(info.getComaccount());
		et_peraccount.setText(info.getPeraccount());
		et_password.setText(info.getPassword());
	}

	private void attemptLogin() {
		String domain = et_comaccount.getText().toString().trim();
		String name = et_peraccount.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		// The checks run in the order company, personal, password, so only the first missing field
		// is reported.
		if (TextUtils.isEmpty(domain)) {
			toast("请输入企业账号!");
		} else if (TextUtils.isEmpty(name)) {
			toast("请输入个人账号!");
		} else if (TextUtils.isEmpty(password)) {
			toast("请输入登录密码!");
		} else {
			AjaxParams params = new AjaxParams();
			params.put("domain", domain);
			params.put("name", name);
			params.put("password", password);
			new FinalHttp().post(ConnectConstant.M_LOGIN, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String s) {
					Map<String, String> map = JsonUtil.parseResult(s);
					// Status is compared as a string, so a reply without status counts as a
					// failure and shows msg.
					if ("1".equals(map.get("status"))) {
						try {
							// JsonUtil pulls the data part out of the reply text, and it must hold
							// an integer uid; otherwise a JSONException is printed and the screen
							// stays open with nothing shown.
							JSONObject data = new JSONObject(JsonUtil.extractionJsonDataFromReqjson(s));
							// The uid is stored before MainActivity starts, so the screens that
							// follow already see a logged-in id.
							IMLoginManager.instance().setLoginId(data.getInt("uid"));
							startActivity(new Intent(LoginActivity.this, MainActivity.class));
							// finish takes the login screen off the back stack, so Back from
							// MainActivity does not return here.
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						toast(map.get("msg"));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Every transport failure gets the same fixed text; errorNo and strMsg are not
					// shown.
					toast("网络错误,稍后再试");
				}
			});
		}
	}

	private void toast(String msg) {
		// Null or empty text is dropped, so a reply without msg shows nothing.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
