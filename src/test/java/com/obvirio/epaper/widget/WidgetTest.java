/*
 * Drives the app's custom views under Robolectric with native graphics: fixed-size layout,
 * synthetic touch gestures, and drawing to bitmaps to sample single pixels. It covers
 * pull-to-refresh listeners, the flip widget's direction guards and listener events, ViewFlow with
 * its circle indicator and auto-advance timer, the pager circle indicator, and the lyric screen's
 * view and media player lifecycle. The three helpers are shared. pixel lays a view out again at
 * the size it samples. Gestures go through dispatchTouchEvent on the test thread, so each
 * assertion can follow its gesture directly.
 */
package com.obvirio.epaper.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshBase;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshListView;
import com.obvirio.epaper.widget.viewflow.CircleFlowIndicator;
import com.obvirio.epaper.widget.viewflow.ViewFlow;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	private static void layout(View v, int w, int h) {
		// EXACTLY specs force the given size whatever the view asks for, so the view ends up with
		// bounds (0, 0, w, h).
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	/** 一次手势：按下、移动到各点、在最后一点抬起 */
	private static void gesture(View v, float[][] points) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// The first point is DOWN, the last UP and the rest MOVE; four points give DOWN, MOVE,
			// MOVE, UP. Callers repeat the last point so the release happens where the drag ended.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share the down time t, and each is stamped 20 ms after the one before.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, points[i][0], points[i][1], 0);
			v.dispatchTouchEvent(e);
			// obtain takes events from a pool, so each is handed back after dispatch.
			e.recycle();
		}
	}

	private static int pixel(View v, int w, int h, int x, int y) {
		layout(v, w, h);
		// The bitmap matches the layout size, so (x, y) must lie inside w by h.
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		return bmp.getPixel(x, y);
	}

	@Test
	public void pullToRefreshCallsItsListenerAndCompletes() {
		PullToRefreshListView list = new PullToRefreshListView(ctx);
		final List<String> calls = new ArrayList<String>();
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				calls.add("up");
			}
		});
		layout(list, 480, 800);

		// a short pull is released without refreshing
		gesture(list, new float[][] { { 100, 100 }, { 100, 130 }, { 100, 150 }, { 100, 150 } });
		assertTrue(calls.isEmpty());
		assertFalse(list.isRefreshing());

		gesture(list, new float[][] { { 100, 100 }, { 100, 130 }, { 100, 400 }, { 100, 400 } });
		assertEquals("[down]", calls.toString());
		assertTrue(list.isRefreshing());
		// Refreshing stays on until onRefreshComplete, and the next pull is made only after it.
		list.onRefreshComplete();
		assertFalse(list.isRefreshing());

		// Dragging up from near the bottom (700 to 300) fires the pull-up callback, the second
		// entry in the list.
		gesture(list, new float[][] { { 100, 700 }, { 100, 670 }, { 100, 300 }, { 100, 300 } });
		assertEquals("[down, up]", calls.toString());
		list.onRefreshComplete();

		// the single listener form is told of a pull down too
		final List<String> single = new ArrayList<String>();
		// Setting a listener again replaces the two-callback one, so only single sees the next
		// pull.
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				single.add("refresh");
			}
		});
		gesture(list, new float[][] { { 100, 100 }, { 100, 130 }, { 100, 400 }, { 100, 400 } });
		assertEquals("[refresh]", single.toString());
	}

	@Test
	public void flipWidgetMovesToNextAndPreviousPageAndTellsItsListener() {
		FlipPageWidget flip = new FlipPageWidget(ctx);
		View[] pages = new View[3];
		for (int i = 0; i < 3; i++) {
			pages[i] = new View(ctx);
			// The tags let snapToScreenByTag find a page at the end.
			pages[i].setTag("p" + i);
			flip.addView(pages[i]);
		}
		final List<String> events = new ArrayList<String>();
		final FlipPageWidget f = flip;
		flip.addListener(new IFlipWidgetListener() {
			public void onFlipStarted() {
				// getNextScreen is read as the flip starts, so the event records the target index.
				events.add("started:" + f.getNextScreen());
			}

			public void onFlipCompleted() {
				events.add("completed");
			}

			public void onNotFlipNext() {
				events.add("notNext");
			}

			public void onNotFlipPre() {
				events.add("notPre");
			}
		});
		layout(flip, 480, 800);
		// A leftward drag of 300 px moves to the next page; the mirror drag moves back.
		float[][] left = { { 400, 300 }, { 380, 300 }, { 100, 300 }, { 100, 300 } };
		float[][] right = { { 80, 300 }, { 100, 300 }, { 400, 300 }, { 400, 300 } };

		gesture(flip, left);
		assertSame(pages[1], flip.getCurrentView());
		assertSame(pages[0], flip.getPreView());
		assertSame(pages[2], flip.getNextView());
		// Once the flip has completed, the next-screen value is -1 again.
		assertEquals(-1, flip.getNextScreen());
		gesture(flip, right);
		assertSame(pages[0], flip.getCurrentView());
		assertEquals("[started:1, completed, started:0, completed]", events.toString());

		// once the caller guards the directions, only the opened one flips
		events.clear();
		// Direction 2 is the one that governs the next page: with it stopped, the left swipe stays
		// on page 0 and reports notNext.
		flip.startFlipPage(1);
		flip.stopFlipPage(2);
		gesture(flip, left);
		assertSame(pages[0], flip.getCurrentView());
		flip.startFlipPage(2);
		gesture(flip, left);
		assertSame(pages[1], flip.getCurrentView());
		// After this flip both direction flags read false, so the following right swipe is refused
		// and reports notPre.
		assertFalse(flip.isFlipNext() || flip.isFlipPre());
		gesture(flip, right);
		assertSame(pages[1], flip.getCurrentView());
		assertEquals("[notNext, started:1, completed, notPre]", events.toString());

		// Jumps straight to the page whose tag equals the string, with no gesture.
		flip.snapToScreenByTag("p2");
		assertSame(pages[2], flip.getCurrentView());
	}

	@Test
	public void viewFlowAndCircleIndicatorsFollowTheCurrentPage() {
		ViewFlow flow = new ViewFlow(ctx);
		CircleFlowIndicator indic = new CircleFlowIndicator(ctx);
		flow.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1,
				new String[] { "一", "二", "三" }));
		flow.setFlowIndicator(indic);
		layout(flow, 480, 200);

		gesture(flow, new float[][] { { 400, 100 }, { 380, 100 }, { 100, 100 }, { 100, 100 } });
		assertEquals(1, flow.getSelectedItemPosition());
		// circles of radius 4 every 16 px: the second one is lit
		assertEquals(Color.WHITE, pixel(indic, 41, 9, 20, 4));
		assertEquals(Color.GRAY, pixel(indic, 41, 9, 4, 4));

		// With a 1000 ms span, each second of main looper time advances one page: 1 to 2, then 2
		// wraps to 0.
		flow.setTimeSpan(1000L);
		flow.startAutoFlowTimer();
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(2, flow.getSelectedItemPosition());
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(0, flow.getSelectedItemPosition());
		// The indicator follows the wrap, so the first circle is lit again.
		assertEquals(Color.WHITE, pixel(indic, 41, 9, 4, 4));
		flow.stopAutoFlowTimer();
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		// Once the timer is stopped, another second of idling leaves the position unchanged.
		assertEquals(0, flow.getSelectedItemPosition());

		ViewPager pager = new ViewPager(ctx);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = new View(ctx);
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		CirclePageIndicator pageIndic = new CirclePageIndicator(ctx);
		pageIndic.setViewPager(pager);
		// Item 2 is the last of three, so the right-hand circle at x = 39 is lit and the left one
		// at 21 stays light gray; both are sampled at y = 10, the middle of the 20 px height.
		pager.setCurrentItem(2);
		// circles of radius 3 every 9 px, centred: 60 px wide gives centres 21, 30, 39
		assertEquals(Color.WHITE, pixel(pageIndic, 60, 20, 39, 10));
		assertEquals(Color.LTGRAY, pixel(pageIndic, 60, 20, 21, 10));
	}

	@Test
	public void lyricScreenShowsItsLyricViewAndLetsTheSongGoWhenClosed() throws Exception {
		File sdcard = new File("/sdcard");
		// madeDir records whether the test created the directory, so the finally block removes
		// only what it made.
		boolean madeDir = sdcard.mkdirs();
		File lrc = new File(sdcard, "陪我去流浪.lrc");
		try {
			// Three lines timed at 0, 1 and 2 seconds, written as UTF-8.
			Files.write(lrc.toPath(), "[00:00.00]第一句\n[00:01.00]第二句\n[00:02.00]第三句\n".getBytes("UTF-8"));
			// Registers a 3000 ms duration with no preparation delay for the mp3 whose base name
			// matches the lrc file, so the screen's player can start without a real media file.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/陪我去流浪.mp3"),
					new ShadowMediaPlayer.MediaInfo(3000, 0));
			ActivityController<LrcMain> screen = Robolectric.buildActivity(LrcMain.class).setup();
			LrcMain main = screen.get();
			// Waits up to 5 seconds for the screen's worker thread, then drains the main looper so
			// work it posted has run before the view checks.
			main.mThread.join(5000);
			ShadowLooper.idleMainLooper();
			assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof LrcShowText);
			// the last line shows, and further redraws keep it
			assertEquals(2, main.mWordView.mIndex);
			Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
			main.mWordView.draw(canvas);
			// Two more draws must not move the index past the last line.
			main.mWordView.draw(canvas);
			assertEquals(2, main.mWordView.mIndex);
			// the song plays on after the last line, and is let go with the screen
			MediaPlayer player = main.mPlayer;
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
			screen.destroy();
			// END is the state ShadowMediaPlayer reports once the player has been released, here
			// by destroying the screen.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		} finally {
			// Cleanup runs even when an assertion fails, so later runs start without the lyric
			// file.
			lrc.delete();
			if (madeDir) {
				sdcard.delete();
			}
		}
	}
}
