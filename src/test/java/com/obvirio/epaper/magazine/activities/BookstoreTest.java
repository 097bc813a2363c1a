/*
 * Drives the bookstore tab and the screens it opens under Robolectric against the test server.
 * Tests start activities with start and next, which checks the class of the started intent, and
 * reach embedded pages through the tab's LocalActivityManager. Lists fill asynchronously, so
 * checks wait on adapter counts, which read 0 until an adapter is set. tap sends real touch events
 * where an item click alone is not enough, subscribe works a magazine's confirm dialog, and
 * categoryRequests counts category requests in the server log.
 */
package com.obvirio.epaper.magazine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.ServerTestBase;
import com.obvirio.epaper.magazine.HostShadows;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.widget.NavItemView;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshListView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The bookstore tab of the old tab host, its categories and the search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class, HostShadows.NestedGroup.class })
public class BookstoreTest extends ServerTestBase {

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup takes the activity through create, start and resume, so its views exist when it is
		// returned.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static <T extends Activity> T next(Activity from, Class<T> c) {
		// Fails unless from last started class c, then starts c with that same intent so its
		// extras carry over.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return start(c, intent);
	}

	static int count(AdapterView<?> v) {
		// Zero while no adapter is set, so a wait can poll a list before it is bound.
		return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
	}

	static String magId(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(MagazineListInfoActivity.class.getName(), intent.getComponent().getClassName());
		// The detail screen must receive the tapped magazine as a Magazine under "mag"; its id is
		// returned.
		return ((Magazine) intent.getSerializableExtra("mag")).getId();
	}

	static MagazineTabActivity openTab() {
		// as MainActivity.updateView embeds it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MagazineTabActivity tab = start(MagazineTabActivity.class, intent);
		// The tab counts as ready once its channel bar has an adapter.
		waitFor(() -> tab.mHomeNavbar.getAdapter() != null);
		return tab;
	}

	static Activity page(MagazineTabActivity tab, Class<?> c) {
		// Embedded pages are registered under their class's simple name.
		return tab.getLocalActivityManager().getActivity(c.getSimpleName());
	}

	@Test
	public void tabShowsChannelsSubjectsCategoriesAndOrders() {
		MagazineTabActivity tab = openTab();
		assertEquals("云书城", ((TextView) tab.findViewById(R.id.tv_title)).getText().toString());
		NavItemView[] channels = tab.mHomeNavbar.getNavItemViews();
		// The channel bar must hold three channels.
		assertEquals(3, channels.length);
		// the channel flagged selected (推荐, block 20) is shown first: banner and subject grid
		GridView subjects = page(tab, MagazineSubjectActivity.class).findViewById(R.id.my_fav_grid_view);
		waitFor(() -> count(subjects) == 3);

		// Calls the tab's move listener as a move ending on the second channel would, which
		// switches the shown page.
		tab.mMoveListener.moveEnd(channels[1]);
		Activity categories = page(tab, MagazineCategoryActivity.class);
		ViewGroup container = tab.findViewById(R.id.layout_magazine_tab_container);
		// The shown page is the one whose decor view is the container's first child.
		assertEquals(categories.getWindow().getDecorView(), container.getChildAt(0));
		ListView list = ((PullToRefreshListView) categories.findViewById(R.id.category_listview)).getRefreshableView();
		waitFor(() -> count(list) == 3); // one header row and the two categories

		tab.mMoveListener.moveEnd(channels[2]);
		assertEquals(page(tab, MagazineOrderedActivity.class).getWindow().getDecorView(), container.getChildAt(0));
	}

	@Test
	public void categoryOpensItsMagazinesAndSearches() {
		MagazineTabActivity tab = openTab();
		tab.mMoveListener.moveEnd(tab.mHomeNavbar.getNavItemViews()[1]);
		Activity categories = page(tab, MagazineCategoryActivity.class);
		ListView list = ((PullToRefreshListView) categories.findViewById(R.id.category_listview)).getRefreshableView();
		waitFor(() -> count(list) == 3);
		// Row 1 is built from the adapter directly, since row 0 is the header.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("生活", ((TextView) row.findViewById(R.id.category_title)).getText().toString());
		list.performItemClick(row, 1, 1);

		MagazineCategoryItemActivity items = next(categories, MagazineCategoryItemActivity.class);
		assertEquals("生活", ((TextView) items.findViewById(R.id.title)).getText().toString());
		GridView grid = items.findViewById(R.id.subpapercategory_grid);
		waitFor(() -> count(grid) == 2);
		// Clicks position 0 without a view; the grid's listener works from the position.
		grid.performItemClick(null, 0, 0);
		assertEquals("1001", magId(items));

		// search from the category page; the keyword goes encoded twice
		EditText search = items.findViewById(R.id.main_search_edit);
		search.setText("财经");
		// onEditorAction runs the field's action listener as the keyboard's action key would.
		search.onEditorAction(0);
		SearchResultActivity result = next(items, SearchResultActivity.class);
		assertEquals("\"财经\"的搜索结果", ((TextView) result.findViewById(R.id.headerselect_middle_name_text)).getText().toString());
		GridView found = result.findViewById(R.id.search_grid_view);
		waitFor(() -> count(found) == 1);
		// With a match, the recommendation layout stays hidden.
		assertEquals(View.GONE, result.findViewById(R.id.search_recommend_layout).getVisibility());
		// the refresh button shows the new answer
		Object shown = found.getAdapter().getItem(0);
		result.findViewById(R.id.headerselect_right1_button).performClick();
		// Waits until item 0 is a different object, meaning the adapter holds data from the new
		// response.
		waitFor(() -> found.getAdapter().getItem(0) != shown);
		found.performItemClick(null, 0, 0);
		assertEquals("1003", magId(result));
	}

	@Test
	public void categoriesFromTheCacheAnswerATap() {
		// on a later visit the categories come from the saved page, stop refreshing and open on a tap
		MagazineTabActivity first = openTab();
		first.mMoveListener.moveEnd(first.mHomeNavbar.getNavItemViews()[1]);
		ListView firstList = ((PullToRefreshListView) page(first, MagazineCategoryActivity.class).findViewById(R.id.category_listview)).getRefreshableView();
		waitFor(() -> count(firstList) == 3);

		MagazineTabActivity tab = openTab();
		tab.mMoveListener.moveEnd(tab.mHomeNavbar.getNavItemViews()[1]);
		Activity categories = page(tab, MagazineCategoryActivity.class);
		PullToRefreshListView refresh = categories.findViewById(R.id.category_listview);
		// The count is already 3 with no wait, so the rows came from the saved page.
		assertEquals(3, count(refresh.getRefreshableView()));
		assertFalse("still refreshing", refresh.isRefreshing());
		shadowOf(Looper.getMainLooper()).idle();
		// A touch through the pull-to-refresh wrapper, not performItemClick, checks that taps
		// reach the list; child 1 is the first category below the header.
		tap(refresh, refresh.getRefreshableView().getChildAt(1)); // 生活, below the empty header row
		MagazineCategoryItemActivity items = next(categories, MagazineCategoryItemActivity.class);
		assertEquals("生活", ((TextView) items.findViewById(R.id.title)).getText().toString());

		// a pull asks the server again instead of showing the saved page
		int asked = categoryRequests();
		NewsTestBase.pull(refresh, true);
		waitFor(() -> categoryRequests() > asked && !refresh.isRefreshing());
	}

	private static int categoryRequests() {
		int n = 0;
		for (String request : server.requests()) {
			// Every logged request for the category path counts, repeats included.
			n += request.contains("/naif/category.do") ? 1 : 0;
		}
		return n;
	}

	/** A finger down and up on the middle of view, sent through parent as the screen sends it. */
	static void tap(View parent, View view) {
		int[] p = new int[2], v = new int[2];
		parent.getLocationInWindow(p);
		view.getLocationInWindow(v);
		// The centre of view in parent's coordinates: with the parent at y 100 and a 100-high view
		// at y 300 in the window, y is 300 − 100 + 50 = 250.
		float x = v[0] - p[0] + view.getWidth() / 2f, y = v[1] - p[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up follows down by 50 ms at the same point, so it reads as a tap rather than a move.
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A second of looper time lets delayed click handling run before the caller checks what
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void searchWithoutMatchShowsRecommendations() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		intent.putExtra("url", "http://search.example:881/ossnaif/naif/search.do?search=%25E5%25A4%25A9%25E6%2596%2587&cid=1");
		intent.putExtra("search", "天文学与宇宙星空");
		SearchResultActivity result = start(SearchResultActivity.class, intent);
		// The 8-character keyword is cut to its first 6 characters plus "..." in the header.
		assertEquals("\"天文学与宇宙...\"的搜索结果", ((TextView) result.findViewById(R.id.headerselect_middle_name_text)).getText().toString());
		GridView recommend = result.findViewById(R.id.search_recommend_grid_view);
		waitFor(() -> count(recommend) == 3);
		assertEquals(View.VISIBLE, result.findViewById(R.id.search_recommend_layout).getVisibility());
		// Without a match, the recommendation grid shows three magazines and the result grid is
		// hidden.
		assertEquals(View.GONE, result.findViewById(R.id.search_grid_view).getVisibility());
	}

	static String subscribe(ListView rows, int row, int index) {
		// the subscribe button under a magazine of a category row
		GridView mags = rows.getAdapter().getView(row, null, rows).findViewById(R.id.gridview);
		// Builds the category row, then the magazine at index inside that row's grid, and clicks
		// its subscribe button.
		mags.getAdapter().getView(index, null, mags).findViewById(R.id.add_button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String notes = ((TextView) dialog.findViewById(R.id.textshow)).getText().toString();
		// Toasts are reset so the wait below sees only the toast this subscription produces.
		ShadowToast.reset();
		// The negative button is the one that confirms the subscription.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return notes;
	}

	@Test
	public void buyMagazinesSubscribesFreeOnesAndRefusesUnpaid() {
		new MagPrefs(RuntimeEnvironment.getApplication()).setUID("100000000077"); // given at the app's start
		// as the order list's "buy magazines" button starts it
		MagazineCategoryShowActivity show = start(MagazineCategoryShowActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MagazineCategoryShowActivity.class));
		ListView rows = show.findViewById(R.id.magazinelayoutlist);
		// Waits until the magazine list holds two entries before reading rows.
		waitFor(() -> show.mMagazineInfoList != null && show.mMagazineInfoList.size() == 2);
		assertEquals(2, count(rows));

		assertEquals("订阅《生活周刊》，价格0.00元", subscribe(rows, 0, 0));
		assertEquals("订购成功", ShadowToast.getTextOfLatestToast());
		// The server records the subscribed id 1001 under the did: key for this user id.
		assertEquals(Collections.singleton("1001"), server.subscriptions("did:100000000077"));
		// a priced magazine: the billing path answers unpaid
		subscribe(rows, 1, 0);
		assertEquals("订购失败", ShadowToast.getTextOfLatestToast());
		// The server's set is unchanged after the refused magazine.
		assertEquals(Collections.singleton("1001"), server.subscriptions("did:100000000077"));
	}
}
