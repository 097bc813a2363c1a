/*
 * Static entry point that forwards each lifecycle call to one SessionAgent shared by every caller.
 */
package com.fendavel.agent;

import android.content.Context;

/**
 * 统计代理的入口：Activity 在 onResume 中调用 onResume(Context)，在 onPause 中调用 onPause(Context)。
 * 所有 Activity 共用一个 SessionAgent。
 */
public final class StatsAgent {

	/**
	 * Package-visible so that PendingReports.flush can hand this same instance to SendTask.
	 */
	static final SessionAgent agent = new SessionAgent();

	private StatsAgent() {
	}

	public static void onResume(Context context) {
		agent.scheduleResume(context);
	}

	public static void onPause(Context context) {
		agent.schedulePause(context);
	}
}
