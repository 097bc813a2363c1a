/*
 * Exercises the older MainActivity tab host as the WeChat entry screen opens it. openFromWeChat
 * hosts the download service, hands the entry activity an empty media message, checks that the
 * started intent names MainActivity, builds MainActivity from that intent and lets the main looper
 * run for 200 ms. The tests then check tab switching and label colours, the exit dialog on back,
 * that a user id is fetched and DownloadService is started before the news tab appears, and that
 * with both networks down and no stored uid only an explaining dialog appears and confirming it
 * finishes the activity.
 */
package com.obvirio.epaper.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obvirio.epaper.magazine.activities.MagazineTabActivity;
import com.obvirio.epaper.magazine.activities.MainActivity;
import com.obvirio.epaper.magazine.activities.MineTabActivity;
import com.obvirio.epaper.magazine.activities.MoreTabActivity;
import com.obvirio.epaper.magazine.activities.OnlineNewsTabActivity;
import com.obvirio.epaper.magazine.service.DownloadService;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.magazine.mag.migu.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The old tab host MainActivity, as WeChat's entry screen opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class, HostShadows.NestedGroup.class })
public class MainActivityTest extends ServerTestBase {

	// The application context, used for prefs, system services and hosting the download service.
	private final Context ctx = RuntimeEnvironment.getApplication();

	private MainActivity openFromWeChat() {
		AppRunner.hostDownloadService(ctx);
		// setup runs create, start and resume, so the entry screen is fully up before the message
		// arrives.
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		wx.onGetMessageFromWXReq(new WXMediaMessage());
		Intent intent = shadowOf(wx).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// 200 ms of main-looper time lets delayed startup work run; the test that needs more then
		// waits with waitFor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return main;
	}

	@Test
	public void fourTabsSwitchTheEmbeddedScreen() {
		// A stored uid is given up front, so the tabs open without waiting for a fetch.
		new MagPrefs(ctx).setUID("uid-main");
		MainActivity main = openFromWeChat();
		assertTrue(main.getCurrentActivity() instanceof OnlineNewsTabActivity);
		// Each label's current text colour is compared with this resolved colour int.
		int checked = main.getResources().getColor(R.color.toolbar_label_checked);
		assertEquals(checked, ((TextView) main.findViewById(R.id.onlynewslb)).getCurrentTextColor());

		main.findViewById(R.id.myzazhibtn).performClick();
		assertTrue(main.getCurrentActivity() instanceof MagazineTabActivity);
		assertEquals(checked, ((TextView) main.findViewById(R.id.myzazhilb)).getCurrentTextColor());
		main.findViewById(R.id.minebtn).performClick();
		assertTrue(main.getCurrentActivity() instanceof MineTabActivity);
		main.findViewById(R.id.morebtn).performClick();
		assertTrue(main.getCurrentActivity() instanceof MoreTabActivity);
		// After switching away, the news label no longer carries the checked colour.
		assertTrue(((TextView) main.findViewById(R.id.onlynewslb)).getCurrentTextColor() != checked);

		// back asks before leaving; the first button stays
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.exit_hint), shadowOf(exit).getMessage().toString());
		assertEquals("留下", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void userIdFetchedBeforeTheTabsOpen() {
		MainActivity main = openFromWeChat();
		waitFor(() -> main.getCurrentActivity() instanceof OnlineNewsTabActivity);
		// No uid was stored beforehand, so a non-empty one here shows that the fetch ran before
		// the news tab was shown.
		assertTrue(new MagPrefs(ctx).getUID().length() > 0);
		List<String> started = new ArrayList<String>();
		// The whole queue of started services is drained, because the order they were started in
		// is not checked.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			started.add(i.getComponent().getClassName());
		}
		assertTrue(started.contains(DownloadService.class.getName()));
	}

	@Test
	public void offlineWithoutUserIdOnlyExplains() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile and wifi are both reported as disconnected, so no network is available.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		MainActivity main = openFromWeChat();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.uid_invalid_network_invalid), shadowOf(dialog).getMessage().toString());
		// No tab was started: getCurrentActivity answers from the LocalActivityManager through
		// NestedGroup, and that answer is null.
		assertEquals(null, main.getCurrentActivity());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the button's click handling run, which finishes the activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
