/*
 * Sends and reads the agent's cache of unsent reports. flush builds an "f" event and posts a
 * SendTask to the handler it was given, so the send runs on that handler's thread. load reads the
 * cached JSON text from shared preferences on the caller's own thread.
 */
package com.fendavel.agent;

import android.content.Context;
import android.os.Handler;

import com.stats.util.AgentLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未发送成功的报文内容。ReportCache 把它以 JSON 文本存在 "playdata_agent_cache_<包名>" 的 "body" 中，
 * 发送成功后清除。
 */
final class PendingReports {
	private Handler handler;

	PendingReports(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 在统计线程中补发缓存的报文（"f" 事件：缓存为空时不发送）。
	 */
	final void flush(Context context) {
		try {
			JSONObject flushEvent = new JSONObject();
			flushEvent.put("event_type", "f");
			// Passes the one SessionAgent held by StatsAgent. Only the JSONException that put can
			// throw is caught here.
			handler.post(new SendTask(StatsAgent.agent, context, new JSONObject[] { flushEvent }));
		} catch (JSONException e) {
			AgentLog.error("StatsTracker", "json error in flush.", e);
		}
	}

	/**
	 * @return 缓存的报文内容，没有时为 null
	 */
	final JSONObject load(Context context) throws JSONException {
		String body = context.getSharedPreferences("playdata_agent_cache_" + context.getPackageName(),
				Context.MODE_PRIVATE).getString("body", null);
		// A missing "body" key means nothing is pending. Text that isn't valid JSON makes the
		// constructor below throw JSONException to the caller.
		if (body == null) {
			return null;
		}
		return new JSONObject(body);
	}
}
