/*
 * Checks the sharing entry points while the ShareSDK library answers only as not available.
 * Binding Weibo from the settings tab must leave it unbound, with no new toast and no unbind
 * dialog. The WeChat entry screen finishes at once, yet still handles messages passed to it. The
 * settings tab is opened through SettingsTest.settingsTab, and awaitReports after each test lets
 * pending reports finish.
 */
package com.obvirio.epaper.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.obvirio.epaper.magazine.activities.MainActivity;
import com.obvirio.epaper.magazine.activities.newSettingActivity;
import com.obvirio.epaper.magazine.adapter.SettingListItemAdapter;
import com.obvirio.epaper.sharesdk.onekeyshare.ShareManager;
import com.obvirio.magazine.mag.migu.wxapi.WXEntryActivity;

import cn.sharesdk.wechat.utils.WXAppExtendObject;

import com.tencent.mm.sdk.openapi.WXMediaMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Weibo bind and the WeChat entry, against the ShareSDK stand-in (not available). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class, HostShadows.NestedGroup.class })
public class SharingTest extends ServerTestBase {

	@After
	public void awaitReports() throws Exception {
		AppRunner.awaitReports();
	}

	@Test
	public void weiboBindFromSettingsStaysUnbound() {
		newSettingActivity tab = SettingsTest.settingsTab();
		// Toasts are counted before the tap so that any new one would change the count.
		int toasts = ShadowToast.shownToastCount();
		// the settings adapter's Weibo row
		SettingListItemAdapter adapter = new SettingListItemAdapter(tab);
		adapter.setList(new int[] { R.string.setting_bind_weibo });
		adapter.onItemClick(null, null, 0, 0);
		// settle(0) runs the work the click posted before the checks are made.
		AppRunner.settle(0);
		// the stand-in refuses the sign-in; ShareManager shows nothing for a sign-in result
		assertFalse(new ShareManager(tab).isWeiBoValid());
		assertEquals(toasts, ShadowToast.shownToastCount());
		// Every dialog shown so far is checked, not only the latest one.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof AlertDialog && "解除微博绑定！".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())));
		}
	}

	@Test
	public void weChatEntryOpensMain() {
		// WeChat is not available: the screen it opens closes at once
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		assertTrue(entry.isFinishing());
		WXMediaMessage message = new WXMediaMessage();
		WXAppExtendObject data = new WXAppExtendObject();
		// extInfo is the text the entry shows as a toast when it is asked to show a message.
		data.extInfo = "杂志";
		message.mediaObject = data;
		entry.onShowMessageFromWXReq(message);
		assertEquals("杂志", ShadowToast.getTextOfLatestToast());
		// A get-message request makes the entry start MainActivity, which is read back as its next
		// started activity.
		entry.onGetMessageFromWXReq(message);
		assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
	}
}
