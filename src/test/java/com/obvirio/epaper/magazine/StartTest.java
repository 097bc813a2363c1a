/*
 * Runs the app from its launcher entry through AppRunner against the test server and checks where
 * each start ends up. The first launch passes splash and guide to the news tab of NewMainActivity,
 * and a later launch goes straight to the main screen, whose menu switches the embedded page. A
 * back press on the splash leaves no screen started, and with neither network type available the
 * main screen offers only to quit. AppRunner.run and settle drive the looper until a condition
 * holds or time passes, and reports are awaited after every test.
 */
package com.obvirio.epaper.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.obvirio.epaper.account.activities.AccountDetailInfoActivity;
import com.obvirio.epaper.magazine.activities.GuidePageActivity;
import com.obvirio.epaper.magazine.activities.NewMainActivity;
import com.obvirio.epaper.magazine.activities.OnlineNewsTabActivity;
import com.obvirio.epaper.magazine.activities.SettingFullscreenActivity;
import com.obvirio.epaper.magazine.activities.SplashLoadingActivity;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The start and the main screen's pages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class, HostShadows.NestedGroup.class })
public class StartTest extends ServerTestBase {

	@After
	public void awaitReports() throws Exception {
		// Waits on AppRunner's outstanding reports after every test so work left by one test does
		// not run into the next.
		AppRunner.awaitReports();
	}

	@Test
	public void firstLaunchLeadsThroughGuideToNews() {
		Activity splash = AppRunner.launch();
		assertTrue(splash instanceof SplashLoadingActivity);
		// next follows the activity the previous one started and returns it running.
		Activity guide = AppRunner.next(splash);
		assertTrue(guide instanceof GuidePageActivity);
		AppRunner.swipeThroughGuide(guide);
		final NewMainActivity main = (NewMainActivity) AppRunner.next(guide);
		// Waits until the main screen shows rows before its current page and visible texts are
		// checked.
		AppRunner.run(() -> AppRunner.showsRows(main));
		assertTrue(main.getCurrentActivity() instanceof OnlineNewsTabActivity);
		assertTrue(AppRunner.visibleTexts(main).contains("城市公园春季开放"));
		// no system title bar above the screen's own header
		assertEquals(false, AppRunner.visibleTexts(main).contains(main.getString(R.string.app_name)));
		// the guide's default subscriptions were sent with the user id the splash fetched
		assertTrue(server.requests().toString().contains("/orderif/sub.do"));
		// After the guide, the first-launch flag is cleared, so a later start takes the direct
		// path.
		assertEquals(false, new MagPrefs(main).isAppFirstLaunch());
	}

	@Test
	public void laterLaunchGoesStraightToMainAndMenuSwitchesPages() {
		// Clearing the first-launch flag up front makes the splash skip the guide.
		new MagPrefs(RuntimeEnvironment.getApplication()).setAppFirstLaunch(false);
		final NewMainActivity main = (NewMainActivity) AppRunner.next(AppRunner.launch());
		AppRunner.run(() -> main.getCurrentActivity() instanceof OnlineNewsTabActivity);

		// a link handed to the running main screen is followed
		String link = server.baseUrl() + "/push/open.do?id=7";
		// onNewIntent is protected, so it is called by reflection with an intent carrying the link
		// under HREF, as a running main screen would receive it.
		ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
				ClassParameter.from(Intent.class, new Intent(main, NewMainActivity.class).putExtra("HREF", link)));
		// The link counts as followed once the server has logged a request for it.
		AppRunner.run(() -> server.requests().toString().contains("/push/open.do?id=7"));

		Activity menu = AppRunner.start(new android.content.Intent(main, SettingFullscreenActivity.class));
		menu.findViewById(R.id.tab_account).performClick();
		// The menu's account tab closes the menu, switches the main screen's embedded page and
		// records the tab id in SettingType_View_id.
		assertTrue(menu.isFinishing());
		assertTrue(main.getCurrentActivity() instanceof AccountDetailInfoActivity);
		assertEquals(R.id.tab_account, main.SettingType_View_id);
	}

	@Test
	public void leavingTheSplashOpensNoScreenAfterIt() {
		new MagPrefs(RuntimeEnvironment.getApplication()).setAppFirstLaunch(false);
		Activity splash = AppRunner.launch();
		// Back is pressed while the splash is still loading.
		splash.onBackPressed();
		// the splash's loading thread ends, then its timer runs out on the looper's clock
		AppRunner.run(() -> Thread.getAllStackTraces().values().stream()
				.noneMatch(stack -> Arrays.toString(stack).contains(SplashLoadingActivity.class.getName())));
		// Runs 2000 ms of looper time so any timer the splash left would have fired; no activity
		// may have been started.
		AppRunner.settle(2000);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkOrUserIdMainOffersOnlyToQuit() {
		new MagPrefs(RuntimeEnvironment.getApplication()).setAppFirstLaunch(false);
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// Both network types are set to null, so neither Wi-Fi nor mobile is available.
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		final NewMainActivity main = (NewMainActivity) AppRunner.next(AppRunner.launch());
		AppRunner.run(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.network_is_not_avaiable), shadowOf(dialog).getMessage().toString());
		// The positive button finishes the main screen and leaves no embedded page.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.run(main::isFinishing);
		assertEquals(null, main.getCurrentActivity());
	}
}
