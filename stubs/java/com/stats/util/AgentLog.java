// Stand-in for com.stats.util.AgentLog of a bundled analytics SDK: its log, written to the
// Android log.
package com.stats.util;

import android.util.Log;

public class AgentLog {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
