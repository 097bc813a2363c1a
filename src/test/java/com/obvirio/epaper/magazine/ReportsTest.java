/*
 * Drives the app's reporting code against the StubServer that ServerTestBase starts, and checks
 * what arrives there. It covers the usage ping, the download result reports, and the read and
 * listen logs that UploadLogManager keeps until an upload succeeds. The server is shared by the
 * whole class, so each test counts a path's requests before acting and reads the newest one
 * afterwards. Uploads run off the test thread, so results are polled with waitFor or given a fixed
 * second through settle. The upload test points magazine.server at an unreachable port and must
 * restore it before the next upload.
 */
package com.obvirio.epaper.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.content.Context;

import com.obvirio.epaper.floating.LogUploader;
import com.obvirio.epaper.magazine.activities.BaseActivityGroup;
import com.obvirio.epaper.magazine.core.StatisticsRequest;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.mag.MagStatReportManager;
import com.obvirio.epaper.magazine.mag.UploadLogManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import stubserver.Request;

/** Usage ping, download reports and the kept read / listen logs, sent to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends ServerTestBase {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void usagePingOnlyWithUid() {
		// Counting first keeps the check independent of pings that earlier tests sent to the same
		// server.
		int before = server.reports("open_rep.do").size();
		// With no UID stored, run must send nothing, so the count stays at before.
		new StatisticsRequest(ctx).run();
		assertEquals(before, server.reports("open_rep.do").size());

		// Once a UID is set, exactly one more ping arrives, and it carries the UID as its did
		// value.
		new MagPrefs(ctx).setUID("uid-stat");
		new StatisticsRequest(ctx).run();
		List<Request> pings = server.reports("open_rep.do");
		assertEquals(before + 1, pings.size());
		assertEquals("uid-stat", pings.get(pings.size() - 1).did());
	}

	@Test
	public void downloadReportsForIssueAndSong() {
		// The assertions expect this file path to be reported as name issue7.xeb, which is the
		// file name without its trailing t.
		MagazineXebTask issue = new MagazineXebTask();
		issue.setId("msg-7");
		issue.setProductId("mag-7");
		issue.setFilePath("/sdcard/download/issue7.xebt");
		issue.setRepeat(0);
		MusicFileTask song = new MusicFileTask();
		song.setId("song-1");
		song.setContentid("c-1");
		song.setType(2);

		MagStatReportManager manager = new MagStatReportManager(ctx);
		// The checks below run without waiting, so they expect both reports to be on the server by
		// the time addReportTask returns.
		manager.addReportTask(issue, MagStatReportManager.STAT_SUCCESS);
		manager.addReportTask(song, MagStatReportManager.STAT_FAILURE);

		// The issue report goes to stat_rep.do and the song report to mdl_rep.do. STAT_SUCCESS
		// arrives as result 0 and STAT_FAILURE as result 1.
		List<Request> stat = server.reports("stat_rep.do");
		Request r = stat.get(stat.size() - 1);
		assertEquals("issue7.xeb", r.param("name"));
		assertEquals("mag-7", r.param("productId"));
		assertEquals("msg-7", r.param("msgId"));
		assertEquals("0", r.param("result"));
		assertEquals("1", r.param("rd"));
		List<Request> mdl = server.reports("mdl_rep.do");
		r = mdl.get(mdl.size() - 1);
		assertEquals("c-1", r.param("contentid"));
		assertEquals("2", r.param("type"));
		assertEquals("1", r.param("result"));
	}

	@Test
	public void keptLogsAreUploadedThenDeletedAndKeptOnFailure() {
		final UploadLogManager store = new UploadLogManager(ctx);
		LogUploader uploader = new LogUploader(ctx);
		Magazine mag = new Magazine();
		mag.setProductId("mag-3");
		MusicFile music = new MusicFile();
		music.setSong_preview_url("http://music.example/preview.do?contentid=6001");
		new MagPrefs(ctx).setOnlineNewsCurrentChannel("ch2");
		// One read call and two listen calls for the same song leave two entries in the store. The
		// upload later reports durl 42000, which is the value from the second listen call.
		uploader.prepareForMagazineReadLog(mag);
		uploader.prepareForMusicListenLog(ctx, music, 500);
		uploader.prepareForMusicListenLog(ctx, music, 42000);
		assertEquals(2, store.queryUploadLogs(null, 0, -1).size());

		// no server: both kinds stay kept
		String base = System.getProperty("magazine.server");
		// Nothing listens on loopback port 1, so both uploads fail and their entries must stay in
		// the store.
		System.setProperty("magazine.server", "http://127.0.0.1:1");
		uploader.upload();
		// settle is used rather than waitFor, because keeping the entries is no state change that
		// could be waited for.
		settle();
		// Restored before the next upload, which must reach the test server.
		System.setProperty("magazine.server", base);
		assertEquals(2, store.queryUploadLogs(null, 0, -1).size());

		uploader.upload();
		// Entries are deleted only after their upload, so an empty store means both uploads are
		// done.
		waitFor(() -> store.queryUploadLogs(null, 0, -1).isEmpty());
		Request read = last("open_mag.do");
		assertEquals("mag-3", read.param("pid"));
		assertTrue(read.param("time").matches("\\d{14}"));
		Request listen = last("/naif/mag.do");
		// contentid is taken from the contentid parameter of the preview URL (6001), and columnid
		// from the channel stored in MagPrefs.
		assertEquals("6001", listen.param("contentid"));
		assertEquals("42000", listen.param("durl"));
		assertEquals("ch2", listen.param("columnid"));

		// nothing kept: no upload is sent
		int sent = server.reports("open_mag.do").size() + server.reports("/naif/mag.do").size();
		// With nothing kept, upload sends nothing, so the combined count of the two paths must not
		// change.
		uploader.upload();
		settle();
		assertEquals(sent, server.reports("open_mag.do").size() + server.reports("/naif/mag.do").size());
	}

	/** Lets the upload tasks run to their end (about a second). */
	private static void settle() {
		// waitFor keeps running the main looper until this second is over. Its ten-second limit is
		// never reached here.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void screenSessionsPostedByTheAgent() throws Exception {
		// Counted before the screen starts, so only posts caused by this screen are waited for.
		int before = analytics().size();
		ActivityController<BaseActivityGroup> screen = Robolectric.buildActivity(BaseActivityGroup.class).setup();
		waitFor(() -> analytics().size() > before);
		// The last POST is read right after pause, without any further waiting.
		screen.pause();
		JSONObject report = new JSONObject(analytics().get(analytics().size() - 1).body);
		// The body is JSON: a header h whose ak is magazine, and a body b holding a list l with
		// exactly one entry.
		assertEquals("magazine", report.getJSONObject("h").getString("ak"));
		assertEquals(1, report.getJSONObject("b").getJSONArray("l").length());
	}

	/**
	 * Keeps only the POSTs among the requests that server.reports returns for "/"; GETs are
	 * skipped.
	 */
	private static List<Request> analytics() {
		List<Request> posts = new ArrayList<Request>();
		for (Request r : server.reports("/")) {
			if ("POST".equals(r.method)) {
				posts.add(r);
			}
		}
		return posts;
	}

	/**
	 * Throws IndexOutOfBoundsException when nothing was recorded for the path, which fails the
	 * test.
	 */
	private static Request last(String path) {
		List<Request> list = server.reports(path);
		return list.get(list.size() - 1);
	}
}
