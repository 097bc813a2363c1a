/*
 * Runs StatsAgent against a local HTTP server whose handler records each posted body and fails
 * only the first post. The agent is pointed at the server through the magazine.server system
 * property, then resumed and paused once. The test checks that the retried post repeats the s
 * value of the failed one and that the agent's cache entry is emptied afterwards.
 */
package com.fendavel.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionReportTest {

	private HttpServer server;

	@After
	public void tearDown() {
		// Clearing the property and stopping the server keep both from reaching later tests.
		System.clearProperty("magazine.server");
		server.stop(0);
	}

	/** A new session's report is posted on resume; a failed post is kept and sent on the next pause's flush. */
	@Test
	public void failedReportIsCachedAndFlushedOnPause() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Copy-on-write because the server's handler threads add to the list while the test thread
		// reads it.
		List<String> posts = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system choose a free port, which is read back below to build the
		// property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			posts.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// the first post fails, later ones succeed
			ex.sendResponseHeaders(posts.size() == 1 ? 500 : 200, -1);
			ex.close();
		});
		server.start();
		System.setProperty("magazine.server", "http://127.0.0.1:" + server.getAddress().getPort());

		StatsAgent.onResume(app);
		StatsAgent.onPause(app);

		// The posts happen off the test thread, so the test polls for them instead of asserting at
		// once.
		waitUntil(() -> posts.size() >= 2);
		assertEquals(2, posts.size());
		JSONObject first = new JSONObject(posts.get(0));
		assertEquals("magazine", first.getJSONObject("h").getString("ak"));
		String session = first.getJSONObject("b").getJSONArray("l").getJSONObject(0).getString("s");
		JSONObject second = new JSONObject(posts.get(1));
		assertEquals(session, second.getJSONObject("b").getJSONArray("l").getJSONObject(0).getString("s"));
		// sent: the cache is cleared
		waitUntil(() -> app.getSharedPreferences("playdata_agent_cache_" + app.getPackageName(),
				Context.MODE_PRIVATE).getString("body", null) == null);
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms and fails once 10 s have passed without the condition holding.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
