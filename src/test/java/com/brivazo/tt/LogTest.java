/*
 * Exercises the log screens under Robolectric. The new-log form takes its kind from the type
 * extra: the period tests expect 1 for a day, 2 for a Monday-to-Sunday week and 3 for a calendar
 * month. Pickers are answered as activity results, and the saved logs are then checked in the
 * author's LogFragment, in the reminders of the approver and the copied member, in the filter
 * popup, on the detail screen with comments, and across pages. The login id is set before each
 * screen opens, and one test registers the test itself on EventBus to catch the LogEvent a peer
 * log posts.
 */
package com.brivazo.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivazo.tt.imservice.event.LogEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.activity.LogDetailActivity;
import com.brivazo.tt.ui.activity.LogRemindActivity;
import com.brivazo.tt.ui.activity.ManagerSelectActivity;
import com.brivazo.tt.ui.activity.MemberSelectActivity;
import com.brivazo.tt.ui.activity.NewLogActivity;
import com.brivazo.tt.ui.entity.MemberData;
import com.brivazo.tt.ui.fragment.LogFragment;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class LogTest extends AppTestBase {
	/**
	 * Set by onEvent; only logForChatPeerPostsEventWithItsId registers this object, so it stays
	 * null in the other tests.
	 */
	private LogEvent event;

	public void onEvent(LogEvent e) {
		event = e;
	}

	private static String day(LocalDate d) {
		// The screens show dates in this dotted pattern, so expected texts are built with it.
		return d.format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
	}

	private static String thisWeek() {
		// previousOrSame keeps today when it is a Monday; on a Sunday it goes back six days, so
		// the week always runs Monday to Sunday.
		LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		return day(monday) + "~" + day(monday.plusDays(6));
	}

	private static MemberData member(int id, String name) {
		return new Gson().fromJson("{\"id\":" + id + ",\"username\":\"" + name + "\"}", MemberData.class);
	}

	private static NewLogActivity newLog(Intent intent) {
		// Setting the class makes the intent explicit for the activity built from it.
		intent.setClass(RuntimeEnvironment.getApplication(), NewLogActivity.class);
		return Robolectric.buildActivity(NewLogActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the row that opens a picker and answers it with the given result, as the picker would. */
	private static void pick(Activity a, int row, Class<?> picker, String type, String key, Serializable value) {
		// Besides the type extra, the started component is checked, so a row that opens the wrong
		// picker screen fails.
		click(a.getWindow().getDecorView(), row);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(picker.getName(), started.intent.getComponent().getClassName());
		assertEquals(type, started.intent.getStringExtra("type"));
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(key, value));
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// The pull-to-refresh list adds a header row, which is why the row positions used below
		// start at 1.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The texts of a list row (position counts the header row), space-separated. */
	private static String row(ListView list, int position) {
		// The texts come from a freshly built view for the position rather than from the visible
		// children, so this works for rows off screen too.
		StringBuilder sb = new StringBuilder();
		collect(list.getAdapter().getView(position, null, list), sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		// EditText is a TextView, so a filled input inside a row is collected as well; empty text
		// views are skipped and leave no gaps.
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			sb.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private static <T extends Activity> T open(Activity from, ListView list, int position) {
		// The same number is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return next(from);
	}

	private static void filter(Activity remind, int position) {
		click(remind.getWindow().getDecorView(), R.id.right_txt);
		// The right_txt click is expected to show a popup, and the latest popup is taken as the
		// filter menu.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView choices = (ListView) popup.getContentView().findViewById(R.id.lv_popup_list);
		// Position 2 picks the weekly filter, as the label check at 656 shows; position 3 is used
		// where nothing matches.
		choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
	}

	@Test
	public void weeklyLogShowsInMyLogsRemindersAndDetailTakesComment() {
		IMLoginManager.instance().setLoginId(1);
		// Type 2 is the weekly log, written by user 1.
		NewLogActivity write = newLog(new Intent().putExtra("type", 2));
		type(write.getWindow().getDecorView(), R.id.et_work_zongjie, "完成周报功能");
		type(write.getWindow().getDecorView(), R.id.et_work_jihua, "下周联调");
		pick(write, R.id.rl_select_shenpiren_newlog, ManagerSelectActivity.class, "shenpiren", "manager",
				member(2, "李四"));
		pick(write, R.id.rl_select_chaosong_newlog, MemberSelectActivity.class, "chaosong", "members",
				(Serializable) Collections.singletonList(member(3, "王五")));
		assertEquals("李四", text(write, R.id.tv_name_shenpiren_newapproval));
		assertEquals("王五", text(write, R.id.tv_name_chaosong_newapproval));
		click(write.getWindow().getDecorView(), R.id.btn_send_newlog);
		waitFor(write::isFinishing);
		// The toast is read after finishing, when the success toast is the latest one.
		assertEquals("新建周报成功", ShadowToast.getTextOfLatestToast());

		// my logs: nothing daily, the log under the weekly tab, its detail
		FragmentActivity host = host(new LogFragment());
		// The weekly tab is opened because the daily tab holds none of user 1's logs.
		ListView mine = list(host, R.id.lv_log_work);
		click(host.getWindow().getDecorView(), R.id.tab_two_log);
		waitFor(() -> rows(mine) == 1);
		// Row 1 is the first data row after the header.
		assertEquals("周报 " + thisWeek() + " 完成周报功能", row(mine, 1));
		LogDetailActivity detail = open(host, mine, 1);
		waitFor(() -> text(detail, R.id.tv_name_logdetail).length() > 0);
		// The detail fields are joined in screen order: author, type, period, summary, plan,
		// approver and copied member.
		assertEquals("张三 周报 " + thisWeek() + " 完成周报功能 下周联调 李四 王五",
				text(detail, R.id.tv_name_logdetail) + " " + text(detail, R.id.tv_type_logdetail) + " "
						+ text(detail, R.id.tv_startandend_logremind) + " " + text(detail, R.id.tv_content1_logdetail)
						+ " " + text(detail, R.id.tv_content2_logdetail) + " "
						+ text(detail, R.id.tv_targetname_logdetail) + " " + text(detail, R.id.tv_missionmember));

		// the approver's reminders, then a comment on the detail
		IMLoginManager.instance().setLoginId(2);
		LogRemindActivity remind = start(LogRemindActivity.class);
		ListView toApprover = list(remind, R.id.lv_logremind);
		waitFor(() -> rows(toApprover) == 1);
		// The two \S+ parts are single-word fields between the author and the type whose text is
		// not fixed.
		assertTrue(row(toApprover, 1), row(toApprover, 1).matches("张三 \\S+ \\S+ 周报 " + thisWeek() + " 完成周报功能"));
		LogDetailActivity approverDetail = open(remind, toApprover, 1);
		waitFor(() -> text(approverDetail, R.id.tv_name_logdetail).length() > 0);
		// The approver, user 2, posts the comment from the detail opened through the reminder.
		type(approverDetail.getWindow().getDecorView(), R.id.et_comment_logdetail, "写得很清楚");
		click(approverDetail.getWindow().getDecorView(), R.id.tv_sendcomment_log);
		waitForToast("评论成功");
		ListView comments = (ListView) approverDetail.findViewById(R.id.lv_comment_logdetail);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		assertTrue(row(comments, 0), row(comments, 0).matches("李四 \\S+ \\S+ 写得很清楚"));

		// the cc'd colleague: both logs sent to him, the weekly filter, the daily one
		IMLoginManager.instance().setLoginId(3);
		LogRemindActivity cc = start(LogRemindActivity.class);
		ListView toCc = list(cc, R.id.lv_logremind);
		// User 3 is expected to see two logs: the new weekly one and a daily one from another
		// author.
		waitFor(() -> rows(toCc) == 2);
		filter(cc, 2);
		assertEquals("周报", text(cc, R.id.right_txt));
		waitFor(() -> rows(toCc) == 1);
		assertTrue(row(toCc, 1), row(toCc, 1).endsWith("周报 " + thisWeek() + " 完成周报功能"));
		filter(cc, 1);
		waitFor(() -> rows(toCc) == 1);
		// Position 1 selects the daily filter, leaving only the other author's daily log.
		assertTrue(row(toCc, 1), row(toCc, 1).matches("李四 .* 日报 \\S+ 完成了登录页面"));
	}

	@Test
	public void filterWithNoLogsShowsTheNotice() {
		IMLoginManager.instance().setLoginId(3);
		LogRemindActivity remind = start(LogRemindActivity.class);
		ListView toMe = list(remind, R.id.lv_logremind);
		waitFor(() -> rows(toMe) == 1);
		// The notice starts INVISIBLE rather than GONE while logs exist.
		assertEquals(View.INVISIBLE, remind.findViewById(R.id.tv_notice_nologs).getVisibility());
		filter(remind, 3);
		waitFor(() -> remind.findViewById(R.id.tv_notice_nologs).getVisibility() == View.VISIBLE);
		// The filter leaves the list empty, which is when the notice turns VISIBLE.
		assertEquals(0, rows(toMe));
	}

	@Test
	public void refusedOrFailedPullEndsTheSpinner() {
		pullEndsWhenRefusedOrFailed(() -> host(new LogFragment()).findViewById(R.id.lv_log_work),
				() -> start(LogRemindActivity.class).findViewById(R.id.lv_logremind));
	}

	@Test
	public void leavingBeforeTheReplyDoesNotCrash() {
		IMLoginManager.instance().setLoginId(1);
		ActivityController<NewLogActivity> write = Robolectric.buildActivity(NewLogActivity.class, new Intent()
				.putExtra("type", 1).putExtra("key_peerid", 2).putExtra("key_peername", "李四")).setup();
		type(write.get().getWindow().getDecorView(), R.id.et_work_zongjie, "今天的总结");
		type(write.get().getWindow().getDecorView(), R.id.et_work_jihua, "明天的计划");
		click(write.get().getWindow().getDecorView(), R.id.btn_send_newlog);
		// The form is left before the send reply arrives; then the server is stopped, so the later
		// screens are left while their requests can only fail.
		leaveBeforeReply(write);
		server.stop();
		leaveBeforeReply(Robolectric.buildActivity(LogDetailActivity.class, new Intent().putExtra("logid", 1)).setup());
		leaveBeforeReply(Robolectric.buildActivity(LogRemindActivity.class).setup());
		leaveBeforeReply(hosting(new LogFragment()));
	}

	@Test
	public void logForChatPeerPostsEventWithItsId() {
		IMLoginManager.instance().setLoginId(1);
		// The test class registers itself so its onEvent catches the LogEvent posted by the send.
		EventBus.getDefault().register(this);
		try {
			NewLogActivity write = newLog(new Intent().putExtra("type", 1).putExtra("key_peerid", 2)
					.putExtra("key_peername", "李四"));
			assertEquals("李四", text(write, R.id.tv_name_shenpiren_newapproval));
			type(write.getWindow().getDecorView(), R.id.et_work_zongjie, "今天的总结");
			type(write.getWindow().getDecorView(), R.id.et_work_jihua, "明天的计划");
			click(write.getWindow().getDecorView(), R.id.btn_send_newlog);
			waitFor(write::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
			// Id 2 is expected for the new log, and its start is today because it is a daily log.
			assertEquals(2, event.getLogData().getId());
			assertEquals(day(LocalDate.now()), event.getLogData().getStart());
		} finally {
			EventBus.getDefault().unregister(this);
		}
		// the id is the new log's: its detail is the one sent to the peer
		IMLoginManager.instance().setLoginId(2);
		// The peer, user 2, opens log id 2 and must see the summary just written, which confirms
		// the event's id is the new log's.
		LogDetailActivity detail = Robolectric.buildActivity(LogDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LogDetailActivity.class).putExtra("logid", 2))
				.setup().get();
		waitFor(() -> "今天的总结".equals(text(detail, R.id.tv_content1_logdetail)));
	}

	@Test
	public void pullUpsShowEveryPageOfMyLogsOnce() {
		IMLoginManager.instance().setLoginId(3);
		// Twenty-three daily logs by user 3 fill pages of ten: the first load shows 10, one pull
		// shows 20, and a second shows all 23.
		for (int i = 1; i <= 23; i++) {
			NewLogActivity write = newLog(new Intent().putExtra("type", 1).putExtra("key_peerid", 2)
					.putExtra("key_peername", "李四"));
			type(write.getWindow().getDecorView(), R.id.et_work_zongjie, "日志" + i);
			type(write.getWindow().getDecorView(), R.id.et_work_jihua, "计划");
			click(write.getWindow().getDecorView(), R.id.btn_send_newlog);
			waitFor(write::isFinishing);
		}
		FragmentActivity host = host(new LogFragment());
		PullToRefreshListView view = (PullToRefreshListView) host.findViewById(R.id.lv_log_work);
		ListView mine = view.getRefreshableView();
		waitFor(() -> rows(mine) == 10);
		pull(view, true);
		waitFor(() -> rows(mine) > 10);
		// Comparing the full list catches both a missing page and rows repeated by a pull.
		assertEquals(newest(20), contents(mine));
		pull(view, true);
		waitFor(() -> rows(mine) > 20);
		assertEquals(newest(23), contents(mine));
	}

	/** The contents the list shows, top to bottom. */
	private static String contents(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= rows(list); i++) {
			// The greedy pattern strips everything up to the last space, leaving the row's last
			// word, which is the summary.
			sb.append(row(list, i).replaceAll(".* ", "")).append(' ');
		}
		return sb.toString();
	}

	/** The contents of the n newest of the 23 logs, newest first. */
	private static String newest(int n) {
		StringBuilder sb = new StringBuilder();
		// For example, n 3 gives the summaries of logs 23, 22 and 21.
		for (int i = 23; i > 23 - n; i--) {
			sb.append("日志").append(i).append(' ');
		}
		return sb.toString();
	}

	@Test
	public void newLogNeedsSummaryPlanAndApproverInThatOrder() {
		// The checks run in order: summary, then plan, then approver; each later message needs the
		// earlier fields filled.
		IMLoginManager.instance().setLoginId(1);
		NewLogActivity write = newLog(new Intent().putExtra("type", 3));
		View v = write.getWindow().getDecorView();
		click(v, R.id.btn_send_newlog);
		assertEquals("请输入工作总结", ShadowToast.getTextOfLatestToast());
		// A summary of only spaces is refused like an empty one.
		type(v, R.id.et_work_zongjie, "   ");
		click(v, R.id.btn_send_newlog);
		assertEquals("请输入工作总结", ShadowToast.getTextOfLatestToast());
		type(v, R.id.et_work_zongjie, "总结");
		click(v, R.id.btn_send_newlog);
		assertEquals("请输入工作计划", ShadowToast.getTextOfLatestToast());
		type(v, R.id.et_work_jihua, "计划");
		click(v, R.id.btn_send_newlog);
		assertEquals("请设置审批人", ShadowToast.getTextOfLatestToast());
		// None of the refusals closes the form.
		assertFalse(write.isFinishing());
	}

	@Test
	public void periodsAreTodayThisMondayToSundayAndThisMonthInAnyLocale() {
		LocalDate today = LocalDate.now();
		// The monthly period runs from the first day to the last day of the current month.
		String month = day(today.withDayOfMonth(1)) + "~" + day(today.withDayOfMonth(today.lengthOfMonth()));
		// The default locale is restored in the finally block so the change cannot leak into other
		// tests.
		Locale saved = Locale.getDefault();
		try {
			// These locales differ in their first day of the week, so a week taken from the locale
			// would not always start on Monday.
			for (Locale locale : new Locale[] { Locale.US, Locale.UK, Locale.CHINA }) {
				Locale.setDefault(locale);
				// The expected texts are rebuilt under each locale with the same fixed pattern as
				// the screen.
				String[] expected = { day(today), thisWeek(), month };
				for (int type = 1; type <= 3; type++) {
					NewLogActivity write = newLog(new Intent().putExtra("type", type));
					assertEquals(locale + " type " + type, expected[type - 1], text(write, R.id.tv_start_and_end_newlog));
				}
			}
		} finally {
			Locale.setDefault(saved);
		}
	}
}
