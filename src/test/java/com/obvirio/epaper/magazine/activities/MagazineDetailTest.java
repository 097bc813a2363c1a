/*
 * Robolectric tests for the magazine detail screens, both the list and the grid variant, and for
 * the payment, privilege and special-offer pages. The data comes from the server that
 * ServerTestBase provides. Each test builds an activity from an intent whose url points at the
 * server's p.do page, waits for the asynchronous loads, clicks views, and checks the shown texts,
 * the activities started, toasts, and the requests or subscriptions the server recorded. The tests
 * share two pieces of state. One is the stored UID. The other is the static AccountManager online
 * flag, which setUp clears and signOut clears again, because several tests switch it on. The
 * helpers open, clickPositive and nextStarted are used by the other tests as well.
 */
package com.obvirio.epaper.magazine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.AppRunner;
import com.obvirio.epaper.magazine.ServerTestBase;
import com.obvirio.epaper.magazine.adapter.MagazineGridAdapter;
import com.obvirio.epaper.magazine.download.task.ITaskStatus;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The magazine detail screen, opened with the intent the order lists build (mode + url). */
@RunWith(RobolectricTestRunner.class)
public class MagazineDetailTest extends ServerTestBase {
	/**
	 * The same value is stored as the device UID and is also used to build the server's
	 * subscription key "did:" + UID, so the subscription checks depend on it matching.
	 */
	static final String UID = "200600000001";

