/*
 * Checks that the xeb download handler resumes a partly written file instead of starting over. A
 * local HttpServer stands in for the magazine server, and the magazine.server system property
 * points requests at it. The test fills the target file with the first 1000 bytes of a random
 * body. It then expects the handler to send exactly one Range request from byte 1000, append the
 * rest, and mark the task complete with the full size. stop() clears the property, the
 * Utils.isManual flag and the server, so later tests start from a known state.
 */
package com.obvirio.epaper.magazine.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadXebPaperHandlerTest {

	private HttpServer server;

	@After
	public void stop() {
		System.clearProperty("magazine.server");
		Utils.isManual = false;
		server.stop(0);
	}

	@Test
	public void downloadResumesFromBytesOnDisk() throws Exception {
		final byte[] body = new byte[250000];
		// Seed 7 gives the same 250000 bytes on every run, so a failure can be reproduced.
		new Random(7).nextBytes(body);
		final List<String> ranges = new ArrayList<String>();
		// A file server that answers a Range request with the bytes from its start on.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(exchange.getRequestURI().getPath() + " " + range);
			// Reads the start offset from "bytes=N-": for "bytes=1000-" the text from index 6 up
			// to the dash is 1000. The handler reads the Range header without a null check, so a
			// request that lacks one would throw here.
			int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
			exchange.getResponseHeaders().add("Content-Range",
					"bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			// Status 206 with the remaining length, 250000 - 1000 = 249000 bytes, which matches
			// the Content-Range header set above.
			exchange.sendResponseHeaders(206, body.length - from);
			exchange.getResponseBody().write(body, from, body.length - from);
			exchange.close();
		});
		server.start();
		// The task URL below names another host and port. The test expects only the path,
		// /dl/issue.xeb, to reach this server.
		System.setProperty("magazine.server", "http://127.0.0.1:" + server.getAddress().getPort());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Utils.isManual = true;

		Context ctx = RuntimeEnvironment.getApplication();
		File file = new File(ctx.getFilesDir(), "issue.xebt");
		// Seeds the partial download with bytes equal to the start of the body, so the final file
		// equals the body only if the handler appends rather than rewriting from zero.
		Files.write(file.toPath(), Arrays.copyOf(body, 1000));
		MagazineXebTask task = new MagazineXebTask();
		task.setId("5");
		task.setUrl("http://magazine.example:881/dl/issue.xeb");
		task.setFilePath(file.getAbsolutePath());

		new DownloadXebPaperHandler(ctx, task, null).run();

		assertEquals(1, ranges.size());
		// One open-ended range starting at the 1000 bytes already on disk, on the path taken from
		// the task URL.
		assertTrue(ranges.get(0), ranges.get(0).startsWith("/dl/issue.xeb bytes=1000-"));
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		assertTrue(task.isCompleted());
		assertEquals(body.length, task.getFileSize());
	}
}
