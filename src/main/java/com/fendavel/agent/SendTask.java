/*
 * Background job that merges the given session records with cached rows through editReportMessage,
 * then uploads the result or caches its body for later. It holds the agent's flushLock for the
 * whole build-and-upload step, so jobs using that lock run one at a time. Only the application
 * context is kept.
 */
package com.fendavel.agent;

import android.content.Context;

import com.stats.util.AgentLog;
import com.stats.util.AgentUtils;
import com.stats.util.ReportCache;
import com.stats.util.ReportUploader;

import org.json.JSONObject;

final class SendTask implements Runnable {
	private Context appContext;
	final SessionAgent agent;
	private JSONObject[] objects;

	SendTask(SessionAgent agent, Context context, JSONObject[] objects) {
		this.agent = agent;
		appContext = context.getApplicationContext();
		this.objects = objects;
	}

	@Override
	public final void run() {
		synchronized (agent.flushLock) {
			SessionAgent sa = this.agent;
			Context context = this.appContext;
			JSONObject[] sources = this.objects;
			try {
				JSONObject jsonMessage = sa.editReportMessage(context, sources);
				// A null message or a missing body means there is nothing to send, for example a
				// flush with an empty cache, so nothing is saved either.
				if (jsonMessage == null || jsonMessage.isNull("b")) {
					return;
				}

				boolean isSend = true;
				if (!AgentUtils.isNetworkAvailable(context)) {
					AgentLog.debug("StatsTracker", "Network is unavailable");
					isSend = false;
				}

				if (isSend) {
					int responseCode = ReportUploader.post(context, jsonMessage, "http://gw.analytics.example");
					// Both 200 and 400 clear the cache, so rows the server refused are dropped
					// rather than retried; any other code keeps the body for a later attempt.
					if (responseCode == 200 || responseCode == 400) {
                        ReportCache.clear(context);
						if (responseCode == 200) {
							AgentLog.debug("StatsTracker", "send applog succeed.");
						} else {
							AgentLog.debug("StatsTracker", "send applog refused by server.");
						}
					} else {
						AgentLog.debug("StatsTracker", "send applog failed.");
						ReportCache.save(context, jsonMessage.optJSONObject("b"));
					}
				} else {
					// When offline, the body, which already includes any cached rows merged into
					// it, is saved for the next send.
					ReportCache.save(context, jsonMessage.optJSONObject("b"));
				}
			}catch(Exception e){
				AgentLog.error("StatsTracker", "Exception occurred in sendMessage.", e);
			}
		}

	}

}
