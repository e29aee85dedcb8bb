/*
 * Tests chain its helpers. type and click act on views by id, next opens the activity another one
 * started, and waitFor and waitForToast run the main looper until a condition holds. pull, host
 * and hosting drive pull-to-refresh lists and fragments. Each test starts with a new server and
 * login id 0 and stops the server afterwards, so no state carries over between tests.
 */
package com.brivazo.tt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import workserver.WorkServer;

/** Starts a fresh WorkServer for each test and routes the app's HTTPS to it through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected WorkServer server;

	@Before
	public void startServer() {
		server = new WorkServer(0);
		server.start();
		// These standard system properties send the app's HttpsURLConnection traffic through the
		// local server's port.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
		// Every HttpsURLConnection created afterwards uses the server's TLS context, so the app's
		// handshakes with it succeed.
		HttpsURLConnection.setDefaultSSLSocketFactory(WorkServer.tls().getSocketFactory());
		// IMLoginManager is reached through a shared instance that outlives a single test, so its
		// login id is cleared here.
		IMLoginManager.instance().setLoginId(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper run until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs the tasks that request threads have posted to the main looper before each
			// check, and the 20 ms sleep gives those threads time. A condition that never holds
			// fails after about ten seconds.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Closes the screen while its request is out, then runs the reply once it has come. */
	protected static void leaveBeforeReply(ActivityController<?> screen) {
		// Destroys the screen, waits until no thread named FinalHttp is alive, and then idles once
		// more, so the reply's posted callback runs against the destroyed screen.
		screen.pause().stop().destroy();
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("FinalHttp")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitForToast(String text) {
		// Needs an exact match with the latest toast's text, not just any toast.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The view with this id must be an EditText, or the cast fails.
	 */
	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Opens the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity removes the intent from the queue, so each started activity can
		// be opened once. It is built with that intent so that its extras arrive.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Shows the list refreshing and calls its refresh listener, as the library does when a pull is released. */
	@SuppressWarnings("unchecked")
	protected static void pull(PullToRefreshListView list, boolean up) {
		// The false argument only asks for no scroll animation.
		list.setRefreshing(false);
		try {
			// The listener sits in the library's private field mOnRefreshListener2, so reflection
			// reads it. A list without a two-way listener leaves it null.
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
			if (up) {
				l.onPullUpToRefresh(list);
			} else {
				l.onPullDownToRefresh(list);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Opens each screen and pulls its list down, first with the server refusing an unknown user,
	 * then with the server gone, and waits for the list to stop refreshing.
	 */
	@SafeVarargs
	protected final void pullEndsWhenRefusedOrFailed(Supplier<View>... lists) {
		IMLoginManager.instance().setLoginId(99);
		for (int round = 0; round < 2; round++) {
			// The second round stops the server, so the same pulls now fail at the network level
			// instead of being refused.
			if (round == 1) {
				server.stop();
			}
			for (Supplier<View> open : lists) {
				// Each supplier opens its screen anew in every round and must return a
				// PullToRefreshListView.
				PullToRefreshListView list = (PullToRefreshListView) open.get();
				pull(list, false);
				waitFor(() -> !list.isRefreshing());
			}
		}
	}

	/** Shows the fragment in an activity of its own, as the app's screens host it. */
	protected static FragmentActivity host(Fragment fragment) {
		return hosting(fragment).get();
	}

	protected static ActivityController<FragmentActivity> hosting(Fragment fragment) {
		// A plain FragmentActivity is set up and the fragment added into android.R.id.content.
		// executePendingTransactions applies the commit at once, so the fragment's view exists on
		// return.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.get().getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	protected static <T extends Activity> T start(Class<T> type) {
		// setup takes the activity through create, start and resume, so its views and listeners
		// are ready.
		return Robolectric.buildActivity(type).setup().get();
	}
}
