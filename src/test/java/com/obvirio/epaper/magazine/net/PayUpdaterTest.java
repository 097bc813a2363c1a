/*
 * Drives PayUpdater's asynchronous order calls against the stub order server provided by
 * ServerTestBase. Each answer the updater posts to a main-looper Handler is copied into a list.
 * The test stores a user id and sets the account offline, then expects subscriptions keyed as
 * "did:" plus that id. One order goes through an unpaid attempt, a paid renewal and two
 * cancellations. The paid flag on the shared server is then reset.
 */
package com.obvirio.epaper.magazine.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obvirio.epaper.magazine.ServerTestBase;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The detail screen's payments: the order server answers unpaid unless the user has paid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayUpdaterTest extends ServerTestBase {

	/**
	 * Filled on the main looper by handler; next() reads it by position in arrival order.
	 */
	private final List<Message> answers = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) copies the message, because the one passed in is recycled after
			// handleMessage returns.
			answers.add(Message.obtain(msg));
		}
	};

	/**
	 * Waits, through ServerTestBase.waitFor, for one answer beyond those already counted and
	 * returns it. Each call therefore takes exactly one new message.
	 */
	private Message next() {
		final int n = answers.size() + 1;
		waitFor(() -> answers.size() >= n);
		return answers.get(n - 1);
	}

	@Test
	public void payRenewAndCancel() {
		Context ctx = RuntimeEnvironment.getApplication();
		new MagPrefs(ctx).setUID("200600000041");
		AccountManager.setOnline(false);
		PayUpdater updater = new PayUpdater(ctx);

		updater.updateRangeAmountInfoAsync("1003", "1", "2", "5.0", null, "1", "5.0", handler, 1);
		Message m = next();
		assertEquals(PayUpdater.MSG_TYPE_RANGE_PAY, m.what);
		// While the user is unpaid, the answer carries 200 in arg1 and the server stores no
		// subscription.
		assertEquals(200, m.arg1);
		assertTrue(server.subscriptions("did:200600000041").isEmpty());

		server.setPaid("200600000041", true);
		updater.updateContinueRangeAmountInfoAsync("1003", "1", "1", "2", "5.0", null, "http://x/5301.xeb", 2, "5.0", handler);
		m = next();
		assertEquals(PayUpdater.MSG_TYPE_CONTINUE_RENEW_PAY, m.what);
		// Once paid, the renewal answers 100 and order 1003 appears among the user's
		// subscriptions.
		assertEquals(100, m.arg1);
		assertTrue(server.subscriptions("did:200600000041").contains("1003"));

		// cancelling: done once, then the server's refusal (2001, not subscribed) is passed on
		updater.updateDeleteOrderInfoAsync("1003", handler);
		assertEquals(100, next().arg1);
		updater.updateDeleteOrderInfoAsync("1003", handler);
		assertEquals(2001, next().arg1);
		// Returns the shared stub server to its unpaid state for later tests.
		server.setPaid("200600000041", false);
	}
}
