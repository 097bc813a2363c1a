/*
 * Robolectric tests that put packed issues on the local shelf the way a finished download does,
 * then drive the shelf grid, its category and sort tabs, batch delete, and both readers. shelve
 * writes a packed file into the download directory and hands a task for it to
 * MagazineShelfManager. openShelf starts MainActivity on the magazine tab and walks down through
 * MineTabActivity to the shelf screen. Paper-reader tests first go through atFirstPage, which
 * swipes past the cover and opens the first contents entry, and then flip pages with synthetic
 * swipes. A shared database is closed around every test once AppRunner's pending reports have been
 * awaited.
 */
package com.obvirio.epaper.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norronex.xeb.model.XebRecord;
import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.activities.MagazineBatDeleteActivity;
import com.obvirio.epaper.magazine.activities.MagazineListInfoActivity;
import com.obvirio.epaper.magazine.activities.MainActivity;
import com.obvirio.epaper.magazine.activities.MineTabActivity;
import com.obvirio.epaper.magazine.activities.MyMagazineActivity;
import com.obvirio.epaper.magazine.activities.MyMagezineRankingActivity;
import com.obvirio.epaper.magazine.activities.Player;
import com.obvirio.epaper.magazine.activities.XebMagazineReaderActivity;
import com.obvirio.epaper.magazine.activities.XebPaperReaderActivity;
import com.obvirio.epaper.magazine.db.DatabaseHelperTest;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.mag.MagazineShelfManager;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.widget.FlipPageWidget;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.XebPacker;

