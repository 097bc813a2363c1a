/*
 * Drives the main screen's order tab against the test server. With the first-launch flag cleared,
 * launch leads straight to NewMainActivity, whose news tab comes first; the settings menu's
 * magazine button then swaps in the order tab, which lists recommendations. Two subscriptions are
 * then placed through MagazineApi, the tab reloads into the subscription list, and each row's
 * button is pressed and confirmed, with the result judged by the toast it leaves. subscribe and
 * pressRowButton are public and static so that other tests can reuse them.
 */
package com.obvirio.epaper.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.activities.MagazineListInfoActivity;
import com.obvirio.epaper.magazine.activities.MagazineOrderedActivity;
import com.obvirio.epaper.magazine.activities.NewMainActivity;
import com.obvirio.epaper.magazine.activities.OnlineNewsTabActivity;
import com.obvirio.epaper.magazine.activities.SettingFullscreenActivity;
import com.obvirio.epaper.magazine.adapter.OnOrderListAdapter;
import com.obvirio.epaper.magazine.api.MagazineApi;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's order tab, for a new user and then a subscriber. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class, HostShadows.NestedGroup.class })
public class MagazineOrderTabTest extends ServerTestBase {

	@After
	public void awaitReports() throws Exception {
		// Runs after every test, so anything AppRunner is still waiting on finishes before the
		// next test starts.
		AppRunner.awaitReports();
	}

	/** Subscribes this device the way the guide page does; a paid magazine needs a paid user. */
	public static void subscribe(final String uid, final String vpid) {
		// The paid flag is raised only around the order call and lowered once the server records
		// it, so later steps see an unpaid user again; that is why the monthly order below fails.
		server.setPaid(uid, true);
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(vpid);
		// The listener does nothing: completion is detected by polling the server's subscription
		// list, not through onFinish.
		new MagazineApi().orderMagazine(RuntimeEnvironment.getApplication(), null, ids, 0, null, new RequestListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(AsyncResult res) {
			}
		});
		// The server keys a device's subscriptions as "did:" followed by the uid.
		waitFor(() -> server.subscriptions("did:" + uid).contains(vpid));
		server.setPaid(uid, false);
	}

	/** Presses a row's button and confirms; the confirm label sits on the negative button. */
	public static void pressRowButton(ListView list, OnOrderListAdapter adapter, int row, String label, String toast) {
		// Passing a null convertView makes the adapter build a fresh row, so the button shows the
		// adapter's current state.
		Button b = (Button) adapter.getView(row, null, list).findViewById(R.id.osub_id);
		assertEquals(label, b.getText().toString());
		b.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work the confirmation posted before the test starts
		// polling for the toast.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void orderTabRecommendsThenOrders() {
		// With the first launch already marked, AppRunner.next on the launch yields
		// NewMainActivity rather than the guide, as the cast expects.
		new MagPrefs(RuntimeEnvironment.getApplication()).setAppFirstLaunch(false);
		AccountManager.setOnline(false);
		final NewMainActivity main = (NewMainActivity) AppRunner.next(AppRunner.launch());
		AppRunner.run(() -> main.getCurrentActivity() instanceof OnlineNewsTabActivity);
		// The magazine tab button lives on the full-screen settings menu; clicking it changes the
		// main screen's current child.
		Activity menu = AppRunner.start(new Intent(main, SettingFullscreenActivity.class));
		menu.findViewById(R.id.tab_magazine).performClick();
		MagazineOrderedActivity tab = (MagazineOrderedActivity) main.getCurrentActivity();

		ListView list = ((PullToRefreshListView) tab.findViewById(R.id.lv_home_list)).getRefreshableView();
		TextView title = (TextView) tab.findViewById(R.id.tv_title_hint);
		// a new user has no subscription: recommendations are shown instead
		AppRunner.run(() -> "杂志推荐".equals(title.getText().toString()) && list.getAdapter().getCount() == 4);
		// The wrapped adapter is unwrapped once and kept: the list's own count includes the pull
		// header row, while the wrapped adapter's count does not.
		OnOrderListAdapter adapter = (OnOrderListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// a recommended magazine opens its detail screen (row 0 of the list is the pull header)
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MagazineListInfoActivity.class.getName(), next.getComponent().getClassName());
		// The first recommendation must be magazine 1001, the same id that is subscribed below.
		assertTrue(next.getStringExtra("url").contains("p.do?pid=1001"));

		String uid = new MagPrefs(main).getUID();
		subscribe(uid, "1001");
		subscribe(uid, "1003");
		// UpdateData reloads the tab; once the server reports subscriptions, the title switches.
		tab.UpdateData();
		// A count of 2 on the wrapped adapter means exactly the two subscriptions, with no header
		// row.
		AppRunner.run(() -> "我的订阅".equals(title.getText().toString()) && adapter.getCount() == 2);
		// the paid one's monthly order: the order server answers unpaid; the free one subscribes
		pressRowButton(list, adapter, 1, "包月", "包月订购失败");
		pressRowButton(list, adapter, 0, "订阅", "订阅成功");
	}
}
