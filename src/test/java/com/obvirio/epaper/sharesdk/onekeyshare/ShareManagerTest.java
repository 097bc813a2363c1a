/*
 * Checks ShareManager's two failure outcomes through Robolectric's record of the latest toast. A
 * full share is expected to end in the 分享失败！ toast once the main looper runs. Text equal to "null"
 * is refused at once with the share_text_empty message.
 */
package com.obvirio.epaper.sharesdk.onekeyshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.obvirio.epaper.magazine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareManagerTest {

	/** Sharing goes through OnekeyShare to the platform, which is not available: the user is told it failed; empty text is refused. */
	@Test
	public void shareReportsFailure() {
		Context app = RuntimeEnvironment.getApplication();
		ShareManager manager = new ShareManager(app);

		manager.share("新闻", "标题", null, "http://img.example/a.png", "http://news.example/1");
		// The failure toast is posted to the main looper, so the looper is idled before the toast
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());

		// The literal string "null" is treated as empty text. Its toast is read with no idling, so
		// it is shown synchronously.
		manager.share("null", "标题", null, null, null);
		assertEquals(app.getString(R.string.share_text_empty), ShadowToast.getTextOfLatestToast());
	}
}
