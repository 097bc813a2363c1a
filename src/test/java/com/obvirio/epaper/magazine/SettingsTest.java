/*
 * Drives the settings screens through Robolectric as a user would: tapping list rows, pressing
 * buttons, and reading toasts and dialogs. Requests go to the StubServer. AppRunner launches the
 * app and steps between activities, and the HostShadows classes listed in @Config apply to every
 * test. settingsTab is static and also used by SharingTest. awaitReports runs after each test so
 * that reports the screens started are finished before the next test begins.
 */
package com.obvirio.epaper.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.activities.AboutActivity;
import com.obvirio.epaper.magazine.activities.FeedbackActivity;
import com.obvirio.epaper.magazine.activities.NewMainActivity;
import com.obvirio.epaper.magazine.activities.OnlineNewsTabActivity;
import com.obvirio.epaper.magazine.activities.SettingActivity;
import com.obvirio.epaper.magazine.activities.SettingFullscreenActivity;
import com.obvirio.epaper.magazine.activities.newSettingActivity;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, about, feedback and upgrade check, as a new user meets them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class, HostShadows.NestedGroup.class })
public class SettingsTest extends ServerTestBase {

	@After
	public void awaitReports() throws Exception {
		AppRunner.awaitReports();
	}

	/** A row of a settings list as shown on screen. */
	static View shown(Activity a, int listId, int position) {
		// Pending work is run and the window laid out first, because a ListView has no child rows
		// until layout. For a screen inside a group, the parent is laid out.
		AppRunner.settle(0);
		AppRunner.layout(a.getParent() != null ? a.getParent() : a);
		// getChildAt counts only the rows on screen, so position is valid only while the row is
		// visible.
		return ((ListView) a.findViewById(listId)).getChildAt(position);
	}

	/** Taps a row of a settings list, and returns the row. */
	static View tap(Activity a, int listId, int position) {
		View row = shown(a, listId, position);
		((ListView) a.findViewById(listId)).performItemClick(row, position, position);
		return row;
	}

	/** The settings tab, opened as a user does: app start, the page menu, its settings entry. */
	static newSettingActivity settingsTab() {
		// Marked before launch so that the app starts as it does for a returning user.
		new MagPrefs(RuntimeEnvironment.getApplication()).setAppFirstLaunch(false);
		// next returns the activity that the launch started, which here is the main screen.
		final NewMainActivity main = (NewMainActivity) AppRunner.next(AppRunner.launch());
		// the main screen opens its first tab once the start is through; a tab opened before is replaced
		AppRunner.run(() -> main.getCurrentActivity() instanceof OnlineNewsTabActivity);
		// The menu is started on top of main. Its settings button switches main's current tab, and
		// that tab is what this method returns.
		Activity menu = AppRunner.start(new Intent(main, SettingFullscreenActivity.class));
		menu.findViewById(R.id.tab_setting).performClick();
		return (newSettingActivity) main.getCurrentActivity();
	}

