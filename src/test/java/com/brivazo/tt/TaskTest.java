/*
 * Runs the task workflow across screens and users against the server field the base class
 * provides: creating a task through its form and pickers, then receiving, commenting, completing,
 * filtering and refreshing. The current user is the IMLoginManager login id, switched between
 * steps so one test can act as creator (1), responsible person (2) or a third user (3). Pickers
 * are separate activities whose results are handed back by hand. List contents are read through
 * the unwrapped adapter, and server replies are awaited with waitFor or waitForToast before
 * asserting. Tests that need a task create it first, so row counts include it.
 */
package com.brivazo.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.ui.activity.ManagerSelectActivity;
import com.brivazo.tt.ui.activity.MemberSelectActivity;
import com.brivazo.tt.ui.activity.MissionAcceptActivity;
import com.brivazo.tt.ui.activity.MissionDetailActivity;
import com.brivazo.tt.ui.activity.MissionMySendActivity;
import com.brivazo.tt.ui.activity.MissionRemindActivity;
import com.brivazo.tt.ui.activity.NewMissionActivity;
import com.brivazo.tt.ui.activity.ProjectSettingActivity;
import com.brivazo.tt.ui.adapter.MemberSelectAdapter;
import com.brivazo.tt.ui.adapter.MissionAcceptAdapter;
import com.brivazo.tt.ui.adapter.MissionRemindAdapter;
import com.brivazo.tt.ui.entity.MemberData;
import com.brivazo.tt.ui.entity.MissionMySendInfoData;
import com.brivazo.tt.ui.entity.MissionRemindData;
import com.brivazo.tt.ui.entity.ProjectData;
import com.brivazo.tt.ui.entity.TaskData;
import com.brivazo.tt.ui.fragment.MissionFragment;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TaskTest extends AppTestBase {

	private static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// PullToRefreshListView wraps a ListView, and the inner one is what holds the adapter and
		// takes item clicks.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** The list's own adapter, without the pull-to-refresh header and footer. */
	private static BaseAdapter rows(Activity a, int id) {
		// A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter.
		// Unwrapping gives positions that match the data rather than the list.
		ListAdapter adapter = list(a, id).getAdapter();
		return (BaseAdapter) (adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		// This is always the most recently shown dialog, so call it right after the click that
		// opens the wanted one.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the button's handler posted before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a date and time in the dialog the row opens. */
	private static void pickTime(Activity a, int row, Calendar c) {
		// Calendar months are zero-based and DatePicker.updateDate expects the same, so the month
		// passes through unchanged. Only hour and minute are set on the TimePicker.
		click(a.getWindow().getDecorView(), row);
		((DatePicker) dialog().findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		((TimePicker) dialog().findViewById(R.id.timepicker)).setHour(c.get(Calendar.HOUR_OF_DAY));
		((TimePicker) dialog().findViewById(R.id.timepicker)).setMinute(c.get(Calendar.MINUTE));
		ok();
	}

	/** Opens the picker the row starts, lets the person pick in it, and hands its result back. */
	private static void pick(Activity host, int row, java.util.function.Consumer<Activity> choose) {
		click(host.getWindow().getDecorView(), row);
		// next returns the picker the click started, and the callback must leave that picker
		// finishing.
		Activity picker = next(host);
		choose.accept(picker);
		assertTrue(picker.isFinishing());
		// Robolectric does not deliver a finished activity's result to its caller by itself, so it
		// is passed back here. The starting intent is what lets the host's request code be
		// matched.
		shadowOf(host).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	private static int indexOf(BaseAdapter adapter, int id) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			// Rows are either MemberData or ProjectData, and any other item type fails the cast.
			if ((o instanceof MemberData ? ((MemberData) o).getId() : ((ProjectData) o).getId()) == id) {
				return i;
			}
		}
		// When no row has the id, the test fails here instead of clicking a wrong row.
		throw new AssertionError("no row " + id);
	}

	private static Calendar at(int daysFromNow, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysFromNow);
		// Only date, hour and minute are set, so seconds and milliseconds keep their current
		// values.
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	/**
	 * zhangsan creates a "重要-不紧急" task led by lisi with wangwu as member, in a project made on
	 * the spot; returns the sent-list screen it lands on.
	 */
	private Activity createTask(String title, Calendar start, Calendar end) {
		// Login id 1 is the creator for every task made here.
		IMLoginManager.instance().setLoginId(1);
		NewMissionActivity form = start(NewMissionActivity.class);
		View root = form.getWindow().getDecorView();
		type(root, R.id.et_title_new_mission, title);
		type(root, R.id.et_content_new_mission, "内容" + title);
		click(root, R.id.rl_select_importance);
		// This takes item 1 of the importance list, and the label asserted below confirms which
		// level that is.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickTime(form, R.id.rl_select_starttime, start);
		pickTime(form, R.id.rl_select_endtime, end);
		pick(form, R.id.rl_select_project, p -> {
			// Two projects exist before this one is added. The count rising to 3 shows the server
			// accepted it, and position 2 is clicked as the new row.
			waitFor(() -> rows(p, R.id.lv_select_project).getCount() == 2);
			click(p.getWindow().getDecorView(), R.id.ll_new_project);
			type(dialog().getWindow().getDecorView(), R.id.dialog_edit_content, "项目" + title);
			ok();
			waitFor(() -> rows(p, R.id.lv_select_project).getCount() == 3);
			shadowOf(list(p, R.id.lv_select_project)).performItemClick(2);
		});
		pick(form, R.id.rl_select_manager, p -> {
			waitFor(() -> rows(p, R.id.lv_select_manager).getCount() == 3);
			// The manager is picked by server id 2 rather than by position, so the choice does not
			// depend on row order.
			shadowOf(list(p, R.id.lv_select_manager)).performItemClick(indexOf(rows(p, R.id.lv_select_manager), 2));
		});
		pick(form, R.id.rl_select_members, p -> {
			MemberSelectAdapter members = (MemberSelectAdapter) rows(p, R.id.lv_select_member);
			waitFor(() -> members.getCount() == 3);
			// Clicking the built row for member id 3 selects it. right_txt then confirms the
			// choice and must finish the picker, which pick asserts.
			members.getView(indexOf(members, 3), null, list(p, R.id.lv_select_member)).performClick();
			p.findViewById(R.id.right_txt).performClick();
		});
		// All four choices must show on the form before sending, so a lost picker result fails
		// here instead of at the server.
		assertEquals("重要-不紧急", text(root, R.id.tv_improtance));
		assertEquals("项目" + title, text(root, R.id.tv_projectname_newmission));
		assertEquals("李四", text(root, R.id.tv_managername_newmission));
		assertEquals("王五", text(root, R.id.tv_missionmember_newmission));
		click(root, R.id.btn_send_newmission);
		// The success toast comes with the server reply, and only then is the form finishing and
		// its next screen started.
		waitForToast("新建任务成功");
		assertTrue(form.isFinishing());
		return next(form);
	}

	/** The id of the newest task zhangsan sent. */
	private int createTask(String title) {
		// The task starts today at 09:00 and ends two days later at 18:00.
		Activity sent = createTask(title, at(0, 9, 0), at(2, 18, 0));
		waitFor(() -> rows(sent, R.id.lv_missionaccept).getCount() > 0);
		// Row 0 of the sent list is taken as the newest task.
		return ((MissionMySendInfoData) rows(sent, R.id.lv_missionaccept).getItem(0)).getId();
	}

	private MissionDetailActivity detail(int uid, int id) {
		IMLoginManager.instance().setLoginId(uid);
		MissionDetailActivity d = Robolectric.buildActivity(MissionDetailActivity.class,
				new android.content.Intent().putExtra("missionid", id)).setup().get();
		// An empty status means the detail reply has not arrived, so waiting for text keeps later
		// assertions from reading a blank layout.
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_status_missiondetail).length() > 0);
		return d;
	}

	@Test
	public void newTaskIsSentWithItsPicks() {
		Activity sent = createTask("写周报", at(0, 9, 0), at(2, 18, 0));
		assertTrue(sent instanceof MissionMySendActivity);
		BaseAdapter adapter = rows(sent, R.id.lv_missionaccept);
		// The list holds two rows: the new task in row 0 and one other sent by the same user.
		waitFor(() -> adapter.getCount() == 2);
		View row = adapter.getView(0, null, list(sent, R.id.lv_missionaccept));
		assertEquals("写周报", text(row, R.id.tv_title_item_missionaccept));
		assertEquals("李四", text(row, R.id.tv_name_item_missionaccept));
		assertEquals("待接收", text(row, R.id.tv_status_item_missionaccept));
		// Two days and nine hours between start and end show as 2天, so only whole days are
		// counted.
		assertEquals("2天", text(row, R.id.tv_circle_item_missionaccept));
		// The detail is opened as user 1 to check fields the row does not show.
		MissionDetailActivity d = detail(1, ((MissionMySendInfoData) adapter.getItem(0)).getId());
		View root = d.getWindow().getDecorView();
		assertEquals("重要-不紧急", text(root, R.id.tv_level_missiondetail));
		assertEquals("项目写周报", text(root, R.id.tv_projectname));
		assertEquals("王五", text(root, R.id.tv_missionmember));
	}

	@Test
	public void responsiblePersonReceivesTaskByOpeningIt() {
		int id = createTask("买设备");
		// Switching to user 2, the responsible person, before starting the screen makes it load
		// that user's reminders.
		IMLoginManager.instance().setLoginId(2);
		MissionRemindActivity remind = start(MissionRemindActivity.class);
		View root = remind.getWindow().getDecorView();
		BaseAdapter adapter = rows(remind, R.id.lv_missionremind);
		waitFor(() -> adapter.getCount() == 2);
		assertEquals("2条任务待处理", text(root, R.id.tv_unread));
		assertEquals("0条", text(root, R.id.tv_num));
		assertEquals(id, ((MissionRemindData) adapter.getItem(0)).getId());
		// Position 1 is adapter row 0, the new task, because the pull-to-refresh header takes
		// position 0. The unread count drops at once, without waiting for a reply.
		shadowOf(list(remind, R.id.lv_missionremind)).performItemClick(1);
		assertEquals("1条任务待处理", text(root, R.id.tv_unread));
		Activity d = next(remind);
		waitFor(() -> "待完成".equals(text(d.getWindow().getDecorView(), R.id.tv_status_missiondetail)));
		// rl_accept is clicked on the reminder screen, not on the detail. It opens the accepted
		// list, which must hold just this task.
		click(root, R.id.rl_accept);
		Activity accepted = next(remind);
		waitFor(() -> rows(accepted, R.id.lv_missionaccept).getCount() == 1);
		assertEquals(id, ((MissionRemindData) rows(accepted, R.id.lv_missionaccept).getItem(0)).getId());
	}

	@Test
	public void detailTakesCommentsAndOnlyTheResponsibleFinishes() {
		int id = createTask("修服务器");
		MissionDetailActivity mine = detail(1, id);
		View root = mine.getWindow().getDecorView();
		// Viewed by the creator, the new task still shows the not-received status.
		assertEquals("未接收", text(root, R.id.tv_status_missiondetail));
		type(root, R.id.et_comment_missiondetail, "请尽快");
		click(root, R.id.tv_sendcomment_mission);
		waitForToast("评论成功");
		BaseAdapter comments = rows(mine, R.id.lv_comment_missiondetail);
		waitFor(() -> comments.getCount() == 1);
		// Counting the shown dialogs first proves that the creator's tap on the status row opens
		// none. Only the responsible person can finish the task.
		int dialogs = ShadowAlertDialog.getShownDialogs().size();
		click(root, R.id.rl_status_operation);
		assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());

		MissionDetailActivity lead = detail(2, id);
		root = lead.getWindow().getDecorView();
		// Opened by user 2, the task shows the in-progress status, and the comment user 1 posted
		// is visible here too.
		assertEquals("待完成", text(root, R.id.tv_status_missiondetail));
		assertEquals(1, rows(lead, R.id.lv_comment_missiondetail).getCount());
		click(root, R.id.rl_status_operation);
		// This confirms the finish dialog. The new status is asserted only after the success
		// toast, once the reply has been applied.
		ok();
		waitForToast("修改成功");
		assertEquals("已完成", text(root, R.id.tv_status_missiondetail));
	}

	@Test
	public void myTasksOfTheMonthAndTheStatusFilter() {
		int id = createTask("月度盘点");
		IMLoginManager.instance().setLoginId(2);
		// The fragment needs an activity around it, which the base-class host helper provides.
		FragmentActivity host = host(new MissionFragment());
		View root = host.getWindow().getDecorView();
		BaseAdapter adapter = rows(host, R.id.lv_mission);
		// User 2 has three tasks this month, with the new one first.
		waitFor(() -> adapter.getCount() == 3);
		Calendar now = Calendar.getInstance();
		// Calendar months are zero-based, so 1 is added for the label.
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(root, R.id.tv_time_mission));
		assertEquals("月度盘点", ((TaskData) adapter.getItem(0)).getTitle());

		click(root, R.id.tv_time_mission);
		((NumberPicker) dialog().findViewById(R.id.np_year)).setValue(now.get(Calendar.YEAR) - 1);
		ok();
		assertEquals((now.get(Calendar.YEAR) - 1) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(root, R.id.tv_time_mission));
		waitFor(() -> adapter.getCount() == 0);
		click(root, R.id.tv_time_mission);
		((NumberPicker) dialog().findViewById(R.id.np_year)).setValue(now.get(Calendar.YEAR));
		ok();
		waitFor(() -> adapter.getCount() == 3);

		// Position 1 is the first data row. The filter check at the end confirms that this test's
		// task is the one completed.
		shadowOf(list(host, R.id.lv_mission)).performItemClick(1);
		Activity d = next(host);
		waitFor(() -> "待完成".equals(text(d.getWindow().getDecorView(), R.id.tv_status_missiondetail)));
		click(d.getWindow().getDecorView(), R.id.rl_status_operation);
		ok();
		waitForToast("修改成功");

		// Tapping tv_select1 and then tv_select3 hides tv_select2 and leaves two rows, none of
		// which is the completed task.
		click(root, R.id.tv_select1);
		click(root, R.id.tv_select3);
		assertEquals(View.GONE, root.findViewById(R.id.tv_select2).getVisibility());
		waitFor(() -> adapter.getCount() == 2);
		for (int i = 0; i < adapter.getCount(); i++) {
			assertFalse(((TaskData) adapter.getItem(i)).getId() == id);
		}
		// Tapping tv_select3 again and then tv_select2 leaves only the completed task.
		click(root, R.id.tv_select3);
		click(root, R.id.tv_select2);
		waitFor(() -> adapter.getCount() == 1);
		assertEquals(id, ((TaskData) adapter.getItem(0)).getId());
	}

	@Test
	public void pullDownThatComesBackEmptyLeavesNoRowDrawn() {
		// User 3's filtered list starts with one drawn row. After user 2 finishes task 1, a
		// refresh must leave nothing on screen.
		IMLoginManager.instance().setLoginId(3);
		FragmentActivity host = host(new MissionFragment());
		View root = host.getWindow().getDecorView();
		ListView list = list(host, R.id.lv_mission);
		click(root, R.id.tv_select1);
		click(root, R.id.tv_select3);
		waitFor(() -> drawnRows(list) == 1);

		MissionDetailActivity lead = detail(2, 1);
		click(lead.getWindow().getDecorView(), R.id.rl_status_operation);
		ok();
		waitForToast("修改成功");
		IMLoginManager.instance().setLoginId(3);
		pull((PullToRefreshListView) host.findViewById(R.id.lv_mission), false);
		// The check counts drawn child views, not adapter rows, so a stale row left on screen
		// after an empty reply is caught.
		waitFor(() -> drawnRows(list) == 0);
	}

	/** The list's child views that are rows, not its header or footer, after a layout pass. */
	private static int drawnRows(ListView list) {
		// Robolectric does not lay views out by itself, so a 480x800 pass is forced before the
		// children are counted.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			int position = list.getFirstVisiblePosition() + i;
			// Positions below the header count, or at or past the count minus the footers, belong
			// to the pull-to-refresh header and footer rather than to rows.
			if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void refusedOrFailedPullEndsTheSpinner() {
		// Each supplier starts a fresh screen and returns its pull-to-refresh list for the
		// base-class helper to drive.
		pullEndsWhenRefusedOrFailed(() -> start(MissionRemindActivity.class).findViewById(R.id.lv_missionremind),
				() -> start(MissionAcceptActivity.class).findViewById(R.id.lv_missionaccept),
				() -> start(MissionMySendActivity.class).findViewById(R.id.lv_missionaccept),
				() -> host(new MissionFragment()).findViewById(R.id.lv_mission));
	}

	@Test
	public void leavingBeforeTheReplyDoesNotCrash() {
		IMLoginManager.instance().setLoginId(1);
		// The controller is kept so leaveBeforeReply can end the form while the send is
		// outstanding.
		ActivityController<NewMissionActivity> form = Robolectric.buildActivity(NewMissionActivity.class).setup();
		View root = form.get().getWindow().getDecorView();
		type(root, R.id.et_title_new_mission, "t");
		type(root, R.id.et_content_new_mission, "c");
		pickTime(form.get(), R.id.rl_select_starttime, at(0, 9, 0));
		pickTime(form.get(), R.id.rl_select_endtime, at(1, 9, 0));
		pick(form.get(), R.id.rl_select_manager, p -> {
			waitFor(() -> rows(p, R.id.lv_select_manager).getCount() == 3);
			// Any manager will do, since only a form that can be sent is needed.
			shadowOf(list(p, R.id.lv_select_manager)).performItemClick(0);
		});
		click(root, R.id.btn_send_newmission);
		leaveBeforeReply(form);
		// Once the server is stopped, the screens below cannot get a successful reply. Each one is
		// left while its first request is still pending.
		server.stop();
		for (Class<? extends Activity> screen : Arrays.asList(ProjectSettingActivity.class, ManagerSelectActivity.class,
				MemberSelectActivity.class, MissionRemindActivity.class, MissionAcceptActivity.class, MissionMySendActivity.class)) {
			leaveBeforeReply(Robolectric.buildActivity(screen, new android.content.Intent().putExtra("type", "manager")).setup());
		}
		leaveBeforeReply(Robolectric.buildActivity(MissionDetailActivity.class,
				new android.content.Intent().putExtra("missionid", 1)).setup());
	}

	@Test
	public void newTaskChecksFieldsInOrder() {
		IMLoginManager.instance().setLoginId(1);
		NewMissionActivity form = start(NewMissionActivity.class);
		View root = form.getWindow().getDecorView();
		// Each send shows the toast for the first missing field, in this order: title, content,
		// start date, end date, responsible person.
		click(root, R.id.btn_send_newmission);
		assertEquals("请输入任务名称", ShadowToast.getTextOfLatestToast());
		type(root, R.id.et_title_new_mission, "t");
		click(root, R.id.btn_send_newmission);
		assertEquals("请输入任务内容详情", ShadowToast.getTextOfLatestToast());
		type(root, R.id.et_content_new_mission, "c");
		click(root, R.id.btn_send_newmission);
		assertEquals("请设置开始日期", ShadowToast.getTextOfLatestToast());
		click(root, R.id.rl_select_endtime);
		// The end-date row refuses to open a picker until a start date is set.
		assertEquals("请先设置开始日期", ShadowToast.getTextOfLatestToast());
		pickTime(form, R.id.rl_select_starttime, at(0, 9, 0));
		click(root, R.id.btn_send_newmission);
		assertEquals("请设置截止日期", ShadowToast.getTextOfLatestToast());
		pickTime(form, R.id.rl_select_endtime, at(1, 9, 0));
		click(root, R.id.btn_send_newmission);
		assertEquals("请设置任务负责人", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dayCountAndDatesReachTheServerAsPicked() {
		Calendar start = at(0, 9, 0);
		// Setting year, month and day keeps the 09:00 time that at set.
		start.set(2026, Calendar.MARCH, 1);
		Calendar end = (Calendar) start.clone();
		// End is set three days after start at 08:59, one minute short of three full days.
		end.set(2026, Calendar.MARCH, 4, 8, 59);
		Activity sent = createTask("季度计划", start, end);
		BaseAdapter adapter = rows(sent, R.id.lv_missionaccept);
		waitFor(() -> adapter.getCount() == 2);
		View row = adapter.getView(0, null, list(sent, R.id.lv_missionaccept));
		assertEquals("任务截至日期:2026-03-04 08:59", text(row, R.id.tv_deadline_item_missionaccept));
		// The deadline is shown as picked, to the minute, but only two whole days are counted.
		assertEquals("2天", text(row, R.id.tv_circle_item_missionaccept));
		end.set(Calendar.MINUTE, 0);
		// Moving the end to 09:00 makes it exactly three days, and the form shows 3天 with its own
		// date format.
		end.set(Calendar.HOUR_OF_DAY, 9);
		IMLoginManager.instance().setLoginId(1);
		NewMissionActivity form = start(NewMissionActivity.class);
		pickTime(form, R.id.rl_select_starttime, start);
		pickTime(form, R.id.rl_select_endtime, end);
		assertEquals("2026年03月04日 09:00", text(form.getWindow().getDecorView(), R.id.tv_deadline));
		assertEquals("3天", text(form.getWindow().getDecorView(), R.id.tv_days));
	}

	@Test
	public void statusAndLevelLabelsMatchTheNewTaskChoices() {
		IMLoginManager.instance().setLoginId(1);
		NewMissionActivity form = start(NewMissionActivity.class);
		click(form.getWindow().getDecorView(), R.id.rl_select_importance);
		// These are the four importance labels offered on the form, and level n must show item
		// n-1.
		CharSequence[] levels = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		Gson gson = new Gson();
		for (int level = 1; level <= 4; level++) {
			MissionRemindData data = gson.fromJson("{\"level\":" + level + "}", MissionRemindData.class);
			View row = new MissionRemindAdapter(new ArrayList<>(Arrays.asList(data)), form).getView(0, null, null);
			assertEquals(levels[level - 1], text(row, R.id.tv_type_item_missionremind));
		}
		// Status values 0, 1 and 2 must show these labels in MissionAcceptAdapter.
		String[] statuses = { "待接收", "待完成", "已完成" };
		for (int status = 0; status <= 2; status++) {
			MissionMySendInfoData data = gson.fromJson("{\"status\":" + status + "}", MissionMySendInfoData.class);
			View row = new MissionAcceptAdapter(new ArrayList<>(Arrays.asList(data)), form).getView(0, null, null);
			assertEquals(statuses[status], text(row, R.id.tv_status_item_missionaccept));
		}
	}
}
