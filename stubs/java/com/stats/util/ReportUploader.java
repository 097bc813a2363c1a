// Stand-in for com.stats.util.ReportUploader of a bundled analytics SDK: it posts a report (JSON)
// to the address the caller gives, passed through NetConnection.serverUrl so that the server
// setting sends it to the stand-in server.
package com.stats.util;

import android.content.Context;

import com.obvirio.epaper.magazine.net.NetConnection;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ReportUploader {

	/** Posts message as JSON; gives the HTTP status, or -1 when the post fails. */
	public static int post(Context context, JSONObject message, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(NetConnection.serverUrl(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			byte[] body = message.toString().getBytes(StandardCharsets.UTF_8);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return conn.getResponseCode();
		} catch (IOException e) {
			AgentLog.error("StatsTracker", "post failed: " + url, e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
