/*
 * Drives the account screens under Robolectric against the WorkServer that AppTestBase starts for
 * each test. It covers registration with an SMS code, a refused company account, password recovery
 * followed by login, and the order of the fill-info and reset form checks. Tests type into views
 * and click by id, let the main looper run until a toast or a finishing activity appears, and open
 * each next screen from the intent the previous one started.
 */
package com.brivazo.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.activity.BackPasdThreeActivity;
import com.brivazo.tt.ui.activity.FillInfoActivity;
import com.brivazo.tt.ui.activity.LoginActivity;
import com.brivazo.tt.ui.activity.MainActivity;
import com.brivazo.tt.ui.entity.CompanySimpleData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	/**
	 * The toast record is reset first, so a later wait on the latest toast sees only this
	 * attempt's toast.
	 */
	private void login(LoginActivity login, String domain, String name, String password) {
		ShadowToast.reset();
		type(login.getWindow().getDecorView(), R.id.et_comaccount, domain);
		type(login.getWindow().getDecorView(), R.id.et_peraccount, name);
		type(login.getWindow().getDecorView(), R.id.et_password, password);
		click(login.getWindow().getDecorView(), R.id.btn_login);
	}

	/** Sends a code to the phone on the given screen and types it in. */
	private void verifyPhone(Activity screen, String phone) {
		type(screen.getWindow().getDecorView(), R.id.et_phonenum, phone);
		click(screen.getWindow().getDecorView(), R.id.btn_getcode);
		// The code is requested asynchronously, so the test polls until the server has recorded
		// one for the phone.
		waitFor(() -> server.smsCode(phone) != null);
		type(screen.getWindow().getDecorView(), R.id.et_code, server.smsCode(phone));
		click(screen.getWindow().getDecorView(), R.id.btn_next);
	}

	/**
	 * Fill-info field ids in the order fillForm pairs them with values, which is also the order in
	 * which the screen checks them.
	 */
	private static final int[] FORM = { R.id.et_companyname, R.id.et_companyaccount, R.id.et_pername,
			R.id.et_truename, R.id.et_password, R.id.et_password_again };

	/**
	 * values must have at least FORM.length entries, with an empty string standing for an empty
	 * field.
	 */
	private void fillForm(Activity fill, String... values) {
		for (int i = 0; i < FORM.length; i++) {
			type(fill.getWindow().getDecorView(), FORM[i], values[i]);
		}
	}

	@Test
	public void registerFillsLoginAndLogsIn() {
		LoginActivity login = start(LoginActivity.class);
		click(login.getWindow().getDecorView(), R.id.btn_register);
		Activity register = next(login);
		type(register.getWindow().getDecorView(), R.id.et_phonenum, "13912345678");
		click(register.getWindow().getDecorView(), R.id.btn_getcode);
		waitFor(() -> server.smsCode("13912345678") != null);
		String code = server.smsCode("13912345678");
		// A code with a digit appended never equals the sent code, so the screen must refuse it
		// before the real one is typed.
		type(register.getWindow().getDecorView(), R.id.et_code, code + "1");
		click(register.getWindow().getDecorView(), R.id.btn_next);
		waitForToast("验证码错误");
		type(register.getWindow().getDecorView(), R.id.et_code, code);
		click(register.getWindow().getDecorView(), R.id.btn_next);
		waitFor(register::isFinishing);
		FillInfoActivity fill = next(register);
		// The company name is left empty to trigger the first check; the other values stay for the
		// later successful submit.
		fillForm(fill, "", "newco", "zhao", "赵六", "pw1", "pw1");
		click(fill.getWindow().getDecorView(), R.id.btn_submit);
		waitForToast("请输入企业名称!");
		type(fill.getWindow().getDecorView(), R.id.et_companyname, "新公司");
		click(fill.getWindow().getDecorView(), R.id.btn_submit);
		// A successful registration shows a dialog with the new company account, while the login
		// screen below has been prefilled with the new personal account and password.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("newco", ((TextView) dialog.findViewById(R.id.tv_comaccount)).getText().toString());
		assertEquals("zhao", ((TextView) login.findViewById(R.id.et_peraccount)).getText().toString());
		assertEquals("pw1", ((TextView) login.findViewById(R.id.et_password)).getText().toString());
		// The same login activity logs straight in with the prefilled fields and must then start
		// MainActivity.
		click(login.getWindow().getDecorView(), R.id.btn_login);
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(IMLoginManager.instance().getLoginId() > 4);
	}

	@Test
	public void registerRefusesTakenCompanyAccount() {
		// Starts the fill-info screen directly with a phone extra. A company account already in
		// use must produce a toast and no success dialog.
		FillInfoActivity fill = Robolectric.buildActivity(FillInfoActivity.class,
				new android.content.Intent().putExtra("phonenum", "13912345670")).setup().get();
		fillForm(fill, "重名公司", "brivazo", "a", "b", "p", "p");
		click(fill.getWindow().getDecorView(), R.id.btn_submit);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void fillInfoChecksFieldsInFormOrder() {
		FillInfoActivity fill = start(FillInfoActivity.class);
		String[] toasts = { "请输入企业名称!", "请输入企业账号!", "请输入个人账号!", "请输入真实姓名!", "请输入登录密码!",
				"再次输入密码!", "两次输入密码不一致!" };
		// Each click must show the toast for the first empty or wrong field, and that field is
		// then filled so the next click reaches the next check. The last field gets "other" while
		// the password has "x", so the seventh click hits the mismatch toast.
		for (int i = 0; i < toasts.length; i++) {
			click(fill.getWindow().getDecorView(), R.id.btn_submit);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			if (i < FORM.length) {
				type(fill.getWindow().getDecorView(), FORM[i], i == FORM.length - 1 ? "other" : "x");
			}
		}
	}

	@Test
	public void recoverPasswordThenLogInWithIt() {
		LoginActivity login = start(LoginActivity.class);
		click(login.getWindow().getDecorView(), R.id.btn_forget);
		Activity backPsd = next(login);
		verifyPhone(backPsd, "13800000001");
		waitFor(backPsd::isFinishing);
		Activity companies = next(backPsd);
		ListView list = (ListView) companies.findViewById(R.id.lv_companys);
		// The company list for this phone loads asynchronously and must hold two entries.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Picks the row with the expected domain whatever order the server returns.
		int pick = "xinghe".equals(((CompanySimpleData) list.getAdapter().getItem(0)).getCompany_domain()) ? 0 : 1;
		shadowOf(list).performItemClick(pick);
		BackPasdThreeActivity reset = next(companies);
		assertEquals("xinghe", ((TextView) reset.findViewById(R.id.tv_comaccount)).getText().toString());
		type(reset.getWindow().getDecorView(), R.id.et_new_password, "fresh9");
		type(reset.getWindow().getDecorView(), R.id.et_new_password_again, "fresh9");
		click(reset.getWindow().getDecorView(), R.id.btn_submit);
		waitFor(reset::isFinishing);
		// The success toast uses a custom view, so its text is read from tv_toast in that view.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
		assertEquals("修改成功", toast.getText().toString());

		// The old password must now fail: a toast appears and no activity is started.
		login(login, "xinghe", "zhangsan", "654321");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNull(shadowOf(login).getNextStartedActivity());
		// The new password logs in, and the account's login id is 4.
		login(login, "xinghe", "zhangsan", "fresh9");
		waitFor(login::isFinishing);
		assertEquals(4, IMLoginManager.instance().getLoginId());
	}

	@Test
	public void resetPasswordChecksFieldsInOrder() {
		BackPasdThreeActivity reset = start(BackPasdThreeActivity.class);
		String[] toasts = { "请输入新密码!", "再次输入新密码!", "两次输入密码不一致!" };
		int[] ids = { R.id.et_new_password, R.id.et_new_password_again };
		// Same stepping as the fill-info test: "p0" and "p1" differ, so the third click hits the
		// mismatch toast.
		for (int i = 0; i < toasts.length; i++) {
			click(reset.getWindow().getDecorView(), R.id.btn_submit);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			if (i < ids.length) {
				type(reset.getWindow().getDecorView(), ids[i], "p" + i);
			}
		}
	}
}