	@Test
	public void settingsScreenRowsDoWhatTheySay() throws Exception {
		// as MoreTabActivity opens it
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		Activity a = c.get();
		MagPrefs prefs = new MagPrefs(a);

		// Read before the tap so the check works whatever value is stored at the start.
		boolean auto = prefs.getOnlyInWifiAutoDownloadMag();
		View autoRow = tap(a, R.id.setting_listview2, 0);
		assertEquals("WiFi下自动下载", ((TextView) autoRow.findViewById(R.id.list_item_text)).getText().toString());
		// The row tap plus the click on its check image flip the stored value exactly once.
		autoRow.findViewById(R.id.list_item_check_image).performClick();
		assertEquals(!auto, prefs.getOnlyInWifiAutoDownloadMag());

		// An empty home_tab.xml in the cache dir shows that the clear-cache row deletes cached
		// files.
		File cached = new File(a.getCacheDir(), "home_tab.xml");
		cached.createNewFile();
		tap(a, R.id.setting_listview4, 0);
		assertFalse(cached.exists());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

		tap(a, R.id.setting_listview4, 2);
		// A ProgressDialog is the latest dialog while the check waits for the server. Once some
		// other dialog is the latest, the answer has arrived.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Only the start of the version query is checked, so the client version that follows it
		// can differ.
		assertTrue(server.requests().toString().contains("/sdsif/mncp/sds/ver_inp.do?clientVer=mag.migu_android."));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
		assertEquals("更新内容：修复已知问题\n阅读更流畅",
				((TextView) dialog.findViewById(R.id.tv_upgrade_info)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		tap(a, R.id.setting_listview4, 3);
		// The about row starts AboutActivity, and AppRunner.next returns it.
		Activity about = AppRunner.next(a);
		assertTrue(about instanceof AboutActivity);
		assertEquals("版本：" + new ConfigManager(a).getSimpleSoftwareVersion(),
				((TextView) about.findViewById(R.id.version_text)).getText().toString());
		about.findViewById(R.id.btn_header_left).performClick();
		assertTrue(about.isFinishing());
		// back on the settings screen, the update row shows that a new version is known
		c.pause().resume();
		assertEquals(View.VISIBLE, shown(a, R.id.setting_listview4, 2).findViewById(R.id.list_item_new_icon).getVisibility());
	}

	@Test
	public void olderOfferedVersionIsNoUpdate() {
		// installed 1.0: an offer older in its first part (0.9.0.1, in the server's title form) is no update
		ConfigManager config = new ConfigManager(RuntimeEnvironment.getApplication());
		// From this title the version compared is 0.9.0.1. Its first part, 0, is below the
		// installed 1, so checkVersionUpdate returns false.
		assertFalse(config.checkVersionUpdate("mag.migu_android.3_480.800_v0.9.0.1_release"));
	}

	@Test
	public void settingsTabFontAndFeedback() {
		Activity a = settingsTab();

		// Row 1 of the second list is the font row. Tapping it opens the font panel inside the
		// row.
		View fontRow = tap(a, R.id.listView2, 1);
		assertEquals(View.VISIBLE, fontRow.findViewById(R.id.setting_font_set_panel).getVisibility());
		fontRow.findViewById(R.id.setting_font_big_text).performClick();
		// Choosing the big text option stores the font setting value "0".
		assertEquals("0", new ConfigManager(a).getFontSettingValue());
		// The row is read again from the screen after the change. Its big option then shows the
		// setting_font_set_small_panel_foreground color.
		TextView big = (TextView) shown(a, R.id.listView2, 1).findViewById(R.id.setting_font_big_text);
		assertEquals(a.getResources().getColor(R.color.setting_font_set_small_panel_foreground), big.getCurrentTextColor());

		tap(a, R.id.listView4, 2);
		Activity feedback = AppRunner.next(a);
		assertTrue(feedback instanceof FeedbackActivity);
		feedback.findViewById(R.id.btn_feedback_submit).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.edt_feedback)).setText("希望增加夜间模式");
		String serverUrl = System.getProperty("magazine.server");
		// With an unreachable port the first submit fails and shows the failure toast. The typed
		// text stays in the field for the retry.
		System.setProperty("magazine.server", "http://127.0.0.1:1");
		feedback.findViewById(R.id.btn_feedback_submit).performClick();
		waitFor(() -> "反馈失败".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("magazine.server", serverUrl);
		feedback.findViewById(R.id.btn_feedback_submit).performClick();
		waitFor(() -> "反馈成功，谢谢！".equals(ShadowToast.getTextOfLatestToast()));
		// get(0) works because the failed attempt never reached the server, so the first review.do
		// request is the successful one.
		assertEquals("希望增加夜间模式", server.reports("/iapwis/review.do").get(0).param("comment"));
		// A successful submit closes the feedback screen.
		assertTrue(feedback.isFinishing());
	}
}