	/** The UID the app start stores, a memory card, nobody signed in. */
	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// External storage is reported as mounted, standing for the memory card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new MagPrefs(app).setUID(UID);
		// The online flag is set through a static call, so it carries over from one test to the
		// next; every test therefore starts signed out.
		AccountManager.setOnline(false);
		// showsTheIssuesAndQueuesADownload waits for the download service to request the issue
		// file, so the service has to be hosted before any activity is built.
		AppRunner.hostDownloadService(app);
	}

	/**
	 * Runs after each test because some tests set the flag to true and would otherwise leak a
	 * signed-in state.
	 */
	@After
	public void signOut() {
		AccountManager.setOnline(false);
	}

	/**
	 * Builds the list screen through setup() and returns it only when the list holds issue rows
	 * alone. A row whose url lacks "/files/xeb/", such as a recommended magazine from p.do, keeps
	 * the wait going until cl.do has replaced the rows.
	 */
	static MagazineListInfoActivity open(String pid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineListInfoActivity.class);
		intent.putExtra("mode", "mode");
		intent.putExtra("url", server.baseUrl() + "/ossnaif/naif/p.do?pid=" + pid + "&x_type=vp");
		final MagazineListInfoActivity a = Robolectric.buildActivity(MagazineListInfoActivity.class, intent).setup().get();
		// The list is captured as a final local so the waitFor lambda can read it on each poll.
		final ListView list = (ListView) a.findViewById(R.id.mag_content_list);
		// the detail page (p.do) shows its issues with the recommended magazines first; the
		// content list (cl.do) then replaces them with the issues alone
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && onlyIssues(list.getAdapter()));
		return a;
	}

	/**
	 * Returns true for an empty adapter, because the loop never runs. This is why the wait in open
	 * also requires a count above zero.
	 */
	private static boolean onlyIssues(Adapter rows) {
		for (int i = 0; i < rows.getCount(); i++) {
			// Every row is cast to Magazine, so a row of any other type would throw a
			// ClassCastException instead of returning false.
			if (!((Magazine) rows.getItem(i)).getUrl().contains("/files/xeb/")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Assumes the latest dialog is an AlertDialog. Idling the main looper afterwards runs the work
	 * the button click posted.
	 */
	static void clickPositive() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheIssuesAndQueuesADownload() {
		MagazineListInfoActivity a = open("1001");
		assertEquals("生活周刊", ((TextView) a.findViewById(R.id.tv_maglist_title)).getText().toString());
		assertEquals("介绍家居、美食和出行的生活杂志。", ((TextView) a.findViewById(R.id.tv_magintro_desc)).getText().toString());
		assertEquals("更新：每周一期", ((TextView) a.findViewById(R.id.tv_magupdate_desc)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.mag_content_list);
		// Magazine 1001 is expected to have exactly three issue rows once the recommended rows are
		// gone.
		assertEquals(3, list.getAdapter().getCount());

		// the newest issue, read online
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.btn_online_read).performClick();
		// nextStarted removes the intent from the application's started-activity queue, so each
		// call returns the next one in order.
		Intent read = nextStarted();
		assertEquals(MagezineMenuActivity.class.getName(), read.getComponent().getClassName());
		assertTrue(read.getStringExtra("onlineurl").contains("online.do?iid=5103"));
		// and downloaded: a new user has not subscribed, so the note asks first
		row.findViewById(R.id.btn_download).performClick();
		// Confirms the note about not being subscribed; only after that is the download queued.
		clickPositive();
		// the download service fetches that issue's file
		waitFor(() -> server.requests().toString().contains("/files/xeb/5103.xeb"));
	}

	@Test
	@Config(qualifiers = "h2000dp") // a screen tall enough for every row
	public void openAllShowsEveryIssue() {
		// 旅行家 has five issues: three rows and "open all" first; the button then lists all five
		MagazineListInfoActivity a = open("1002");
		ListView list = (ListView) a.findViewById(R.id.mag_content_list);
		// ListView children exist only after layout, so the looper is idled before the children
		// are counted. The tall screen qualifier lets every row be laid out at once.
		shadowOf(Looper.getMainLooper()).idle();
		// Four children means the three issue rows plus the open-all row.
		assertEquals(4, list.getChildCount());
		list.getChildAt(3).findViewById(R.id.open_all_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the click there are five rows, one for each issue of magazine 1002, and no button
		// row.
		assertEquals(5, list.getChildCount());
		// the button's row now holds the fourth issue, which reads online
		View read = list.getChildAt(3).findViewById(R.id.btn_online_read);
		// Fails with this message when the view at index 3 is still the button row and has no read
		// button.
		assertNotNull("the fourth row is still the open-all row", read);
		read.performClick();
		assertTrue(nextStarted().getStringExtra("onlineurl").contains("online.do?iid=5198"));
	}

	/**
	 * Uses magazine 1003, the priced one. The billing answer is a failure toast, and no
	 * subscription may be stored.
	 */
	@Test
	public void subscribingAPaidMagazineShowsTheBillingAnswer() {
		MagazineListInfoActivity a = open("1003");
		assertEquals("价格：5.0元/月", ((TextView) a.findViewById(R.id.tv_magprice_desc)).getText().toString());

		// the page's subscribe button (1002) sits on the cover
		a.findViewById(R.id.img_book_icon).performClick();
		clickPositive();
		waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		// The pay request must reach the server with the magazine id even though the billing then
		// fails.
		assertTrue(server.requests().toString().contains("/orderif/orderif/pay.do?vpid=1003"));
		assertTrue(server.subscriptions("did:" + UID).isEmpty());
	}

	@Test
	public void gridScreenOpensPaymentAndPrivilege() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineGridInfoActivity.class);
		intent.putExtra("url", server.baseUrl() + "/ossnaif/naif/p.do?pid=1003&x_type=vp");
		MagazineGridInfoActivity a = Robolectric.buildActivity(MagazineGridInfoActivity.class, intent).setup().get();
		View subscribe = a.findViewById(R.id.mag_subscribe);
		// Waits for two things: the subscribe button to be shown, and the header to hold the
		// magazine title from p.do.
		waitFor(() -> subscribe.isShown() && ((TextView) a.findViewById(R.id.head_text)).getText().toString().equals("财经观察"));
		assertEquals("订阅", ((TextView) subscribe).getText().toString());
		// subscribing needs a signed-in user
		subscribe.performClick();
		// When signed out, the first click opens the account screen instead of the payment page.
		assertEquals(AccountManagementActivity.class.getName(), nextStarted().getComponent().getClassName());
		AccountManager.setOnline(true);
		subscribe.performClick();
		Intent pay = nextStarted();
		// A delta of 0 requires the base price to be exactly 5.0, matching the monthly price the
		// list screen shows for 1003.
		assertEquals(5.0f, ((MagPaymentParam) pay.getSerializableExtra("payment_params")).getBasePrice(), 0f);
		// Robolectric only records started activities, so the payment screen is built here from
		// the captured intent.
		MagPaymentActivity payment = Robolectric.buildActivity(MagPaymentActivity.class, pay).setup().get();
		payment.findViewById(R.id.mag_payment_pay).performClick();
		waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));

		a.findViewById(R.id.mag_privilege).performClick();
		MagPrivilegeActivity privilege = Robolectric.buildActivity(MagPrivilegeActivity.class, nextStarted()).setup().get();
		assertEquals("特权", ((TextView) privilege.findViewById(R.id.mag_privilege_info)).getText().toString());
		privilege.findViewById(R.id.mag_privilege_open).performClick();
		waitFor(() -> "开通特权失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void gridCellOfAPausedDownloadShowsItsProgress() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineGridInfoActivity.class);
		intent.putExtra("url", server.baseUrl() + "/ossnaif/naif/p.do?pid=1001&x_type=vp");
		MagazineGridInfoActivity a = Robolectric.buildActivity(MagazineGridInfoActivity.class, intent).setup().get();
		// The grid adapter is filled asynchronously, so the test waits for at least one cell
		// before reading item 0.
		waitFor(() -> a.mMagContentGrid.getAdapter() != null && a.mMagContentGrid.getAdapter().getCount() > 0);
		MagazineGridAdapter grid = (MagazineGridAdapter) a.mMagContentGrid.getAdapter();
		// A task with the same id as the first magazine and STATUS_STOP stands for a paused
		// download of that issue.
		MagazineXebTask paused = new MagazineXebTask();
		paused.setId(((Magazine) grid.getItem(0)).getId());
		paused.setStatus(ITaskStatus.STATUS_STOP);
		grid.updateTaskList(Collections.singletonList(paused));
		// a new cell is bound before it is laid out
		View cell = grid.getView(0, null, a.mMagContentGrid);
		// The cell is measured at an exact width of 200 and an unspecified height, then laid out.
		// Without this, getWidth and getHeight stay 0 and the size check would fail even if the
		// bar were visible.
		cell.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		cell.layout(0, 0, 200, cell.getMeasuredHeight());
		View progress = cell.findViewById(R.id.progressbar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertTrue("the progress bar has no size", progress.getWidth() > 0 && progress.getHeight() > 0);
	}

	@Test
	public void gridScreenUnsubscribesOnConfirm() throws Exception {
		// Subscribes the device to 1001 by calling sub.do directly, so the grid screen loads with
		// the unsubscribe button showing. The stream is closed to end the request.
		new java.net.URL(server.baseUrl() + "/orderif/orderif/sub.do?vpid=1001&did=" + UID).openStream().close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineGridInfoActivity.class);
		intent.putExtra("url", server.baseUrl() + "/ossnaif/naif/p.do?pid=1001&x_type=vp");
		MagazineGridInfoActivity a = Robolectric.buildActivity(MagazineGridInfoActivity.class, intent).setup().get();
		View unsubscribe = a.findViewById(R.id.mag_unsubscribe);
		waitFor(() -> unsubscribe.isShown());
		// Signs in only after the button appears, so the screen loads in the signed-out state.
		AccountManager.setOnline(true);
		unsubscribe.performClick();
		clickPositive();
		waitFor(() -> "退订成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's subscription list for this device must be empty after the confirmed
		// unsubscribe.
		assertTrue(server.subscriptions("did:" + UID).isEmpty());
	}

	@Test
	public void specialOfferShowsThePriceAndTheBillingAnswer() {
		// Built without an intent; the screen loads its offer by itself.
		NewspaperTeHuiActivity a = Robolectric.buildActivity(NewspaperTeHuiActivity.class).setup().get();
		View order = a.findViewById(R.id.tehui_order);
		// The order button stays disabled until the offer has loaded, so the price is checked only
		// after it is enabled.
		waitFor(() -> order.isEnabled());
		assertEquals("特级会员价10元", ((TextView) a.findViewById(R.id.tehui_price)).getText().toString());
		order.performClick();
		waitFor(() -> "开通特级会员失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
