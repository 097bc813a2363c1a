/*
 * Opens the bookstore tab with BookstoreTest.openTab and takes its subject page with page, using
 * the HostShadows in @Config for nested hosting. The subject grid and the banner must both hold 3
 * entries before any clicks. A banner slide opens the article reader on a notice URL. Grid item 0
 * is a subject of magazines whose grid leads to magazine 1003. Grid item 1 is a subject of issues
 * whose rows start OnlineReadActivity. next from BookstoreTest returns the child activity started
 * from the subjects page.
 */
package com.obvirio.epaper.magazine.activities;

import static com.obvirio.epaper.magazine.activities.BookstoreTest.count;
import static com.obvirio.epaper.magazine.activities.BookstoreTest.magId;
import static com.obvirio.epaper.magazine.activities.BookstoreTest.next;
import static com.obvirio.epaper.magazine.activities.BookstoreTest.openTab;
import static com.obvirio.epaper.magazine.activities.BookstoreTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.AppRunner;
import com.obvirio.epaper.magazine.ServerTestBase;
import com.obvirio.epaper.magazine.HostShadows;
import com.obvirio.epaper.widget.viewflow.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The subject page of the bookstore tab, a subject's magazines and a subject's issues. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class, HostShadows.NestedGroup.class })
public class StoreSubjectTest extends ServerTestBase {

	@Test
	public void subjectsOpenTheirMagazinesAndIssues() {
		MagazineTabActivity tab = openTab();
		MagazineSubjectActivity subjects = (MagazineSubjectActivity) page(tab, MagazineSubjectActivity.class);
		GridView grid = subjects.findViewById(R.id.my_fav_grid_view);
		ViewFlow banner = subjects.findViewById(R.id.viewflow);
		// The grid and the banner load separately, so one condition waits for both.
		waitFor(() -> count(grid) == 3 && count(banner) == 3);
		// a banner slide opens the article reader, without comments or sharing
		banner.getSelectedView().findViewById(R.id.viewflow_image).performClick();
		Intent reader = shadowOf((Activity) subjects).getNextStartedActivity();
		assertEquals(OnlineNewsReaderActivity.class.getName(), reader.getComponent().getClassName());
		// The slide's URL points at the notice page, handed to the reader as the OnlineNewsInfo
		// url.
		assertTrue(((OnlineNewsInfo) reader.getSerializableExtra("online_news_info")).getUrl().contains("notice.do?sid=1"));

		// 新年特刊: a subject of magazines
		grid.performItemClick(null, 0, 0);
		MagazineSubjectItemActivity item = next(subjects, MagazineSubjectItemActivity.class);
		GridView mags = item.findViewById(R.id.grid);
		// A non-empty head text shows the subject's header loaded along with its three magazines.
		waitFor(() -> count(mags) == 3 && ((TextView) item.findViewById(R.id.head_text)).length() > 0);
		mags.performItemClick(null, 1, 1);
		// Item 1 of this subject's grid is magazine 1003, read through magId.
		assertEquals("1003", magId(item));

		// 本周上新: a subject of issues; a row's read button opens the online reader
		Application app = RuntimeEnvironment.getApplication();
		// The download service is hosted before the issue list opens, as OnlineReaderTest does for
		// the detail screen's issue rows.
		AppRunner.hostDownloadService(app);
		grid.performItemClick(null, 1, 1);
		MagazineSubjectSingleItemActivity single = next(subjects, MagazineSubjectSingleItemActivity.class);
		ListView issues = single.findViewById(R.id.mag_subject_single_list_view);
		waitFor(() -> count(issues) == 3);
		// The row is built fresh with getView, so its read button can be clicked without layout.
		issues.getAdapter().getView(0, null, issues).findViewById(R.id.btn_online_read).performClick();
		Intent online = shadowOf(single).getNextStartedActivity();
		assertEquals(OnlineReadActivity.class.getName(), online.getComponent().getClassName());
		// The reader's URL carries the id of the first issue, 5103.
		assertTrue(online.getStringExtra("onlineurl").contains("online.do?iid=5103"));
	}
}
