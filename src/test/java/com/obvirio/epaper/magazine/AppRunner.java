/*
 * Drives the app under Robolectric as a user would. launch builds the manifest's launcher
 * activity, next runs the looper until a screen starts another and builds that one, and run moves
 * the main looper's clock on in 100 ms steps while real time passes, so timers and delayed posts
 * fire. hostDownloadService must be called before any screen that binds the download service is
 * built. The view helpers lay the window out at a fixed 480 × 800 and read rows, texts or a PNG
 * from it.
 */
package com.obvirio.epaper.magazine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.core.StatisticsRequest;
import com.obvirio.epaper.magazine.service.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app under Robolectric the way a user meets it: from the launcher the manifest names,
 * following each screen to the one it starts, with the main looper's clock moving on so timers fire.
 */
public final class AppRunner {

	static final int WIDTH = 480;
	static final int HEIGHT = 800;

	private AppRunner() {
	}

	/** Starts the activity the manifest names as launcher. */
	static Activity launch() {
		Context context = RuntimeEnvironment.getApplication();
		hostDownloadService(context);
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/**
	 * Plays the Android host for the download service: creates it and hands its binders to the
	 * binds the music and magazine activities make (Robolectric itself answers a bind with no binder).
	 */
	public static void hostDownloadService(Context context) {
		// One created service answers all four actions, so every bind shares the same instance.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		for (String action : new String[] { "com.obvirio.epaper.musicfile.service.IBinderService",
				"com.obvirio.epaper.musicfile.service.IRemoteService",
				"com.obvirio.epaper.magazine.service.IBinderService",
				"com.obvirio.epaper.magazine.service.IRemoteService" }) {
			Intent bind = new Intent(action);
			bind.setClassName(context, DownloadService.class.getName());
			// Registers, for an intent with this action and class, the component and the binder
			// the service returns for that intent.
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
					new ComponentName(context, DownloadService.class), service.onBind(bind));
		}
	}

	static Activity start(Intent intent) {
		try {
			// Loads the class the intent's component names; a missing class becomes an
			// AssertionError, so the test fails without a checked exception.
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the app until the activity starts another one, and starts that one. */
	static Activity next(final Activity from) {
		final Intent[] started = new Intent[1];
		run(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// getNextStartedActivity takes the intent off the queue, so it is kept here for
				// start.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return start(started[0]);
	}

	/** Runs the main looper, moving its clock on, until done says so (at most 20 s of real time). */
	static void run(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Each pass moves the looper clock on 100 ms, running whatever falls due, then sleeps
			// 20 ms of real time for background threads; the looper clock can thus run up to five
			// times faster than real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag the sleep cleared and keeps polling.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Runs the app on for a while, as a user who waits a moment to let the page finish loading. */
	static void settle(long millis) {
		final long end = System.currentTimeMillis() + millis;
		// The deadline is in real time: settle(1000) makes at most about 50 passes, so up to about
		// 5 s of looper time.
		run(() -> System.currentTimeMillis() > end);
	}

	/**
	 * Waits for the app's report threads (each sends its one request 6 s after it starts), so none
	 * reaches the stand-in server of the test class that runs next.
	 */
	static void awaitReports() throws InterruptedException {
		// Only threads alive at this moment are joined, each for up to 10 s.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof StatisticsRequest) {
				thread.join(10000);
			}
		}
	}

	/** Leaves the guide as a user does: pages to the last guide page and swipes left on it. */
	static void swipeThroughGuide(Activity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_pager);
		// Steps to each later page in turn, ending on the last.
		for (int i = 1; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i);
		}
		long t = SystemClock.uptimeMillis();
		// A down at x 400 and a move to x 300 drag 100 px left on the last page; both events carry
		// the same down time.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 400, 0));
	}

	/** True once some list on the activity's screen shows rows. */
	static boolean showsRows(Activity activity) {
		return !rows(layout(activity)).isEmpty();
	}

	private static List<ListView> rows(View view) {
		List<ListView> lists = new ArrayList<ListView>();
		// A list counts only when it has more items than headers and footers, so a list with only
		// a header counts as empty.
		if (view instanceof ListView && ((ListView) view).getCount() > ((ListView) view).getHeaderViewsCount()
				+ ((ListView) view).getFooterViewsCount()) {
			lists.add((ListView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				lists.addAll(rows(((ViewGroup) view).getChildAt(i)));
			}
		}
		return lists;
	}

	/** The texts a user sees on the activity's screen, top to bottom as laid out. */
	static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(layout(activity), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Hidden or zero-sized views are skipped along with their whole subtree.
		if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Lays the screen out at WIDTH x HEIGHT and returns its root view. */
	static View layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Measuring exactly at the fixed size gives the same layout whatever the host screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, WIDTH, HEIGHT);
		return root;
	}

	/** Draws the screen into a PNG file. */
	static File savePng(Activity activity, File file) throws Exception {
		View root = layout(activity);
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// Closing in finally releases the file even if compression throws.
			out.close();
		}
		return file;
	}
}
