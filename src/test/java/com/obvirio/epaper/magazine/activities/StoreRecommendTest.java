/*
 * Opens three store screens in turn, using the HostShadows listed in @Config to host activities
 * that expect a parent group. The app wall is started with BookstoreTest.start, and clicking its
 * second entry fires an ACTION_VIEW intent for an apk path. The notice page's WebViewClient is
 * called directly with x_type links: "vp" opens the magazine detail screen and "music" only shows
 * a toast. The recommend page runs inside an ActivityGroup's LocalActivityManager, and its grid
 * task is built and executed by hand.
 */
package com.obvirio.epaper.magazine.activities;

import static com.obvirio.epaper.magazine.activities.BookstoreTest.count;
import static com.obvirio.epaper.magazine.activities.BookstoreTest.magId;
import static com.obvirio.epaper.magazine.activities.BookstoreTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.obvirio.epaper.magazine.HostShadows;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The app wall, the notice page with its x_type links, and the recommend grid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class, HostShadows.NestedGroup.class })
public class StoreRecommendTest extends ServerTestBase {

	@Test
	public void appWallNoticeAndRecommendGrid() {
		// as the settings list opens the app wall
		AppRecommendActivity apps = start(AppRecommendActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppRecommendActivity.class));
		// The wall loads asynchronously; count from BookstoreTest gives the number of entries.
		GridView wall = apps.findViewById(R.id.app_gridview);
		waitFor(() -> count(wall) == 2);
		// The click passes no view and uses position 1 with id 1, so the second app's download
		// link is opened.
		wall.performItemClick(null, 1, 1);
		Intent browser = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().contains("/files/apk/2"));

		// as a recommend banner opens a notice page
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class);
		intent.putExtra("url", server.baseUrl() + "/ossnaif/naif/notice.do?sid=1");
		NoticeActivity notice = start(NoticeActivity.class, intent);
		WebView web = notice.findViewById(R.id.notice_webview);
		// The notice page appends a ver parameter to the URL it was given before loading it.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("notice.do?sid=1&ver="));
		// The test calls shouldOverrideUrlLoading directly, as the WebView would when a link is
		// tapped, because no page actually loads here.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/ossnaif/naif/p.do?pid=1001&x_type=vp");
		Intent info = shadowOf(notice).getNextStartedActivity();
		assertEquals(MagazineListInfoActivity.class.getName(), info.getComponent().getClassName());
		// The detail screen receives the clicked link unchanged as its "url" extra.
		assertTrue(info.getStringExtra("url").endsWith("p.do?pid=1001&x_type=vp"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://music.example/song?x_type=music");
		assertEquals("请在杂志中试听", ShadowToast.getTextOfLatestToast());

		// the recommend page is a tab page like the subject page; one grid page of a magazine list
		ActivityGroup host = Robolectric.buildActivity(ActivityGroup.class).setup().get();
		// startActivity returns the child's Window, and its getContext gives the hosted activity.
		MagazineRecommendActivity recommend = (MagazineRecommendActivity) host.getLocalActivityManager().startActivity("recommend",
				new Intent(host, MagazineRecommendActivity.class)).getContext();
		String list = server.baseUrl() + "/ossnaif/naif/subjectmags.do?id=1";
		// The task is given the list URL and page 0, and is executed with page size 30 and page
		// number 1 appended.
		new MagazineRecommendActivity$LoadGridRecommendTask(recommend, recommend, list, 0).execute(list + "&pageSize=30&pageNum=1");
		GridView grid = recommend.findViewById(R.id.tv_recommend_pubs);
		waitFor(() -> count(grid) == 3);
		grid.performItemClick(null, 0, 0);
		// magId from BookstoreTest reads the id of the magazine that the click started.
		assertEquals("1001", magId((Activity) recommend));
	}
}
