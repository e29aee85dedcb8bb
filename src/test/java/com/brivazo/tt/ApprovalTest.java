/*
 * Drives the approval screens end to end under Robolectric. A new approval is filled in through
 * its form, picker answers are fed back as activity results, and the send button is clicked. The
 * outcome is then checked in the submitter's list, in the reminder lists of the approver and the
 * copied member, and on the detail screen. Every screen reads the current user from
 * IMLoginManager, so each helper that opens one sets the login id first, and later screens see
 * what earlier sends and decisions changed on the server. Rows are found by their text rather than
 * by position, and asynchronous loads are waited for before anything is read.
 */
package com.brivazo.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.brivazo.tt.imservice.event.ApprovalEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.activity.ApprovalDetailActivity;
import com.brivazo.tt.ui.activity.ApprovalRemindActivity;
import com.brivazo.tt.ui.activity.NewApprovalActivity;
import com.brivazo.tt.ui.entity.MemberData;
import com.brivazo.tt.ui.fragment.ApprovalFragment;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ApprovalTest extends AppTestBase {

	/** Catches the ApprovalEvent a new approval posts. */
	public static class Catcher {
		/**
		 * Stays null until an event is posted; the test reads it only after the send toast has
		 * appeared and the form is finishing.
		 */
		public ApprovalEvent event;

		/**
		 * EventBus finds this handler by its name and parameter type when the catcher is
		 * registered, so renaming it stops delivery.
		 */
		public void onEvent(ApprovalEvent e) {
			event = e;
		}
	}

	private static MemberData member(int id, String name) {
		// Only id and username are set, so every other MemberData field keeps its Gson default;
		// that is enough for the pickers and name labels checked here.
		return new Gson().fromJson("{\"id\":" + id + ",\"username\":\"" + name + "\"}", MemberData.class);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static Activity newApproval(int uid, Intent extras) {
		// The login id is set before the build because the activity is created and resumed inside
		// setup(), and it reads the current user then.
		IMLoginManager.instance().setLoginId(uid);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewApprovalActivity.class).putExtras(extras);
		return Robolectric.buildActivity(NewApprovalActivity.class, intent).setup().get();
	}

	/** Clicks the row that opens a picker and delivers the picker's answer. */
	private static void pick(Activity a, int row, String type, String extra, Serializable value) {
		click(a.getWindow().getDecorView(), row);
		// Asserting the type extra catches a click that opened the picker for the wrong row before
		// a result is delivered to it.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(type, started.getStringExtra("type"));
		// The result is delivered straight to the form as RESULT_OK with the value under the given
		// key, standing in for the picker screen finishing.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(extra, value));
	}

	/** Clicks a date row and confirms the picker, moved the given number of days ahead. */
	private static void pickDate(Activity a, int row, int days) {
		click(a.getWindow().getDecorView(), row);
		// The row click is expected to show an AlertDialog that holds the date picker, and the
		// latest dialog is taken to be that one.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Calendar c = Calendar.getInstance();
		// For example, days 2 on the 10th of a month gives the 12th; Calendar.add also rolls over
		// month and year ends.
		c.add(Calendar.DATE, days);
		((DatePicker) d.findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so it is passed without
		// adjustment.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the positive button, so the caller reads
		// the updated date text.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void send(Activity a, String toast) {
		// The reset stops waitForToast from matching an earlier toast with the same text, such as
		// a repeated validation message.
		ShadowToast.reset();
		click(a.getWindow().getDecorView(), R.id.btn_send_newapproval);
		waitForToast(toast);
	}

	private static ListView list(View root, int id) {
		// The pull-to-refresh widget wraps the real ListView; the rows and the item clicks live on
		// getRefreshableView.
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** The row on screen whose view with the given id shows the text, or null. */
	private static View row(ListView lv, int id, String text) {
		// Only the children on screen are scanned, not the whole adapter, so a row scrolled out of
		// view also gives null.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i).findViewById(id);
			if (v != null && text.equals(((TextView) v).getText().toString())) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	/** Waits for the row showing the content and returns its status text. */
	private static String status(ListView lv, int contentId, int statusId, String content) {
		// The row is looked up again after the wait because the lambda's result is not kept, and
		// the list may rebuild its children meanwhile.
		waitFor(() -> row(lv, contentId, content) != null);
		return text(row(lv, contentId, content), statusId);
	}

	private static ListView myApprovals(int uid, boolean done) {
		IMLoginManager.instance().setLoginId(uid);
		// A fresh fragment under the given user loads that user's own approvals; done clicks the
		// right tab, which this test uses for decided ones.
		ApprovalFragment f = new ApprovalFragment();
		host(f);
		if (done) {
			click(f.getView(), R.id.tab_approval_right);
		}
		return list(f.getView(), R.id.lv_approval_work);
	}

	private static Activity reminders(int uid, boolean done) {
		IMLoginManager.instance().setLoginId(uid);
		// Under the given user, done switches to the right tab, which is where decided approvals
		// are expected.
		Activity a = start(ApprovalRemindActivity.class);
		if (done) {
			click(a.getWindow().getDecorView(), R.id.tab_approval_right_remind);
		}
		return a;
	}

	private static String remindStatus(Activity a, String content) {
		return status(list(a.getWindow().getDecorView(), R.id.lv_approval_remind), R.id.tv_content_item_approvalremind,
				R.id.tv_status_item_approvalremind, content);
	}

	private static View detail(int uid, int id) {
		IMLoginManager.instance().setLoginId(uid);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailActivity.class)
				.putExtra("approvalid", id);
		View v = Robolectric.buildActivity(ApprovalDetailActivity.class, intent).setup().get().getWindow().getDecorView();
		// An empty type label means the detail reply has not arrived yet, so the wait holds until
		// the detail has loaded.
		waitFor(() -> text(v, R.id.tv_type_approvaldetail).length() > 0);
		return v;
	}

	@Test
	public void leaveApprovalIsDecidedByTheApproverAndSeenByAll() throws Exception {
		// Type 2 opens the leave form, which is the only one with start and end dates; the
		// submitter is user 3.
		Activity a = newApproval(3, new Intent().putExtra("type", 2));
		type(a.getWindow().getDecorView(), R.id.et_content_newapproval, "请假两天");
		pickDate(a, R.id.rl_select_starttime_newapproval, 0);
		pickDate(a, R.id.rl_select_endtime_newapproval, 2);
		pick(a, R.id.rl_select_shenpiren_newapproval, "shenpiren", "manager", member(2, "李四"));
		pick(a, R.id.rl_select_chaosong_newapproval, "chaosong", "members",
				(Serializable) Arrays.asList(member(1, "张三")));
		assertEquals("张三", text(a.getWindow().getDecorView(), R.id.tv_name_chaosong_newapproval));
		// The form shows dates in one pattern and the detail in another, so both ends are reparsed
		// into the detail's pattern and joined with a tilde for the check at 182.
		SimpleDateFormat in = new SimpleDateFormat("yyyy年MM月dd日 HH:mm"), out = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String leave = out.format(in.parse(text(a.getWindow().getDecorView(), R.id.tv_start_newapproval))) + "~"
				+ out.format(in.parse(text(a.getWindow().getDecorView(), R.id.tv_end_newapproval)));
		send(a, "新建请假审批成功");
		// Opened without a chat peer, the form finishes without setting RESULT_OK; the peer case
		// at 271 expects RESULT_OK.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

		ListView mine = myApprovals(3, false);
		assertEquals("待审批", status(mine, R.id.tv_content_item_approval, R.id.tv_status_item_approval, "请假两天"));
		// the done tab holds nothing yet: the pending row must leave the screen
		mine.getRootView().findViewById(R.id.tab_approval_right).performClick();
		// The done tab holds nothing yet, so the wait holds until the pending row has left the
		// screen.
		waitFor(() -> row(mine, R.id.tv_content_item_approval, "请假两天") == null);
		// User 1 is the copied member and user 2 the approver; each sees a different status text
		// on the same reminder row.
		assertEquals("王五@您", remindStatus(reminders(1, false), "请假两天"));
		Activity remind = reminders(2, false);
		assertEquals("等待待审核中...", remindStatus(remind, "请假两天"));

		ListView lv = list(remind.getWindow().getDecorView(), R.id.lv_approval_remind);
		View item = row(lv, R.id.tv_content_item_approvalremind, "请假两天");
		// Clicking the reminder row opens the detail screen, which next(remind) then returns.
		lv.performItemClick(item, lv.getPositionForView(item), 0);
		View d = next(remind).getWindow().getDecorView();
		waitFor(() -> text(d, R.id.tv_type_approvaldetail).length() > 0);
		assertEquals("请假审批", text(d, R.id.tv_type_approvaldetail));
		assertEquals(leave, text(d, R.id.tv_startandend_approvaldetail));
		assertTrue(shown(d, R.id.rl_vacation_approvaldetail) && !shown(d, R.id.rl_money_approvaldetail));
		assertEquals("张三", text(d, R.id.tv_approvalmember_approvaldetail));
		ShadowToast.reset();
		// The login id is still 2 from the reminders call, so the approver's agree button is the
		// one clicked.
		click(d, R.id.tv_agree_operation_approvaldetail);
		waitForToast("审批成功");
		assertEquals("已同意", text(d, R.id.tv_status_approvaldetail));

		// After agreeing, the same approved text has to appear for the submitter, the approver and
		// the copied member.
		assertEquals("审批通过", status(myApprovals(3, true), R.id.tv_content_item_approval, R.id.tv_status_item_approval, "请假两天"));
		assertEquals("审批通过", remindStatus(reminders(2, true), "请假两天"));
		assertEquals("审批通过", remindStatus(reminders(1, true), "请假两天"));
	}

	@Test
	public void refusedOrFailedPullEndsTheSpinner() {
		// Each supplier builds one of the two pull-to-refresh lists, so the shared check runs on
		// both screens.
		pullEndsWhenRefusedOrFailed(() -> host(new ApprovalFragment()).findViewById(R.id.lv_approval_work),
				() -> start(ApprovalRemindActivity.class).findViewById(R.id.lv_approval_remind));
	}

	@Test
	public void leavingBeforeTheReplyDoesNotCrash() {
		IMLoginManager.instance().setLoginId(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailActivity.class).putExtra("approvalid", 1);
		// The first screen is left while its detail load is still outstanding.
		leaveBeforeReply(Robolectric.buildActivity(ApprovalDetailActivity.class, intent).setup());
		ActivityController<ApprovalDetailActivity> detail = Robolectric.buildActivity(ApprovalDetailActivity.class, intent).setup();
		waitFor(() -> text(detail.get().getWindow().getDecorView(), R.id.tv_type_approvaldetail).length() > 0);
		// The agree request is sent and then the detail is left before its reply arrives.
		click(detail.get().getWindow().getDecorView(), R.id.tv_agree_operation_approvaldetail);
		leaveBeforeReply(detail);
		ActivityController<NewApprovalActivity> form = Robolectric.buildActivity(NewApprovalActivity.class, new Intent()
				.putExtra("type", 1).putExtra("key_peerid", 2).putExtra("key_peername", "李四")).setup();
		type(form.get().getWindow().getDecorView(), R.id.et_content_newapproval, "申请一台显示器");
		// The send is clicked and the form is left before its reply arrives.
		click(form.get().getWindow().getDecorView(), R.id.btn_send_newapproval);
		leaveBeforeReply(form);
		// Once the server is stopped, the remaining screens are left while their requests can only
		// fail.
		server.stop();
		leaveBeforeReply(Robolectric.buildActivity(ApprovalRemindActivity.class).setup());
		leaveBeforeReply(hosting(new ApprovalFragment()));
	}

	@Test
	public void commentsPostAndReload() {
		// Approval 1 is opened by user 1, who posts the comment.
		View d = detail(1, 1);
		ShadowToast.reset();
		// An empty comment is refused with a toast on the screen and is not posted.
		click(d, R.id.tv_sendcomment_approvaldetail);
		waitForToast("请输入评论内容");
		type(d, R.id.et_comment_appraovaldetail, "车票请附上");
		click(d, R.id.tv_sendcomment_approvaldetail);
		waitForToast("评论成功");
		ListView comments = (ListView) d.findViewById(R.id.lv_comment_approvaldetail);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		assertEquals("车票请附上", text(comments.getAdapter().getView(0, null, comments), R.id.tv_content));
		// The field is cleared only after a successful post, so an empty field confirms the reply
		// was handled.
		assertEquals("", text(d, R.id.et_comment_appraovaldetail));
		// A fresh detail opened by user 2 shows the same count, so the comment was stored on the
		// server and not only added to the local list.
		assertEquals(1, ((ListView) detail(2, 1).findViewById(R.id.lv_comment_approvaldetail)).getAdapter().getCount());
	}

	@Test
	public void newApprovalAsksForTheFieldsOfItsType() {
		// Type 1 shows neither the leave section nor the amount section, and the send checks the
		// content before the approver.
		Activity general = newApproval(1, new Intent().putExtra("type", 1));
		View g = general.getWindow().getDecorView();
		assertTrue(!shown(g, R.id.ll_leave_newapproval) && !shown(g, R.id.ll_total_newapproval));
		send(general, "请输入审批内容");
		type(g, R.id.et_content_newapproval, "申请一台显示器");
		send(general, "请设置审批人");

		// For type 2, the send checks the start time and then the end time once content and
		// approver are set.
		Activity leave = newApproval(1, new Intent().putExtra("type", 2));
		View l = leave.getWindow().getDecorView();
		assertTrue(shown(l, R.id.ll_leave_newapproval) && !shown(l, R.id.ll_total_newapproval));
		type(l, R.id.et_content_newapproval, "事假");
		pick(leave, R.id.rl_select_shenpiren_newapproval, "shenpiren", "manager", member(2, "李四"));
		send(leave, "请设置开始时间");
		pickDate(leave, R.id.rl_select_starttime_newapproval, 0);
		send(leave, "请设置结束时间");

		// Type 3 shows only the amount section, and sending without an amount is refused.
		Activity money = newApproval(1, new Intent().putExtra("type", 3));
		View m = money.getWindow().getDecorView();
		assertTrue(!shown(m, R.id.ll_leave_newapproval) && shown(m, R.id.ll_total_newapproval));
		type(m, R.id.et_content_newapproval, "打车费");
		pick(money, R.id.rl_select_shenpiren_newapproval, "shenpiren", "manager", member(2, "李四"));
		send(money, "请输入报销金额");

		// The catcher is registered before the form is sent so the posted event is caught; the
		// finally block unregisters it so later tests do not receive events.
		Catcher catcher = new Catcher();
		EventBus.getDefault().register(catcher);
		try {
			// The peer extras preset the approver, so no picker is needed, and this form finishes
			// with RESULT_OK.
			Activity peer = newApproval(1, new Intent().putExtra("type", 1).putExtra("key_peerid", 2)
					.putExtra("key_peername", "李四"));
			View p = peer.getWindow().getDecorView();
			assertEquals("李四", text(p, R.id.tv_name_shenpiren_newapproval));
			type(p, R.id.et_content_newapproval, "申请一台显示器");
			send(peer, "新建普通审批成功");
			assertTrue(peer.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(peer).getResultCode());
			assertEquals(1, catcher.event.getApprovalData().getType());
			assertEquals("申请一台显示器", catcher.event.getApprovalData().getContent());
			// The id taken from the event opens the new approval as the peer, which proves the
			// event carries the stored approval.
			View d = detail(2, catcher.event.getApprovalData().getId());
			assertEquals("普通审批", text(d, R.id.tv_type_approvaldetail));
			assertTrue(!shown(d, R.id.rl_vacation_approvaldetail) && !shown(d, R.id.rl_money_approvaldetail));
			assertEquals("张三", text(d, R.id.tv_name_approvaldetail));
		} finally {
			EventBus.getDefault().unregister(catcher);
		}
	}

	@Test
	public void detailShowsTheRowsOfItsTypeAndTheStatusForEachViewer() {
		// User 1 opens approval 1 as its approver, so the operation buttons show and the status
		// line is hidden.
		View approver = detail(1, 1);
		assertEquals("报销审批", text(approver, R.id.tv_type_approvaldetail));
		assertEquals("320.50元", text(approver, R.id.tv_money_approvaldetail));
		assertTrue(shown(approver, R.id.rl_money_approvaldetail) && !shown(approver, R.id.rl_vacation_approvaldetail));
		assertTrue(shown(approver, R.id.ll_operation_approvaldetail) && !shown(approver, R.id.tv_status_approvaldetail));

		// User 2 opens approval 1 as its submitter, seeing the status but no buttons.
		View submitter = detail(2, 1);
		assertEquals("等待待审核中...", text(submitter, R.id.tv_status_approvaldetail));
		assertTrue(!shown(submitter, R.id.ll_operation_approvaldetail));

		// detail(2, 1) switched the login to user 2, so it is set back to user 1 before the
		// approver refuses.
		IMLoginManager.instance().setLoginId(1);
		ShadowToast.reset();
		click(approver, R.id.tv_refuse_operation_approvaldetail);
		waitForToast("审批成功");
		assertEquals("已拒绝", text(approver, R.id.tv_status_approvaldetail));
		// Reopened, the refused approval keeps its status and no longer offers the buttons.
		View again = detail(1, 1);
		assertEquals("已拒绝", text(again, R.id.tv_status_approvaldetail));
		assertTrue(!shown(again, R.id.ll_operation_approvaldetail));
		assertEquals("已拒绝", text(detail(2, 1), R.id.tv_status_approvaldetail));
		assertEquals("审批不通过", status(myApprovals(2, true), R.id.tv_content_item_approval,
				R.id.tv_status_item_approval, "出差交通费报销"));
	}
}
