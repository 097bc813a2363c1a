package com.obvirio.epaper.magazine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obvirio.epaper.magazine.ServerTestBase;
import com.obvirio.epaper.magazine.api.NotifyApi;
import com.obvirio.epaper.magazine.api.entity.MagCategoryItemListResultInfo;
import com.obvirio.epaper.magazine.service.receiver.MessageReceiver;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J35: push polling, alarms, the SMS receiver and the notifications that open their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushTest extends ServerTestBase {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void registerSmsDeliveredStartsTokenLogin() {
		MagPrefs prefs = new MagPrefs(ctx);
		MessageReceiver receiver = new MessageReceiver();
		receiver.onReceive(ctx, new Intent("ACCOUNT_SMS_SEND_ACTIOIN"));
		assertFalse(prefs.getIsendMsg());

		prefs.setUID("uid-sms");
		receiver.onReceive(ctx, new Intent("ACCOUNT_SMS_DELIVERED_ACTION"));
		assertTrue(prefs.getIsendMsg());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		waitFor(() -> loginRequests() > 0);
	}

	@Test
	public void recommendedMagazinesPolled() {
		Results results = new Results();
		new NotifyApi().getNotifyRecommendMagazine(ctx, results);
		MagCategoryItemListResultInfo info = results.obj();
		assertTrue(info.mList.size() > 0);
		assertTrue(info.mList.get(0).getTitle().length() > 0);
		assertTrue(info.mList.get(0).getCover_img().startsWith("http"));
	}

	private static int loginRequests() {
		int n = 0;
		for (String r : server.requests()) {
			if (r.contains("/account/login.do?type=0")) {
				n++;
			}
		}
		return n;
	}
}
