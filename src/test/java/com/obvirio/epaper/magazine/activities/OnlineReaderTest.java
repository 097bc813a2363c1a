/*
 * Covers an issue read online and an issue downloaded to the shelf. Each starts from
 * MagazineDetailTest's detail screen and runs against ServerTestBase's server. setUp empties the
 * shelf by closing the shared database, reports external storage as mounted, sets the user id,
 * sets the account offline and hosts the download service. The After hook closes the database
 * again for the next class. readOnline clicks an issue row's read button, builds
 * MagezineMenuActivity from the started intent and waits for its catalogue. The last test builds
 * OnlineReadActivity directly from a signed URL, and titles reads the download notifications'
 * titles.
 */
package com.obvirio.epaper.magazine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.AppRunner;
import com.obvirio.epaper.magazine.ServerTestBase;
import com.obvirio.epaper.magazine.db.DatabaseHelperTest;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.mag.MagazineShelfManager;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An issue read online and an issue downloaded to the shelf, both from the magazine detail screen. */
@RunWith(RobolectricTestRunner.class)
public class OnlineReaderTest extends ServerTestBase {

	@After
	public void closeSharedDatabase() {
		// The database is held statically, so closing it here keeps this class's shelf rows out of
		// later test classes.
		DatabaseHelperTest.closeSharedDatabase(RuntimeEnvironment.getApplication());
	}

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// the shelf starts empty, whatever an earlier test class left open
		closeSharedDatabase();
		// The download writes the issue file to external storage, which is reported as mounted
		// here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new MagPrefs(app).setUID(MagazineDetailTest.UID);
		AccountManager.setOnline(false);
		// the detail screen binds the magazine actions, the reader (a music screen too) the music-file ones
		AppRunner.hostDownloadService(app);
	}

	/** Opens the online reader from the first issue row of the magazine's detail screen. */
	static MagezineMenuActivity readOnline(String pid) {
		MagazineListInfoActivity detail = MagazineDetailTest.open(pid);
		ListView list = (ListView) detail.findViewById(R.id.mag_content_list);
		// getView(0, null, list) builds row 0 fresh from the adapter, so the button can be clicked
		// without the ListView having laid out any children.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_online_read).performClick();
		Intent read = MagazineDetailTest.nextStarted();
		MagezineMenuActivity a = Robolectric.buildActivity(MagezineMenuActivity.class, read).setup().get();
		ListView catalogue = (ListView) a.findViewById(R.id.lv_online_read_category_menu);
		// The catalogue arrives asynchronously, so callers get the screen only after it has
		// entries.
		waitFor(() -> catalogue.getAdapter().getCount() > 0);
		return a;
	}

	@Test
	public void readsAnIssueOnlineFromTheCatalogue() {
		MagezineMenuActivity a = readOnline("1003");
		ViewFlipper reader = (ViewFlipper) a.findViewById(R.id.vp_magreader);
		// the cover with the issue's name and its catalogue
		assertEquals(1, reader.getDisplayedChild());
		assertEquals("财经观察四月刊", ((TextView) a.findViewById(R.id.tv_mag_name)).getText().toString());
		ListView catalogue = (ListView) a.findViewById(R.id.lv_online_read_category_menu);
		assertEquals(1, catalogue.getAdapter().getCount());
		// The item click uses a freshly built row view, with position 0 and id 0.
		catalogue.performItemClick(catalogue.getAdapter().getView(0, null, catalogue), 0, 0);
		// the page opens, the menu button brings the cover back
		assertEquals(0, reader.getDisplayedChild());
		View menu = a.findViewById(R.id.bt_menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// readContentController tracks the open page, and its catalogue item is the one just
		// clicked.
		assertEquals("封面报道", a.readContentController.getCurItem().getCatelogItemInfo().getTitle());
		menu.performClick();
		assertEquals(1, reader.getDisplayedChild());
	}

	@Test
	public void aPageLockedUntilSubscribedStaysLocked() {
		MagazineListInfoActivity detail = MagazineDetailTest.open("1003");
		ListView list = (ListView) detail.findViewById(R.id.mag_content_list);
		// Row 1 is a different issue of magazine 1003, and its catalogue has two entries.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_online_read).performClick();
		MagezineMenuActivity a = Robolectric.buildActivity(MagezineMenuActivity.class, MagazineDetailTest.nextStarted()).setup().get();
		ListView catalogue = (ListView) a.findViewById(R.id.lv_online_read_category_menu);
		waitFor(() -> catalogue.getAdapter().getCount() == 2);
		// the billing answers unpaid: page 2 of the paid magazine stays shut
		catalogue.performItemClick(catalogue.getAdapter().getView(1, null, catalogue), 1, 1);
		// The toast is the only result, and the flipper stays on the cover at child 1.
		assertEquals("参数错误，无法阅读", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ViewFlipper) a.findViewById(R.id.vp_magreader)).getDisplayedChild());
	}

	@Test
	public void downloadsAnIssueToTheShelf() {
		MagazineListInfoActivity detail = MagazineDetailTest.open("1001");
		ListView list = (ListView) detail.findViewById(R.id.mag_content_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_download).performClick();
		// clickPositive confirms the download dialog that the button opens.
		MagazineDetailTest.clickPositive();
		MagazineShelfManager shelf = new MagazineShelfManager(detail);
		// The download finishes in the background, so the test polls the shelf until a row
		// appears.
		waitFor(() -> !shelf.loadMagazineList().isEmpty());
		List mags = shelf.loadMagazineList();
		assertEquals(1, mags.size());
		Magazine mag = (Magazine) mags.get(0);
		assertEquals("5103", mag.getId());
		// A non-empty file at the stored path shows the issue was actually written, not only
		// recorded.
		assertTrue(new File(mag.getFilePath()).length() > 0);
		// The request log confirms the file was fetched from the path built from issue id 5103.
		assertTrue(server.requests().toString().contains("/files/xeb/5103.xeb"));
		// the notification bar shows the issue's download
		NotificationManager bar = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(titles(detail, bar).contains("生活周刊第3期"));
	}

	@Test
	public void readerFromAnIssueListSendsALockedEntryToTheOrderPage() {
		// the intent the subject's issue list builds
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineReadActivity.class);
		// buildHttpParams adds the request parameters to the URL, as the subject's issue list does
		// before it starts the reader.
		intent.putExtra("onlineurl", new NetConnection(RuntimeEnvironment.getApplication())
				.buildHttpParams(server.baseUrl() + "/ossnaif/naif/online.do?iid=5301&x_type=online"));
		OnlineReadActivity a = Robolectric.buildActivity(OnlineReadActivity.class, intent).setup().get();
		GridView catalogue = (GridView) a.findViewById(R.id.gv_online_read_category);
		// The adapter is set only after the catalogue loads, so the null check must come before
		// the count.
		waitFor(() -> catalogue.getAdapter() != null && catalogue.getAdapter().getCount() == 2);
		assertEquals("财经观察三月刊", ((TextView) a.findViewById(R.id.tv_online_read_cover_title)).getText().toString());
		ViewFlipper pages = (ViewFlipper) a.findViewById(R.id.vp_magread_content);
		// page 1 is open, page 2 waits for a subscription: the order page and its prices load
		catalogue.performItemClick(catalogue.getAdapter().getView(0, null, catalogue), 0, 0);
		assertEquals(0, ((ViewFlipper) a.findViewById(R.id.vp_magreader)).getDisplayedChild());
		assertEquals(0, pages.getDisplayedChild());
		catalogue.performItemClick(catalogue.getAdapter().getView(1, null, catalogue), 1, 1);
		// Child 2 of the content flipper is the order page, shown instead of the locked page's
		// content.
		assertEquals(2, pages.getDisplayedChild());
		// The order page loads its prices from order.do for magazine 1003, so the test waits for
		// that request.
		waitFor(() -> server.requests().toString().contains("/naif/order.do?pid=1003"));
	}

	static List<String> titles(Context context, NotificationManager bar) {
		List<String> titles = new ArrayList<String>();
		for (Notification n : shadowOf(bar).getAllNotifications()) {
			// apply inflates each notification's RemoteViews with no parent, so the progress title
			// can be read as an ordinary TextView.
			titles.add(((TextView) n.contentView.apply(context, null).findViewById(R.id.progressLayoutTitle)).getText().toString());
		}
		return titles;
	}
}
