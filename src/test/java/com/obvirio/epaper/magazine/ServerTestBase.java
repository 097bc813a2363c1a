/*
 * Shared setup for the server tests: one StubServer per test class, held in a static field. It
 * also offers waitFor, which pumps the main looper while polling a condition, and Results, which
 * gathers listener callbacks. Tests can change the magazine.server property while they run,
 * because the app reads the address through that property.
 */
package com.obvirio.epaper.magazine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.RequestListener;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.StubServer;

/**
 * Base of the tests that talk to the app's servers: starts the stand-in server (stubs/server) on a
 * free loopback port before the test class, points the code's fixed addresses at it through the
 * system property magazine.server (read by NetConnection.serverUrl), and stops it after the class.
 */
public abstract class ServerTestBase {

	/**
	 * Static so that the class-level setup and teardown and the static helpers share it. It is
	 * null between test classes.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
		// Set before any test runs, so every request the app builds goes to this server.
		System.setProperty("magazine.server", server.baseUrl());
		// As on Android, a URL's content (URLConnection.getContent) is the stream of its bytes
		// whatever its type. The JVM keeps the first handler it picks for a type, so this is set
		// before any test reads one.
		try {
			// The JVM allows this factory to be set only once and throws an Error on a second
			// call. The catch ignores that Error when a later test class runs in the same JVM.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	@AfterClass
	public static void stopServer() {
		// Cleared first, so no later code reaches the stopped server through the old address.
		System.clearProperty("magazine.server");
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper until done says so, for at most ten seconds. */
	protected static void waitFor(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// idle runs the queued main-thread work each round, so callbacks posted to the main
			// looper have run before done is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				// The short sleep lets background threads make progress between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and returns without failing the test.
				Thread.currentThread().interrupt();
				return;
			}
		}
		fail("timed out waiting");
	}

	/** A RequestListener that keeps what the API classes hand back. */
	protected static final class Results implements RequestListener {
		/**
		 * Public so that tests can inspect every callback, including cached and failed ones.
		 */
		public final List<AsyncResult> list = new ArrayList<AsyncResult>();

		public Results() {
		}

		@Override
		public void onFinish(AsyncResult res) {
			list.add(res);
		}

		@Override
		public void onStart() {
		}

		/** The first successful answer from the network (not from the local cache). */
		public AsyncResult await() {
			waitFor(() -> fromNet() != null);
			return fromNet();
		}

		private AsyncResult fromNet() {
			for (AsyncResult r : list) {
				// Failures are skipped, and so are answers whose local flag is "local", which came
				// from the cache.
				if (r.isSuccess() && !"local".equals(r.getLocalflag())) {
					return r;
				}
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		public <T> T obj() {
			// The cast is unchecked: the caller's variable type decides T, so a wrong type fails
			// with ClassCastException at the assignment.
			return (T) await().getObj();
		}
	}
}
