// Stand-in for com.stats.util.PrefsHelper of a bundled analytics SDK: the preferences that keep
// the session state (named like the SDK's other "playdata_agent_" preferences).
package com.stats.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("playdata_agent_state_" + context.getPackageName(),
				Context.MODE_PRIVATE);
	}
}
