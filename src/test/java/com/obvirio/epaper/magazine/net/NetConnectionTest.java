/*
 * Runs NetConnection, and the API classes built on it, against a local HttpServer. The
 * magazine.server system property redirects every request there while keeping the path and query
 * of the original URL. Each context registered by answer records the method, URI, body and
 * User-Agent of what arrives, so tests can check the common parameters NetConnection adds. The
 * first test covers the blocking GET and POST calls and how HTTP failures map to
 * ConnectionException codes. The second drives the asynchronous APIs through RequestListener
 * callbacks and idles the main looper until each answer arrives.
 */
package com.obvirio.epaper.magazine.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import com.obvirio.epaper.magazine.api.CommentApi;
import com.obvirio.epaper.magazine.api.OnlineNewsApi;
import com.obvirio.epaper.magazine.api.entity.ListItemInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineChannelListResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** Requests through NetConnection to a local server that the magazine.server setting points at. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetConnectionTest {

	private HttpServer server;
	/** method, path?query and body of each request the server got */
	private final List<String> requests = new ArrayList<String>();
	/**
	 * Filled in step with requests, so the same index in both lists refers to the same request.
	 */
	private final List<String> userAgents = new ArrayList<String>();
	private Context context;

	/**
	 * Registers a fixed reply on a path prefix. The request body is read in full before replying.
	 * Both lists are appended under the requests lock because the server's handler thread writes
	 * them while the test thread reads them.
	 */
	private void answer(String path, final int code, final String body) {
		server.createContext(path, exchange -> {
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(in);
			synchronized (requests) {
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + in.toString("UTF-8"));
				userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// In HttpServer a length of -1 means no body, which the empty 304, 404 and 500 replies
			// need; 0 would mean a chunked body of unknown length.
			exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		answer("/sif/channels.do", 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><page result=\"0\" lastmodify=\"3\">"
				+ "<block><item id=\"c1\" title=\"要闻\" type=\"2\" select=\"1\" href=\"http://epaper.example:881/sif/news.do?cid=1\"/></block></page>");
		answer("/sif/news.do", 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><page result=\"0\"><block num=\"1\" curtime=\"5\">"
				+ "<item title=\"新闻一\" href=\"http://epaper.example:881/sif/a.do\" cnum=\"2\"/></block></page>");
		answer("/iapintf/review.do", 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response result=\"1\"/>");
		answer("/e404", 404, "");
		answer("/e500", 500, "");
		answer("/e304", 304, "");
		server.start();
		// Set after start(), once the bound port is known from getAddress().
		System.setProperty("magazine.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		System.clearProperty("magazine.server");
		server.stop(0);
	}

	/**
	 * Reads the whole stream as UTF-8, matching how answer encodes replies, so Chinese titles
	 * compare correctly.
	 */
	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}

	@Test
	public void getCarriesTheCommonQueryAndErrorCodesBecomeConnectionExceptions() throws Exception {
		NetConnection conn = new NetConnection(context);
		// The URL contains an escaped &amp;. The asserts below expect the request to arrive as
		// a=1&b=2, followed by ver=1.07 and the other common parameters.
		String body = read(conn.requestGetInputStream("http://epaper.example:881/sif/channels.do?a=1&amp;b=2"));
		assertTrue(body.contains("要闻"));
		String request = requests.get(0);
		assertTrue(request, request.startsWith("GET /sif/channels.do?a=1&b=2&ver=1.07&"));
		assertTrue(request, request.contains("&scode=mag.migu&pcode=migu&"));
		assertTrue(request, request.contains("&NetWorkID=0"));
		assertTrue(userAgents.get(0).startsWith("android;"));

		// Pairs of HTTP status and the msgType the test expects: 404 gives 1001, 500 gives 1002
		// and 304 gives 1003.
		int[][] cases = { { 404, 1001 }, { 500, 1002 }, { 304, 1003 } };
		for (int[] c : cases) {
			try {
				conn.requestGetInputStream("http://epaper.example:881/e" + c[0]);
				fail("no exception for " + c[0]);
			} catch (ConnectionException e) {
				assertEquals(c[1], e.getMsgType());
			}
		}
		// nothing listens on port 1
		System.setProperty("magazine.server", "http://127.0.0.1:1");
		// A refused connection is expected to surface as a ConnectionException with msgType 1000,
		// here on the POST path.
		try {
			conn.requestPostInputStream("http://epaper.example:881/iapintf/review.do", "comment=x");
			fail("no exception without server");
		} catch (ConnectionException e) {
			assertEquals(1000, e.getMsgType());
		}
	}

	/**
	 * Keeps the AsyncResult handed to onFinish; onStart is not needed here.
	 */
	private static class Listener implements RequestListener {
		AsyncResult result;

		@Override
		public void onFinish(AsyncResult res) {
			result = res;
		}

		@Override
		public void onStart() {
		}
	}

	/**
	 * Polls for up to 10 seconds. Each round idles the Robolectric main looper so callbacks posted
	 * there run, then sleeps 20 ms so the background request can progress. Fails with "no answer"
	 * if onFinish never arrived.
	 */
	private static AsyncResult await(Listener l) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (l.result == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotNull("no answer", l.result);
		return l.result;
	}

	@Test
	public void apiCallsReachTheServerAndParseTheAnswers() throws Exception {
		Listener channels = new Listener();
		new OnlineNewsApi().getOnlineChannel(context, channels);
		OnlineChannelListResultInfo channelList = (OnlineChannelListResultInfo) await(channels).getObj();
		// The channel is built from the item's attributes: title 要闻 and type "2" read as the int
		// 2.
		assertEquals("要闻", channelList.mList.get(0).getTitle());
		assertEquals(2, channelList.mList.get(0).getType());

		Listener news = new Listener();
		ListItemInfo item = new ListItemInfo();
		item.setUrl(channelList.mList.get(0).getHref());
		item.setPageNum(2);
		new OnlineNewsApi().getOnlineNews(context, item, false, news);
		OnlineNewsListResultInfo newsList = (OnlineNewsListResultInfo) await(news).getObj();
		assertEquals(1, newsList.mList.size());
		// Index 1 because the channel call was index 0. The API puts pageSize=20 and the item's
		// page number 2 ahead of the common ver parameter.
		assertTrue(requests.get(1), requests.get(1).startsWith("GET /sif/news.do?cid=1&pageSize=20&pageNum=2&ver="));

		// a comment the server refuses (result 1) comes back as false
		Listener comment = new Listener();
		new CommentApi().postComment(context, "http://comment.example:881/iapintf/review.do", "good", comment);
		assertEquals(Boolean.FALSE, await(comment).getObj());
		// The comment goes in the POST body as comment=good, while the common parameters go on the
		// URL query.
		assertTrue(requests.get(2), requests.get(2).startsWith("POST /iapintf/review.do?ver=") && requests.get(2).endsWith(" comment=good"));
	}
}
