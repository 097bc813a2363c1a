// Stand-in for com.e.a.g, the obfuscated facade of a bundled analytics agent. It times each
// screen from resume to pause and posts small reports (the JSON form of the app's own session
// agent: {"h":{"pk":package},"b":{type:[event]}}) to the analytics address the code uses
// (http://gw.analytics.example, see com.fendavel.agent.SendTask), through ReportUploader, which
// applies the server setting. Reports go out on their own thread.
package com.e.a;

import android.content.Context;

import com.stats.util.AgentLog;
import com.stats.util.AgentUtils;
import com.stats.util.ReportUploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class g {

	private static final String URL = "http://gw.analytics.example";

	private static final Map<String, Long> resumed = new HashMap<String, Long>();

	/** Sets the agent up; this stand-in has nothing to set. */
	public static void a() {
	}

	/** The app has started: posts a launch report ("l"). */
	public static void c(Context context) {
		JSONObject event = new JSONObject();
		try {
			event.put("t", AgentUtils.currentTime());
		} catch (JSONException e) {
			return;
		}
		send(context, "l", event);
	}

	/** A screen is resumed: its time starts. */
	public static synchronized void b(Context context) {
		resumed.put(context.getClass().getName(), System.currentTimeMillis());
	}

	/** A screen is paused: posts its time on screen in seconds ("t", ac = [[name, seconds]]). */
	public static void a(Context context) {
		String name = context.getClass().getName();
		Long start;
		synchronized (g.class) {
			start = resumed.remove(name);
		}
		if (start == null) {
			return;
		}
		long seconds = (System.currentTimeMillis() - start) / 1000;
		JSONObject event = new JSONObject();
		try {
			event.put("t", AgentUtils.currentTime());
			event.put("d", seconds);
			event.put("ac", new JSONArray().put(new JSONArray().put(name).put(seconds)));
		} catch (JSONException e) {
			return;
		}
		send(context, "t", event);
	}

	private static void send(Context context, String type, JSONObject event) {
		final Context app = context.getApplicationContext();
		final JSONObject message = new JSONObject();
		try {
			message.put("h", new JSONObject().put("pk", app.getPackageName()));
			message.put("b", new JSONObject().put(type, new JSONArray().put(event)));
		} catch (JSONException e) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				int code = ReportUploader.post(app, message, URL);
				AgentLog.debug("StatsTracker", "report sent: " + code);
			}
		}.start();
	}
}
