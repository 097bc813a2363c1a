/*
 * Drives the two magazine order lists that run outside the main order tab. Each test gets a device
 * UID with nobody signed in, waits for the unsubscribed view against the test server, subscribes
 * that UID on the server, reloads, and expects a single ordered row whose button is then pressed
 * through MagazineOrderTabTest.pressRowButton. NewMagazineOrderedActivity runs inside TabHost,
 * which reads the activity to embed from the static TabHost.tab field. That field must therefore
 * be set before the host is built.
 */
package com.obvirio.epaper.magazine.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.HostShadows;
import com.obvirio.epaper.magazine.MagazineOrderTabTest;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.ServerTestBase;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The other two order lists (the main screen's order tab is in MagazineOrderTabTest). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class })
public class MagazineOrderListTest extends ServerTestBase {

	/** Embeds a screen as a tab (nothing in the app starts NewMagazineOrderedActivity; it needs a host). */
	public static class TabHost extends ActivityGroup {
		/**
		 * Static so a test can choose the embedded activity before Robolectric constructs the
		 * host; onCreate reads it, and it stays set after the test ends.
		 */
		static Class<? extends Activity> tab;

		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			// The host's own intent is copied and retargeted at the tab class, so extras such as
			// "url" reach the embedded activity; registering it under "tab" is what lets a test
			// fetch it again with getActivity("tab").
			setContentView(getLocalActivityManager().startActivity("tab", new Intent(getIntent()).setClass(this, tab))
					.getDecorView());
		}
	}

	/** A device with this UID (the one the app start stores), nobody signed in. */
	static void user(String uid) {
		new MagPrefs(RuntimeEnvironment.getApplication()).setUID(uid);
		// Forcing offline keeps a signed-in state left by another test from changing which list
		// the screen builds.
		AccountManager.setOnline(false);
	}

	@Test
	public void settingOrderListRunsOnItsOwn() {
		// started with no parent, from the account settings list
		user("200600000021");
		SettingOrderedActivity a = Robolectric.buildActivity(SettingOrderedActivity.class).setup().get();
		TextView title = (TextView) a.findViewById(R.id.tv_order_magzine_title);
		// Loading is asynchronous, so the test polls until the recommendation heading and its
		// three entries appear.
		waitFor(() -> "杂志推荐".equals(title.getText().toString()) && a.mOnOrderListAdapter.getCount() == 3);

		MagazineOrderTabTest.subscribe("200600000021", "1003");
		// UpdateData asks the server again after the subscription, so the heading switches and
		// exactly one ordered row is expected.
		a.UpdateData();
		waitFor(() -> "我的订阅".equals(title.getText().toString()) && a.mOnOrderListAdapter.getCount() == 1);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Presses the button of row 0, expecting the given label on it and the given toast; here
		// the monthly order is expected to fail.
		MagazineOrderTabTest.pressRowButton(list, a.mOnOrderListAdapter, 0, "包月", "包月订购失败");
	}

	@Test
	public void newOrderListFallsBackToTheRecommendGrid() {
		user("200600000031");
		TabHost.tab = NewMagazineOrderedActivity.class;
		// TabHost copies this extra into the embedded activity's intent, so it becomes the order
		// list's request address.
		Intent intent = new Intent().putExtra("url", server.baseUrl() + "/ossnaif/naif/orders.do");
		TabHost host = Robolectric.buildActivity(TabHost.class, intent).setup().get();
		NewMagazineOrderedActivity a = (NewMagazineOrderedActivity) host.getLocalActivityManager().getActivity("tab");
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.recommend_page);
		// The grid must be shown as well as filled, because the recommend grid is the view used
		// when the UID has no orders.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3 && grid.isShown());
		// Position 2 with id 2 is the third grid entry, and the started activity's url must name
		// product 1003.
		grid.performItemClick(null, 2, 2);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(next.getStringExtra("url").contains("p.do?pid=1003"));

		MagazineOrderTabTest.subscribe("200600000031", "1001");
		// Reloads after the server-side subscription to 1001, so the ordered list replaces the
		// grid.
		a.loadMagazineOrderList();
		waitFor(() -> a.mOnOrderListAdapter.getCount() == 1);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.order_listview)).getRefreshableView();
		MagazineOrderTabTest.pressRowButton(list, a.mOnOrderListAdapter, 0, "订阅", "订购成功");
	}
}
