// Stand-in for com.stats.util.ReportCache of a bundled analytics SDK: it keeps the body of a
// report that could not be sent (preferences "playdata_agent_cache_<package>", key "body", the
// JSON text) until a send succeeds and clears it.
package com.stats.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class ReportCache {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("playdata_agent_cache_" + context.getPackageName(),
				Context.MODE_PRIVATE);
	}

	/** Keeps body in place of any kept before. */
	public static void save(Context context, JSONObject body) {
		if (body == null) {
			clear(context);
		} else {
			prefs(context).edit().putString("body", body.toString()).commit();
		}
	}

	public static void clear(Context context) {
		prefs(context).edit().remove("body").commit();
	}
}
