/*
 * Base for the online news tests, built on ServerTestBase. Before each test it closes the app's
 * static database connection and hosts the download service; after each test it signs out and
 * closes the connection again. The static helpers simulate pulls on pull-to-refresh lists, run the
 * main looper's clock forward, and collect news titles from a list. Other helpers fetch page 1 of
 * a channel through OnlineNewsApi and sign in through AccountManager.autoLogin.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obvirio.epaper.magazine.AppRunner;
import com.obvirio.epaper.magazine.ServerTestBase;
import com.obvirio.epaper.magazine.api.OnlineNewsApi;
import com.obvirio.epaper.magazine.api.entity.ListItemInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo.OnlineNewsResultInfo;
import com.obvirio.epaper.magazine.db.DatabaseHelper;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.utils.AccountManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the online news tests: the user's gestures, a channel's news, signing in. */
public abstract class NewsTestBase extends ServerTestBase {

	/**
	 * The readers bind the download service on start; the service's own binders are handed to
	 * those bindings (the test host would otherwise hand over none).
	 */
	@Before
	public void bindDownloadService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The old connection is closed before the service is hosted, so whatever the test opens
		// goes through a fresh connection.
		dropSharedDatabase();
		AppRunner.hostDownloadService(app);
	}

	@After
	public void signOut() throws Exception {
		AccountManager.setOnline(false);
		dropSharedDatabase();
	}

	/** The app keeps its one database connection in a static field: no test sees another's. */
	static void dropSharedDatabase() throws Exception {
		// The private static "db" field is read by reflection, closed, then nulled, so the next
		// use of DatabaseHelper has to open a new connection rather than reuse one from an earlier
		// test.
		Field db = DatabaseHelper.class.getDeclaredField("db");
		db.setAccessible(true);
		if (db.get(null) != null) {
			((SQLiteDatabase) db.get(null)).close();
			db.set(null, null);
		}
	}

	/** Lets the main looper's clock run on, so that posted layouts and delayed work happen. */
	public static void settle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Like waitFor, with the main looper's clock moving on (delayed work and layouts run). */
	public static void runUntil(BooleanSupplier done) {
		// The limit is 20 s of real time; each round moves the looper clock 100 ms and sleeps 20
		// ms so background threads can progress, and an interrupt only restores the flag and keeps
		// looping.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			settle(100);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Drags a pull-to-refresh view down (refresh) or up (load more) and lets go. */
	public static void pull(View v, boolean down) {
		long t = SystemClock.uptimeMillis();
		// A pull down goes 20 → 60 → 400, a 380 px drag from near the top; a pull up goes 300 →
		// 260 → -100. The last MOVE and the UP share a y, so the release happens at the end of the
		// drag.
		float y0 = down ? 20 : 300, y1 = down ? 60 : 260, y2 = down ? 400 : -100;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { y0, y1, y2, y2 };
		for (int i = 0; i < 4; i++) {
			// Every event uses x 50 and the same timestamp.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 50, ys[i], 0));
		}
	}

	/** Titles of the news rows of a list (its first row is the pull-to-refresh header). */
	public static List<String> titles(ListView lv) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			// Rows that are not OnlineNewsResultInfo, such as the header, are skipped, and titles
			// keep list order.
			if (o instanceof OnlineNewsResultInfo) {
				titles.add(((OnlineNewsResultInfo) o).getTitle());
			}
		}
		return titles;
	}

	/** Page 1 of a channel's news, as the news tab asks for it. */
	public static ArrayList<OnlineNewsResultInfo> channelNews(String cid) {
		ListItemInfo item = new ListItemInfo();
		// The request is built the way the news tab builds it, from the cid on page 1, and passes
		// false as the tab does.
		item.setUrl(server.baseUrl() + "/sif/news.do?cid=" + cid);
		item.setPageNum(1);
		Results r = new Results();
		new OnlineNewsApi().getOnlineNews(RuntimeEnvironment.getApplication(), item, false, r);
		return ((OnlineNewsListResultInfo) r.obj()).mList;
	}

	public static OnlineNewsResultInfo news(List<OnlineNewsResultInfo> list, String title) {
		for (OnlineNewsResultInfo n : list) {
			if (title.equals(n.getTitle())) {
				return n;
			}
		}
		// A missing title fails the test, with that title as the message.
		throw new AssertionError(title);
	}

	/** Signs in with a stand-in account through the app's own login. */
	public static void signIn() {
		Context ctx = RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.setUser_mobile("13800000001");
		user.setUser_password("123456");
		AccountManager am = new AccountManager(ctx);
		am.addUser(user);
		// autoLogin does not complete at once, so the helper polls until the account is online.
		am.autoLogin(0, false);
		waitFor(() -> AccountManager.isOnline(ctx));
	}

}