/** Issues put on the shelf the way a finished download does, opened from the mine tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class, HostShadows.NestedGroup.class })
public class OfflineReadersTest extends ServerTestBase {

	// The application from Robolectric's environment, used by every helper to build managers,
	// intents and activities.
	private final Context ctx = RuntimeEnvironment.getApplication();

	// Runs as both a before and an after hook, so the shared database is closed on entry even if
	// an earlier test left it open. Pending reports are awaited before the close.
	@Before
	@After
	public void closeSharedDatabase() throws Exception {
		AppRunner.awaitReports();
		DatabaseHelperTest.closeSharedDatabase(ctx);
	}

	/** A phone with its card in, the download service running. */
	@Before
	public void mountCard() {
		// Reports external storage as mounted for code that checks the card's state before
		// touching its paths.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRunner.hostDownloadService(ctx);
		// as on Android, a URL's content is the stream of its bytes whatever their type (see ImagesTest)
		try {
			// The content handler factory can be set only once per JVM; a second call throws an
			// Error, which is swallowed so a factory already set by another test stays in place.
			// Every content type then yields the connection's raw input stream.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	// Encodes a blank RGB image of w by h pixels as PNG bytes; png(30, 40), for example, is 30
	// wide and 40 tall.
	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Packs an issue and hands it to the shelf as the download service does when a task ends. */
	static Magazine shelve(Context ctx, String id, String vType, String cls) throws Exception {
		// Default two pages, each with a title, a paragraph and a {img:n} placeholder referring to
		// images 1 and 2 of the three packed ones.
		return shelve(ctx, id, vType, cls, "<title>第一页</title><p>第一页</p>{img:1}", "<title>第二页</title><p>第二页</p>{img:2}");
	}

	/** The same, with the issue's pages given as html. */
	static Magazine shelve(Context ctx, String id, String vType, String cls, String... pages) throws Exception {
		LocalFileManager files = new LocalFileManager(ctx);
		// initSoftDir runs before getPath so that the download directory exists when the file is
		// written.
		files.initSoftDir();
		// For id 601 the packed file is issue601.xebt in the download directory, and its title is
		// the id behind a fixed prefix.
		File download = new File(files.getPath("key_download"), "issue" + id + ".xebt");
		Files.write(download.toPath(), XebPacker.pack("刊" + id, id, Arrays.asList(pages),
				Arrays.asList(png(30, 40), png(20, 10), png(20, 10))));
		MagazineXebTask task = new MagazineXebTask();
		task.setId(id);
		task.setProductName("刊" + id);
		task.setFilePath(download.getAbsolutePath());
		task.setvType(vType);
		task.setClassificationName(cls);
		task.setStatus(6);
		MagazineShelfManager shelf = new MagazineShelfManager(ctx);
		// addMagazine must accept the task; the issue is then read back by id, so callers get the
		// record as the shelf stored it rather than the task's fields.
		assertTrue(shelf.addMagazine(task));
		return shelf.queryMagazineById(id);
	}

	// Sets a UID, starts MainActivity with key_tab_mag true, waits until its current child is
	// MineTabActivity, and returns that tab's own current child as the shelf screen.
	private MyMagazineActivity openShelf() {
		new MagPrefs(ctx).setUID("uid-shelf");
		Intent intent = new Intent(ctx, MainActivity.class);
		Bundle data = new Bundle();
		data.putBoolean("key_tab_mag", true);
		intent.putExtras(data);
		MainActivity main = (MainActivity) AppRunner.start(intent);
		AppRunner.run(() -> main.getCurrentActivity() instanceof MineTabActivity);
		return (MyMagazineActivity) ((MineTabActivity) main.getCurrentActivity()).getCurrentActivity();
	}

	// Two issues with vType "1" and "0": tapping the first must start XebMagazineReaderActivity
	// and the second XebPaperReaderActivity, each carrying its magazine under key_read_mag.
	@Test
	public void shelfOpensEachIssueInItsReader() throws Exception {
		shelve(ctx, "601", "1", null);
		shelve(ctx, "602", "0", null);
		MyMagazineActivity shelf = openShelf();
		GridView grid = (GridView) shelf.findViewById(R.id.magList);
		assertEquals(2, grid.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			Magazine mag = (Magazine) grid.getAdapter().getItem(i);
			// getView with a null convert view builds a fresh item view to pass as the clicked
			// one.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			// getNextStartedActivity consumes the intent, so the next loop pass sees the second
			// issue's reader.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Class<?> reader = "1".equals(mag.getvType()) ? XebMagazineReaderActivity.class : XebPaperReaderActivity.class;
			assertEquals(reader.getName(), started.getComponent().getClassName());
			assertEquals(mag.getId(), ((Magazine) started.getSerializableExtra("key_read_mag")).getId());
		}

		// Batch delete: the header button swaps the shelf for the check grid; one issue checked goes.
		MineTabActivity mine = (MineTabActivity) shelf.getParent();
		mine.findViewById(R.id.btnRight).performClick();
		MagazineBatDeleteActivity batch = (MagazineBatDeleteActivity) mine.getCurrentActivity();
		GridView checks = (GridView) batch.findViewById(R.id.shelf_content_gv);
		// Clicking position 0 with a null view toggles the check on the first issue.
		checks.performItemClick(null, 0, 0);
		batch.findViewById(R.id.btn_right).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRunner.run(() -> mine.getCurrentActivity() instanceof MyMagazineActivity);
		// Of the two shelved issues, only the unchecked one is left.
		assertEquals(1, new MagazineShelfManager(ctx).loadMagazineList().size());
	}

	// Builds a real long press from touch events rather than calling a click method, so the grid's
	// own press handling decides what opens.
	@Test
	public void longPressOnAShelfIssueOnlyOpensItsMenu() throws Exception {
		// holding an issue gives its delete menu, and the reader does not open as well
		shelve(ctx, "641", "0", null);
		MyMagazineActivity shelf = openShelf();
		// Lays out the host two levels up so the grid's children get positions; without it
		// getChildAt(0) has no bounds to aim at.
		AppRunner.layout(shelf.getParent().getParent());
		GridView grid = (GridView) shelf.findViewById(R.id.magList);
		View item = grid.getChildAt(0);
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		// Drains activities started earlier, so the final assertNull sees only what the press
		// itself started.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idles the main looper for the long-press timeout plus 500 ms so the long-press callback
		// fires before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// the menu offers the issue's two delete choices (other notes may be up with it)
		List<String> menu = new ArrayList<String>();
		// Gathers rows from every showing list dialog, since other notes may be up at the same
		// time; the expected list is the two delete choices in order.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog && shadowOf((AlertDialog) d).getItems() != null) {
				for (CharSequence row : shadowOf((AlertDialog) d).getItems()) {
					menu.add(row.toString());
				}
			}
		}
		assertEquals(Arrays.asList("只删除本地文件", "批量删除"), menu);
		assertNull("no screen opens", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// Two issues in different classifications, shelved 632 first; 632 stays first until the sort
	// tab is used.
	@Test
	public void shelfTabsClassifyAndSort() throws Exception {
		shelve(ctx, "632", "1", "八卦娱乐");
		shelve(ctx, "631", "1", "流行音乐");
		MyMagazineActivity shelf = openShelf();
		GridView grid = (GridView) shelf.findViewById(R.id.magList);
		for (int tab : new int[] { R.id.mag_category, R.id.mag_sort }) {
			// Both tabs must be visible and actually laid out with a height, not merely present.
			assertTrue(shelf.findViewById(tab).isShown() && shelf.findViewById(tab).getHeight() > 0);
		}
		assertEquals("632", ((Magazine) grid.getAdapter().getItem(0)).getId());
		// sort by name
		shelf.findViewById(R.id.mag_sort).performClick();
		// Row 3 of the sort list orders by name; the titles end in 631 and 632, so 631 moves ahead
		// of 632.
		pick(3);
		assertEquals("631", ((Magazine) grid.getAdapter().getItem(0)).getId());
		assertEquals("632", ((Magazine) grid.getAdapter().getItem(1)).getId());
		// only 流行音乐 (third row), and the tab says so
		shelf.findViewById(R.id.mag_category).performClick();
		// Row 2 is the classification given to 631 only, so the grid shrinks to that one issue and
		// the tab shows the chosen name.
		pick(2);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("631", ((Magazine) grid.getAdapter().getItem(0)).getId());
		assertEquals("流行音乐", ((TextView) shelf.findViewById(R.id.mag_category).findViewById(R.id.item_content)).getText().toString());
	}

	/** Taps a row of the list the tab opened. */
	private static void pick(int row) {
		// The tab's list lives in the latest popup window; it must be showing, or the tap did not
		// open it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.mag_content_list);
		rows.performItemClick(null, row, row);
	}

	// Builds an intent for the given reader with the magazine as the key_read_mag extra, as the
	// shelf does.
	private static Intent readerIntent(Context ctx, Class<?> reader, Magazine mag) {
		Intent intent = new Intent(ctx, reader);
		intent.putExtra("key_read_mag", mag);
		return intent;
	}

	// Opens a picture issue through the ranking grid; the viewpager gets one page per packed page,
	// two by default, and the title bar shows the packed title.
	@Test
	public void pictureReaderShowsCoverThenPages() throws Exception {
		shelve(ctx, "611", "1", null);
		MyMagezineRankingActivity ranking = (MyMagezineRankingActivity) AppRunner
				.start(new Intent(ctx, MyMagezineRankingActivity.class));
		GridView grid = (GridView) ranking.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		// AppRunner.next starts the activity that the ranking screen launched.
		XebMagazineReaderActivity reader = (XebMagazineReaderActivity) AppRunner.next(ranking);
		ViewPager pages = (ViewPager) reader.findViewById(R.id.mag_reader_img_viewpager);
		AppRunner.run(() -> pages.getAdapter() != null);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals("刊611", ((TextView) reader.findViewById(R.id.top_title)).getText().toString());
		// read now: the recently-read provider lists it for other apps
		android.database.Cursor recent = ctx.getContentResolver().query(
				com.obvirio.epaper.magazine.db.provider.LocalMagazineProviderConstant.RECENT_MAG_LIST_URI, null, null, null, null);
		assertTrue(recent.moveToFirst());
		assertEquals("611", recent.getString(recent.getColumnIndex("id")));
		recent.close();

		// Tapping the cover reveals the page container behind it.
		reader.findViewById(R.id.cover).performClick();
		assertEquals(View.VISIBLE, reader.findViewById(R.id.mag_reader_contaier).getVisibility());
		pages.setCurrentItem(1);
		assertEquals(1, pages.getCurrentItem());
		reader.findViewById(R.id.btn_read_inverse).performClick();
		// Gives the switch to the text layer 1500 ms to settle before checking which layer is
		// shown.
		AppRunner.settle(1500);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.mag_text_layout).getVisibility());
		// the text layer takes the pictures' place
		assertTrue(reader.findViewById(R.id.web_view_reader).isShown() && !pages.isShown());
	}

	// Depth-first search for the first view of the type that is shown. Because isShown also needs
	// every ancestor visible, nothing under a hidden group can match, though such groups are still
	// walked.
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// Sends four events along y = 300: down at fromX, a move to the midpoint at +40 ms, a move to
	// toX at +80 ms and up at +100 ms. For 400 to 50 the moves are at 225 and 50. The target is a
	// predicate so either a view's or an activity's dispatchTouchEvent fits; its results are
	// ignored.
	private static void swipe(Predicate<MotionEvent> screen, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		screen.test(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		screen.test(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		screen.test(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, toX, 300, 0));
		screen.test(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void paperReaderGoesFromCoverToContentsAndFlipsPages() throws Exception {
		Magazine mag = shelve(ctx, "621", "0", null);
		XebPaperReaderActivity reader = (XebPaperReaderActivity) AppRunner
				.start(readerIntent(ctx, XebPaperReaderActivity.class, mag));
		// Waits until the cover view exists before swiping it.
		AppRunner.run(() -> reader.findViewById(R.id.imageview_cover_page) != null);
		// A leftward swipe from 400 to 150 on the cover leaves it for the contents list.
		swipe(reader.findViewById(R.id.imageview_cover_page)::dispatchTouchEvent, 400, 150);
		AppRunner.layout(reader);
		ListView titles = find(AppRunner.layout(reader), ListView.class);
		assertTrue(titles.getAdapter().getCount() > 0);
		titles.performItemClick(titles.getAdapter().getView(0, null, titles), 0, 0);
		FlipPageWidget flip = find(AppRunner.layout(reader), FlipPageWidget.class);
		// Each page view carries its XebRecord as the tag, which is how the shown page is
		// identified.
		XebRecord first = (XebRecord) flip.getCurrentView().getTag();
		// Waits until the next page has been prepared and tagged; swiping earlier would leave the
		// flip widget nothing to turn to.
		AppRunner.run(() -> flip.getNextView() != null && flip.getNextView().getTag() != null);
		AppRunner.layout(reader);
		// A 350-pixel leftward swipe on the whole reader turns forward, so the new record's id
		// must be larger.
		swipe(reader::dispatchTouchEvent, 400, 50);
		AppRunner.settle(500);
		XebRecord second = (XebRecord) flip.getCurrentView().getTag();
		assertTrue(second.getId() > first.getId());

		// Leaving keeps the page; opened again, the reader offers it and the confirm button goes there.
		reader.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(reader.getString(R.string.toast_message_bookmark_successed), ShadowToast.getTextOfLatestToast());
		// Two back presses are needed before the reader finishes.
		for (int i = 0; i < 2; i++) {
			reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		assertTrue(reader.isFinishing());
		Magazine again = new MagazineShelfManager(ctx).queryMagazineById("621");
		// On leaving, the shelf record stores the last page's record id as its read position.
		assertEquals(second.getId(), again.getLastReadPosition());
		XebPaperReaderActivity back = (XebPaperReaderActivity) AppRunner
				.start(readerIntent(ctx, XebPaperReaderActivity.class, again));
		// Reopened with that record, the reader shows a dialog offering the saved page.
		AppRunner.run(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		// Here the button labelled as the confirm choice is the negative one; clicking it jumps to
		// the saved page.
		android.widget.Button confirm = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("确定", confirm.getText().toString());
		confirm.performClick();
		AppRunner.settle(300);
		FlipPageWidget pages = find(AppRunner.layout(back), FlipPageWidget.class);
		assertEquals(second.getId(), ((XebRecord) pages.getCurrentView().getTag()).getId());
	}

	/** Swipes the paper reader past its cover and opens the first entry of the contents. */
	private static XebPaperReaderActivity atFirstPage(XebPaperReaderActivity reader) {
		// Waits for the cover, swipes past it, and taps the first contents entry so the flip
		// widget is on the first page.
		AppRunner.run(() -> reader.findViewById(R.id.imageview_cover_page) != null);
		swipe(reader.findViewById(R.id.imageview_cover_page)::dispatchTouchEvent, 400, 150);
		ListView titles = find(AppRunner.layout(reader), ListView.class);
		titles.performItemClick(titles.getAdapter().getView(0, null, titles), 0, 0);
		return reader;
	}

	/** Paper issue from the shelf, opened at its first page through the contents. */
	private XebPaperReaderActivity readShelvedPaper(String id, String... pages) throws Exception {
		// vType "0" makes this a paper issue, opened in XebPaperReaderActivity.
		Magazine mag = shelve(ctx, id, "0", null, pages);
		XebPaperReaderActivity reader = (XebPaperReaderActivity) AppRunner
				.start(readerIntent(ctx, XebPaperReaderActivity.class, mag));
		return atFirstPage(reader);
	}

	@Test
	public void paperReaderKeepsFlippingAfterAPageIsShared() throws Exception {
		// after sharing a page, the reader still turns to the next page on each swipe
		XebPaperReaderActivity reader = readShelvedPaper("641", "<p>一</p>", "<p>二</p>", "<p>三</p>");
		FlipPageWidget flip = find(AppRunner.layout(reader), FlipPageWidget.class);
		// the share button is tapped, not clicked in code: its touch passes through the reader as a user's does
		int[] share = new int[2];
		reader.findViewById(R.id.button_reader_forward).getLocationInWindow(share);
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, share[0] + 5, share[1] + 5, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, share[0] + 5, share[1] + 5, 0));
		// Sharing has no target in this environment, so it ends in the share-failure toast; the
		// test waits for that before flipping.
		AppRunner.run(() -> "分享失败！".equals(ShadowToast.getTextOfLatestToast()));
		// Two swipes over three pages, each of which must advance the record id by exactly one.
		for (int i = 0; i < 2; i++) {
			int before = ((XebRecord) flip.getCurrentView().getTag()).getId();
			AppRunner.run(() -> flip.getNextView() != null && flip.getNextView().getTag() != null);
			AppRunner.layout(reader);
			swipe(reader::dispatchTouchEvent, 400, 50);
			AppRunner.settle(500);
			assertEquals(before + 1, ((XebRecord) flip.getCurrentView().getTag()).getId());
		}
	}

	@Test
	public void paperReaderShowsAPageWithPlainPictures() throws Exception {
		// a page whose pictures lack a size, a block id or the closing "/>" still shows its text
		XebPaperReaderActivity reader = readShelvedPaper("642",
				"<p>正文</p><p><img block_id=\"2\"/></p><p><img src=\"a.png\"/></p><p><img src=\"b.png\"></p>");
		// The current page's web view holds the page as loaded from a cached file.
		WebView web = (WebView) find(AppRunner.layout(reader), FlipPageWidget.class).getCurrentView()
				.findViewById(R.id.reader_web_view);
		File page = new File(shadowOf(web).getLastLoadedUrl().substring(7));
		assertTrue(page + " not cached", page.exists());
		String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
		// The text and the two img tags with a src pass through unchanged, whether or not they end
		// in "/>".
		assertTrue(html, html.contains("<p>正文</p>") && html.contains("<p><img src=\"a.png\"/></p><p><img src=\"b.png\"></p>"));
	}

	/** Answers yes to the note on screen. */
	private static void confirm() {
		// Unlike the shelf and reader dialogs above, these notes confirm through the positive
		// button.
		AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(note.isShowing());
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Paper issue 5101 downloaded from its magazine's detail screen, opened from the shelf at its first page. */
	private XebPaperReaderActivity readDownloadedIssue() throws Exception {
		// Loads the magazine's detail list from the stub server and waits for three issues, the
		// third pointing at 5101.xeb.
		new MagPrefs(ctx).setUID("uid-shelf");
		ListView issues = (ListView) AppRunner.start(new Intent(ctx, MagazineListInfoActivity.class).putExtra("mode", "mode")
				.putExtra("url", server.baseUrl() + "/ossnaif/naif/p.do?pid=1001&x_type=vp")).findViewById(R.id.mag_content_list);
		AppRunner.run(() -> issues.getAdapter() != null && issues.getAdapter().getCount() == 3
				&& ((Magazine) issues.getAdapter().getItem(2)).getUrl().endsWith("/5101.xeb"));
		// Row 2's download button asks first; once confirmed, the download must land on the shelf
		// before the shelf is opened.
		issues.getAdapter().getView(2, null, issues).findViewById(R.id.btn_download).performClick();
		confirm();
		AppRunner.run(() -> new MagazineShelfManager(ctx).loadMagazineList().size() == 1);
		GridView grid = (GridView) openShelf().findViewById(R.id.magList);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The shelf only records the reader intent, so it is started here from what was recorded.
		XebPaperReaderActivity reader = (XebPaperReaderActivity) AppRunner
				.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return atFirstPage(reader);
	}

	// With no bookmark, item 2 toasts that there is no content; item 1 then succeeds once and
	// reports an existing bookmark on the second try.
	@Test
	public void downloadedPaperIssueKeepsBookmarksAndShares() throws Exception {
		XebPaperReaderActivity reader = readDownloadedIssue();
		reader.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals(reader.getString(R.string.toast_message_no_content_detected), ShadowToast.getTextOfLatestToast());
		reader.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(reader.getString(R.string.toast_message_bookmark_successed), ShadowToast.getTextOfLatestToast());
		reader.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(reader.getString(R.string.toast_message_exist_bookmark), ShadowToast.getTextOfLatestToast());
		FlipPageWidget flip = find(AppRunner.layout(reader), FlipPageWidget.class);
		int marked = ((XebRecord) flip.getCurrentView().getTag()).getId();

		// from the next page, the menu's bookmark list goes back to the marked one
		AppRunner.run(() -> flip.getNextView() != null && flip.getNextView().getTag() != null);
		AppRunner.layout(reader);
		swipe(reader::dispatchTouchEvent, 400, 50);
		AppRunner.settle(500);
		assertTrue(((XebRecord) flip.getCurrentView().getTag()).getId() != marked);
		// From a later page, item 2 lists the single bookmark by its entry title, and choosing it
		// returns the widget to the marked record.
		reader.onOptionsItemSelected(new RoboMenuItem(2));
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, list.getListView().getAdapter().getCount());
		assertEquals("封面故事", list.getListView().getAdapter().getItem(0));
		shadowOf(list).clickOnItem(0);
		assertEquals(marked, ((XebRecord) flip.getCurrentView().getTag()).getId());
		reader.findViewById(R.id.button_reader_forward).performClick();
		AppRunner.run(() -> "分享失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void issuePageSongLinkPlaysItsPreviewAndMvLinkOpensThePlayer() throws Exception {
		XebPaperReaderActivity reader = readDownloadedIssue();
		WebView web = (WebView) find(AppRunner.layout(reader), FlipPageWidget.class).getCurrentView()
				.findViewById(R.id.reader_web_view);
		// Collects href values from the cached page in document order: the song link first, then
		// the video link.
		Matcher links = Pattern.compile("href=\"([^\"]+)\"").matcher(
				new String(Files.readAllBytes(new File(shadowOf(web).getLastLoadedUrl().substring(7)).toPath()), "UTF-8"));
		// The online flag is static, so it is set for this test and cleared again at its end.
		AccountManager.setOnline(true);
		// the song link warns of mobile data first
		assertTrue(links.find());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.group(1));
		// The first link brings up the mobile-data note, which must be confirmed before the song
		// loads.
		confirm();
		AppRunner.run(() -> reader.musicfile != null);
		assertEquals("春风", reader.musicfile.getSong_name());
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Other services may have been started first; they are skipped until the music service's
		// action comes up.
		while (!"com.obvirio.epaper.magazine.MUSIC_SERVICE".equals(play.getAction())) {
			play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertEquals(server.baseUrl() + "/files/audio/2001.mp3", play.getStringExtra("url"));

		// the warning is given once
		assertTrue(links.find());
		// The second link opens the player without a note, since the warning was already given.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.group(1));
		AppRunner.run(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent mv = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Player.class.getName(), mv.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/files/video/104.mp4", mv.getStringExtra("url"));
		AccountManager.setOnline(false);
	}
}
