/*
 * Drives the feedback and main screens through the AppTestBase helpers. start launches an
 * activity, type and click act on views by id, waitFor polls a condition, and next returns the
 * activity a click started. The login id lives on the IMLoginManager singleton that screens read,
 * so a test sets it before starting the screen.
 */
package com.brivazo.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.activity.AdviceActivity;
import com.brivazo.tt.ui.activity.MainActivity;
import com.brivazo.tt.ui.activity.SettingActivity;
import com.brivazo.tt.ui.activity.SettingPwdActivity;
import com.brivazo.tt.ui.activity.UserInfoActivityori;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestBase {

	@Test
	public void feedbackRefusesEmptyTextThenPosts() {
		IMLoginManager.instance().setLoginId(2);
		FragmentActivity advice = start(AdviceActivity.class);
		// Three spaces count as empty: the post is refused with a toast and the screen stays open.
		type(advice.getWindow().getDecorView(), R.id.et_advice, "   ");
		click(advice.getWindow().getDecorView(), R.id.right_txt);
		assertEquals("请输入您的意见反馈", ShadowToast.getTextOfLatestToast());
		assertFalse(advice.isFinishing());
		type(advice.getWindow().getDecorView(), R.id.et_advice, "希望增加夜间模式");
		click(advice.getWindow().getDecorView(), R.id.right_txt);
		// The screen finishes only after the server reply, so the test polls instead of asserting
		// right after the click.
		waitFor(advice::isFinishing);
		assertEquals("意见反馈成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingFeedbackBeforeTheReplyDoesNotCrash() {
		IMLoginManager.instance().setLoginId(2);
		// A controller is kept instead of a started activity, so leaveBeforeReply can drive the
		// lifecycle to its end while the post is still outstanding. The test passes if nothing
		// throws.
		ActivityController<AdviceActivity> advice = Robolectric.buildActivity(AdviceActivity.class).setup();
		type(advice.get().getWindow().getDecorView(), R.id.et_advice, "text");
		click(advice.get().getWindow().getDecorView(), R.id.right_txt);
		leaveBeforeReply(advice);
	}

	@Test
	public void feedbackOfAnUnknownUserShowsTheRefusal() {
		// No login id is set here. The test only needs some toast to appear and the screen to stay
		// open after the reply.
		FragmentActivity advice = start(AdviceActivity.class);
		type(advice.getWindow().getDecorView(), R.id.et_advice, "text");
		click(advice.getWindow().getDecorView(), R.id.right_txt);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(advice.isFinishing());
	}

	@Test
	public void mainEntriesOpenTheSettingsScreens() {
		MainActivity main = start(MainActivity.class);
		int[] entries = { R.id.btn_setting, R.id.btn_userinfo, R.id.btn_setting_pwd };
		Class<?>[] screens = { SettingActivity.class, UserInfoActivityori.class, SettingPwdActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(main.getWindow().getDecorView(), entries[i]);
			// Each entry must open the matching screen class, in the same order as the two arrays.
			Activity screen = next(main);
			assertEquals(screens[i], screen.getClass());
		}
		Activity settingPwd = start(SettingPwdActivity.class);
		click(settingPwd.getWindow().getDecorView(), R.id.btn_submit);
		// Submit finishes the screen at once, with nothing typed and no wait between the click and
		// the assertion.
		assertTrue(settingPwd.isFinishing());
	}
}
