/*
 * Robolectric tests of the work screen. One test detaches and reattaches an InternalFragment and
 * checks that the rebuilt view still shows the mission tab. The other logs in through
 * LoginActivity against a bound IMService, then checks the task, log and approval lists and the
 * tab markers, and walks the seven entries of the plus button's popup to the screens they start.
 * texts, rows and assertRows turn a pull-to-refresh list's item rows into strings so that checks
 * can look for substrings.
 */
package com.brivazo.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.ui.activity.LoginActivity;
import com.brivazo.tt.ui.activity.MainActivity;
import com.brivazo.tt.ui.activity.NewApprovalActivity;
import com.brivazo.tt.ui.activity.NewLogActivity;
import com.brivazo.tt.ui.activity.NewMissionActivity;
import com.brivazo.tt.ui.fragment.InternalFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WorkScreenTest extends AppTestBase {

	/** Every text a row shows, joined. */
	private static String texts(View v) {
		// A TextView gives its text plus a trailing space, so the texts of sibling views never run
		// together; any other leaf view gives nothing.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder all = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return all.toString();
	}

	/** The item rows of a pull-to-refresh list (without its header and footer), as their texts. */
	private static List<String> rows(View screen, int listId) {
		List<String> rows = new ArrayList<>();
		View found = screen.findViewById(listId);
		// A missing list yields no rows rather than an error, so the size check in assertRows
		// simply does not match yet.
		if (found == null) {
			return rows;
		}
		ListView list = ((PullToRefreshListView) found).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// The adapter's positions count header views too, so the loop skips them and stops before
		// the footers; with one header, two items and one footer, the count is 4 and only
		// positions 1 and 2 are read.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// Passing no recycled view makes the adapter build a fresh row, so its text reflects
			// the current data.
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	private static void assertRows(View screen, int listId, String... shown) {
		// Waiting for the exact count first lets the loading finish. The contains checks then
		// prove only that each text appears somewhere, not its order or row.
		waitFor(() -> rows(screen, listId).size() == shown.length);
		String all = String.join("|", rows(screen, listId));
		for (String s : shown) {
			assertTrue(all + " lacks " + s, all.contains(s));
		}
	}

	@Test
	public void workScreenViewIsMadeAgainWhileTheFragmentLives() {
		IMLoginManager.instance().setLoginId(2);
		InternalFragment work = new InternalFragment();
		FragmentManager fm = host(work).getSupportFragmentManager();
		// Each commit is applied at once through executePendingTransactions, so the view is torn
		// down and made again on the same fragment instance before the assertion.
		fm.beginTransaction().detach(work).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(work).commit();
		fm.executePendingTransactions();
		assertTrue(work.getView().findViewById(R.id.tab_mission).isShown());
	}

	@Test
	public void tabsShowTheWorkListsAndPlusOpensEachNewScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// Binding IMService is answered with the binder of a service built by Robolectric, so
		// screens that bind it get a working instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
				Robolectric.buildService(IMService.class).create().get().onBind(null));
		LoginActivity login = start(LoginActivity.class);
		type(login.getWindow().getDecorView(), R.id.et_comaccount, "brivazo");
		type(login.getWindow().getDecorView(), R.id.et_peraccount, "lisi");
		type(login.getWindow().getDecorView(), R.id.et_password, "123456");
		click(login.getWindow().getDecorView(), R.id.btn_login);
		waitFor(login::isFinishing);
		MainActivity main = next(login);
		View work = main.getWindow().getDecorView();

		// lisi leads task 1 and created task 2; wrote daily log 1; submitted approval 1 (pending).
		assertRows(work, R.id.lv_mission, "整理需求文档", "审核设计稿");
		click(work, R.id.tab_log);
		assertRows(work, R.id.lv_log_work, "完成了登录页面");
		assertEquals(View.VISIBLE, work.findViewById(R.id.view_2).getVisibility());
		assertEquals(View.INVISIBLE, work.findViewById(R.id.view_1).getVisibility());
		assertEquals(0xff1291ff, ((TextView) work.findViewById(R.id.tab_log)).getCurrentTextColor());
		click(work, R.id.tab_approval);
		assertRows(work, R.id.lv_approval_work, "出差交通费报销");
		assertEquals(View.VISIBLE, work.findViewById(R.id.view_3).getVisibility());
		click(work, R.id.tab_mission);
		assertRows(work, R.id.lv_mission, "整理需求文档", "审核设计稿");

		// Popup entries map by position to screens and type extras: entry 0 is NewMissionActivity,
		// entries 1–3 are NewLogActivity with types 1–3, and entries 4–6 are NewApprovalActivity
		// with types 1–3. Row 5, for example, expects NewApprovalActivity with type 2. Type 0 also
		// matches a missing extra, since 0 is the default of getIntExtra.
		Class<?>[] screens = { NewMissionActivity.class, NewLogActivity.class, NewLogActivity.class,
				NewLogActivity.class, NewApprovalActivity.class, NewApprovalActivity.class,
				NewApprovalActivity.class };
		int[] types = { 0, 1, 2, 3, 1, 2, 3 };
		for (int row = 0; row < screens.length; row++) {
			click(work, R.id.iv_newbutton);
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_popup_list);
			assertEquals(7, list.getAdapter().getCount());
			list.performItemClick(null, row, row);
			assertFalse(popup.isShowing());
			// peek leaves the intent queued, so next(main) can still take the started screen
			// afterwards.
			Intent intent = shadowOf(main).peekNextStartedActivity();
			assertEquals(screens[row].getName(), intent.getComponent().getClassName());
			assertEquals(types[row], intent.getIntExtra("type", 0));
			Activity screen = next(main);
			assertFalse(screen.isFinishing());
		}
	}
}
