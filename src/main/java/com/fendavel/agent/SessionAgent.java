/*
 * Tracks app usage sessions from activity resume and pause calls and turns them into JSON reports.
 * scheduleResume and schedulePause post tasks to one HandlerThread, so onResume2 and onPause2 run
 * in posting order off the caller's thread. They share state through the preferences from
 * PrefsHelper: session id, start and end millis, accumulated duration, per-activity times and the
 * last location. A resume more than sessionTimeout after the last pause starts a new session and
 * queues a SendTask with the previous session's end record and the new session's start record.
 * editReportMessage merges those records with cached rows and adds a device and app header.
 */
package com.fendavel.agent;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.stats.util.AgentLog;
import com.stats.util.AgentUtils;
import com.stats.util.HashUtils;
import com.stats.util.PrefsHelper;
import com.stats.util.ReportCache;
import com.stats.model.GameInfo;
import com.stats.model.TrafficInfo;

import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SessionAgent {
	/**
	 * Handler on the StatsTracker thread; every resume, pause and send task runs there in the
	 * order posted.
	 */
	private Handler handler;
	/**
	 * SendTask holds this while building and uploading a message, so sends don't interleave.
	 */
	Object flushLock = new Object();

	private String channel;
	private String appKey;
	private String currentActivity;
	private GameInfo gameInfo;

	/**
	 * Forced to 1 whenever a resume finds no network; at a new session it is reloaded from the
	 * online-setting preferences only if it is -1.
	 */
	int reportPolicy = 1;
	// 是否统计activity
	private boolean collectActivities = true;
	// 是否统计gps数据
	private boolean collectLocation = true;

	/**
	 * Milliseconds allowed between a pause and the next resume before a new session starts. For
	 * example, a pause at 10:00:00 followed by a resume at 10:00:31 starts a new session.
	 */
	private long sessionTimeout = 30 * 1000L;

	/**
	 * Pending report rows, driven by the same worker handler.
	 */
	private PendingReports cache;

	/**
	 * The thread is started first because the Handler needs its running Looper.
	 */
	SessionAgent() {
		HandlerThread thread = new HandlerThread("StatsTracker");
		thread.start();
		handler = new Handler(thread.getLooper());
		cache = new PendingReports(handler);
	}

	/**
	 * Builds the end-of-session record from the stored session, so it must run before onResume2
	 * resets those keys. Returns null on first launch (no session_id) or on any exception.
	 */
	private JSONObject buildLastSessionReport(Context context, SharedPreferences prefs) {
		JSONObject sessionJSON = null;
		String sessionId = prefs.getString("session_id", null);
		if (sessionId == null) {
			// first start
			AgentLog.debug("StatsTracker", "first start app, so no sessionId.");
			return null;
		}
		// Accumulated foreground milliseconds written by onPause2, sent as whole seconds; for
		// example, 95500 ms becomes 95.
		long duration = Long.valueOf(prefs.getLong("duration", 0));

		sessionJSON = new JSONObject();
		try {
			sessionJSON.put("s", sessionId);// session id
			sessionJSON.put("t", AgentUtils.currentTime());
			sessionJSON.put("d", duration / 1000); // duration,转换为秒
			// event_type selects the body array the record lands in; editReportMessage removes it
			// before sending.
			sessionJSON.put("event_type", "t");

			addActivities(sessionJSON, prefs);

			// traffic info
			TrafficInfo info = readTrafficDelta(context, prefs);
			if (info != null) {
				sessionJSON.put("dr", info.downBytes);
				sessionJSON.put("ur", info.upBytes);
			}

			// Location is sent only if onPause2 stored one during this session; a new session
			// removes the marker key.
			if (collectLocation && prefs.contains("last_terminate_location_time")) {
				sessionJSON.put("l", prefs.getFloat("lat", 0));
				sessionJSON.put("n", prefs.getFloat("lng", 0));
				sessionJSON.put("a", prefs.getFloat("alt", 0));
				sessionJSON.put("g", prefs.getLong("gps_time", 0));
			}
		} catch (Exception e) {
			AgentLog.error("StatsTracker", "Exception Ocurred in reportLastEndSession", e);
			sessionJSON = null;
		}
		return sessionJSON;
	}

	/**
	 * Builds the session-start record with the current time and, if collection is on and a fix
	 * exists, the last known location. Returns null on a JSON error.
	 */
	private JSONObject buildNewSessionReport(Context context, String sessionId) {
		JSONObject sessionJSON = new JSONObject();
		try {
			sessionJSON.put("s", sessionId);
			sessionJSON.put("t", AgentUtils.currentTime());
			sessionJSON.put("event_type", "l");
			if (collectLocation) {
				Location location = AgentUtils.getLastLocation(context);
				if (location != null) {
					sessionJSON.put("n", location.getLongitude());
					sessionJSON.put("l", location.getLatitude());
					sessionJSON.put("a", location.getAltitude());
					sessionJSON.put("g", location.getTime());
				}
			}
		} catch (JSONException e) {
			sessionJSON = null;
			AgentLog.error("StatsTracker", "json error in reportNewSession", e);
		}
		return sessionJSON;
	}

	/**
	 * Converts the ';'-joined string written by onPause2, e.g. "[a.Main,12];[a.Detail,3]", into an
	 * array of arrays under "ac". An empty string adds nothing. A piece that fails to parse throws
	 * to the caller, which then returns a null report.
	 */
	private void addActivities(JSONObject pagemodule, SharedPreferences prefs)
			throws JSONException {
		if (collectActivities) {
			String pefStr = prefs.getString("activites", "");
			if (!"".equals(pefStr)) {
				String activityArrays[] = pefStr.split(";");
				JSONArray activityJSONs = new JSONArray();
				for (int i = 0; i < activityArrays.length; i++) {
					String pageStr = activityArrays[i];
					activityJSONs.put(new JSONArray(pageStr));
				}
				pagemodule.put("ac", activityJSONs);
			}
		}
	}

	/**
	 * @return the download/upload traffic since the last stored values, or null
	 */
	@TargetApi(8)
	private static TrafficInfo readTrafficDelta(Context context, SharedPreferences prefs) {
		TrafficInfo sv = null;
		try {
			if (Build.VERSION.SDK_INT >= 8) {
				int uid = context.getApplicationInfo().uid;
				if (uid != -1) {
					long dr = TrafficStats.getUidRxBytes(uid);
					long ur = TrafficStats.getUidTxBytes(uid);

					// The current totals are always stored. A delta is returned only if both
					// previous values and both differences are positive. For example, stored down
					// 1000 and now 1500 gives downBytes 500. A counter that dropped since the last
					// read gives a negative delta and null.
					if (dr > 0 && ur > 0) {
						long previousUT = prefs.getLong("traffics_up", -1);
						long previousDT = prefs.getLong("traffics_down", -1);
						prefs.edit().putLong("traffics_up", ur)
								.putLong("traffics_down", dr).commit();

						if (previousUT > 0 && previousDT > 0) {
							long dTr = dr - previousDT;
							long dTu = ur - previousUT;
							if (dTr > 0 && dTu > 0) {
								sv = new TrafficInfo();
								sv.downBytes = dTr;
								sv.upBytes = dTu;
							}
						}
					}
				}
			} else {
				// < SDK 2.2
				AgentLog.debug("StatsTracker", "sdk less than 2.2 not support TrafficStats.");
			}
		} catch (Exception e) {
			AgentLog.error("StatsTracker", "Exception Ocurred in getUpDownOfTraffice", e);
		}

		return sv;
	}

	/**
	 * Falls back to AgentUtils on every call while no key has been set.
	 */
	private String getAppKey(Context context) {
		if (appKey == null) {
			return AgentUtils.getAppKey(context);
		}
		return appKey;
	}

	final synchronized void onResume2(Context context) {
		if (context == null) {
			AgentLog.error("StatsTracker", "unexpected null context in onResume.");
			return;
		}

		String appKey = getAppKey(context);
		if (TextUtils.isEmpty(appKey)) {
			AgentLog.error("StatsTracker", "Appkey is null, empty or incorrent.");
			return;
		}

		// Remembered so onPause2 can check that the pause belongs to this activity class.
		currentActivity = context.getClass().getName();

		if (!AgentUtils.isNetworkAvailable(context)) {
			reportPolicy = 1;
		}

		SharedPreferences prefs = PrefsHelper.getPrefs(context);
		long lastExitTime = prefs.getLong("end_millis", -1);
		long nowTime = System.currentTimeMillis();
		// end_millis is -1 on first run and while an activity is still resumed, so nowTime - (-1)
		// exceeds the timeout and starts a new session. Otherwise, a pause 20 s ago continues the
		// session and one 40 s ago starts a new one.
		boolean newSession = (nowTime - lastExitTime) > sessionTimeout;

		if (newSession) {
			if (reportPolicy == -1) {
				SharedPreferences onlineCfg = context.getSharedPreferences(
						"playdata_agent_online_setting_" + context.getPackageName(),
						Context.MODE_PRIVATE);
				if (onlineCfg.getInt("playdata_net_report_policy", -1) != -1) {
					reportPolicy = onlineCfg.getInt("playdata_net_report_policy", 1);
				} else {
					reportPolicy = 1;
				}
			}

			// Must be built before the editor below resets session_id, duration, activities and
			// the location marker.
			JSONObject lastSession = buildLastSessionReport(context, prefs);

			long sessionStartTime = System.currentTimeMillis();
			StringBuilder sb = new StringBuilder();
			// The session id is a hash of the start time, the app key and the encoded device id,
			// so each new session gets a new id.
			sb.append(sessionStartTime).append(appKey).append(HashUtils.encode(AgentUtils.getDeviceId(context)));
			String sessionId = AgentUtils.hash(sb.toString());

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("session_id", sessionId);
			editor.putLong("start_millis", sessionStartTime);
			editor.putLong("end_millis", -1);
			editor.putLong("duration", 0);
			editor.putString("activites", "");
			editor.remove("last_terminate_location_time");
			editor.commit();

			JSONObject newSessionJSON = buildNewSessionReport(context, sessionId);

			// lastSession is null on first start; editReportMessage skips null entries.
			JSONObject[] sessions = { lastSession, newSessionJSON };
			handler.post(new SendTask(this, context, sessions));
			AgentLog.debug("StatsTracker", "Start new session: " + sessionId);
		} else {
			// Within the timeout, the session id and accumulated duration are kept and only the
			// activity timer restarts.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("start_millis", System.currentTimeMillis());
			editor.putLong("end_millis", -1);
			editor.commit();
			AgentLog.debug("StatsTracker",
					"Continue current session: "
							+ prefs.getString("session_id", null));
		}
	}

	/**
	 * Builds the "h" header with package, device, app, network, carrier and user fields. Returns
	 * null when the app key is empty or any step throws.
	 */
	private JSONObject buildHeaderInfo(Context context) {
		JSONObject headerJSON = new JSONObject();
		String deviceId = AgentUtils.getDeviceId(context);
		String appKey = getAppKey(context);
		if (TextUtils.isEmpty(appKey)) {
			AgentLog.error("StatsTracker", "Appkey is null, empty or incorrent.");
			return null;
		}

		try {
			headerJSON.put("pk", context.getPackageName());
			headerJSON.put("d", deviceId);
			headerJSON.put("o", "Android");
			headerJSON.put("ak", appKey);
			headerJSON.put("av", AgentUtils.getAppVersion(context));
			headerJSON.put("sv", SdkVersion.getVersion());

			headerJSON.put("r", AgentUtils.getResolution(context));
			headerJSON.put("cn", AgentUtils.getCountry(context));
			headerJSON.put("ov", Build.VERSION.RELEASE);
			headerJSON.put("dm", Build.MODEL);
			headerJSON.put("t", AgentUtils.getTelephonyInfo(context));
			headerJSON.put("st", "Android");
			// The channel is looked up once and then kept in the field, including after
			// truncation.
			if (channel == null) {
				channel = AgentUtils.getChannel(context);
			}
            
			// A channel with characters other than word characters and dots aborts the whole
			// header; a valid one longer than 20 chars is cut to its first 20.
			if (!Pattern.compile("[\\w\\.]*").matcher(channel).matches())
				throw new Exception("The value of channel is illegal.");
			if (channel.length() > 20)
				channel = channel.substring(0, 20);
			headerJSON.put("ch", channel);
			headerJSON.put("l", AgentUtils.getLocale(context));
			headerJSON.put("ca", AgentUtils.getCarrier(context));
			// net[0] is the connection class and net[1] the mobile subtype name. Both stay
			// "Unknown" without the permission or without an active network.
			String net[] = new String[] { "Unknown", "Unknown" };
			if (AgentUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (manager != null) {
					NetworkInfo netinfo = manager.getActiveNetworkInfo();
					if (netinfo != null) {
						if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
							net[0] = "Wi-Fi";
						} else if (netinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							int subType = netinfo.getSubtype();
							// GPRS, EDGE and CDMA count as 2G; every other mobile subtype is
							// labelled 3G.
							if (subType == TelephonyManager.NETWORK_TYPE_GPRS
									|| subType == TelephonyManager.NETWORK_TYPE_EDGE || subType == TelephonyManager.NETWORK_TYPE_CDMA) {
								net[0] = "2G";
							} else {
								net[0] = "3G";
							}
							net[1] = netinfo.getSubtypeName();
						}
					}
				}
			}
			// The subtype "ab" is sent only when not on Wi-Fi.
			if (!net[0].equals("Wi-Fi")) {
				headerJSON.put("a", net[0]);
				headerJSON.put("ab", net[1]);
			} else {
				headerJSON.put("a", net[0]);
			}
			String mcc = AgentUtils.getMcc(context);
			if (!TextUtils.isEmpty(mcc)) {
				headerJSON.put("m", mcc);
			}
			headerJSON.put("vo", AgentUtils.getVendorInfo(context));
			headerJSON.put("c", AgentUtils.getCpuInfo());

			if (gameInfo != null) {
				if (!TextUtils.isEmpty(gameInfo.version)) {
					headerJSON.put("gv", gameInfo.version);
				}
				if (!TextUtils.isEmpty(gameInfo.region)) {
					headerJSON.put("gr", gameInfo.region);
				}
			}

			SharedPreferences userPrefs = context.getSharedPreferences(
					"playdata_agent_user_" + context.getPackageName(), Context.MODE_PRIVATE);
			// User profile fields are added only when set; -1 and the empty string mean unset.
			if (userPrefs.getInt("gender", -1) != -1) {
				headerJSON.put("s", userPrefs.getInt("gender", -1));
			}
			if (userPrefs.getInt("age", -1) != -1) {
				headerJSON.put("e", userPrefs.getInt("age", -1));
			}
			if (!"".equals(userPrefs.getString("user_id", ""))) {
				headerJSON.put("i", userPrefs.getString("user_id", ""));
			}
			if (!"".equals(userPrefs.getString("id_source", ""))) {
				headerJSON.put("u", URLEncoder.encode(userPrefs.getString("id_source", "")));
			}

			long firstActiveTime = PrefsHelper.getPrefs(context).getLong("rt", 0);
			// A stored first-active time of 0 means none has been recorded, so the key is omitted.
			if (firstActiveTime != 0) {
				headerJSON.put("rt", firstActiveTime);
			}
		} catch (Exception e) {
			headerJSON = null;
			AgentLog.error("StatsTracker", "Exception occurred in getHeaderInfo", e);
		}

		return headerJSON;
	}

	final synchronized void onPause2(Context context) {
		if (context == null) {
			AgentLog.error("StatsTracker", "unexpected null context in onPause.");
			return;
		}

		String appKey = getAppKey(context);
		if (TextUtils.isEmpty(appKey)) {
			AgentLog.error("StatsTracker", "Appkey is null, empty or incorrent.");
			return;
		}

		String activityName = context.getClass().getName();
		// A pause for a class other than the last resumed one is ignored, so its time is not
		// credited to another page.
		if (!activityName.equals(currentActivity)) {
			AgentLog.error("StatsTracker", "onPause() called without or before onResume().");
			return;
		}

		SharedPreferences prefs = PrefsHelper.getPrefs(context);
		long startTime = prefs.getLong("start_millis", -1);
		// start_millis is -1 after a pause or before any resume. The location update and the flush
		// below still run in that case.
		if (startTime == -1) {
			AgentLog.error("StatsTracker", "onPause() called before onResume");
		} else {
			long nowTime = System.currentTimeMillis();
			// For example, a resume at 1000 ms and a pause at 13500 ms add 12500 ms to duration
			// and append "[cls,12]".
			long activityDuration = nowTime - startTime;
			long duration = prefs.getLong("duration", 0);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("start_millis", -1);
			// end_millis is what the next onResume2 compares against sessionTimeout.
			editor.putLong("end_millis", nowTime);
			editor.putLong("duration", duration + activityDuration);

			if (collectActivities) {
				String pageName = activityName;
				String activityPrefs = prefs.getString("activites", "");

				// Entries are joined by ';' so addActivities can split them; seconds are truncated
				// by integer division.
				String newPagData = (!"".equals(activityPrefs)) ? activityPrefs
						+ ";"
						: activityPrefs;
				newPagData += "[" + pageName
						+ "," + activityDuration / 1000 + "]";
				editor.putString("activites", newPagData);
			}

			editor.commit();
		}

		// The stored fix and marker time feed the end-of-session record built at the next new
		// session.
		if (collectLocation) {
			Location location = AgentUtils.getLastLocation(context);
			if (location != null) {
				prefs.edit()
						.putFloat("lng", (float) location.getLongitude())
						.putFloat("lat", (float) location.getLatitude())
						.putFloat("alt", (float) location.getAltitude())
						.putLong("gps_time", location.getTime())
						.putLong("last_terminate_location_time", System.currentTimeMillis())
						.commit();
			}
		}

		// Every accepted pause also flushes the pending rows through PendingReports.
		flushPending(context);
	}

	private synchronized void flushPending(Context context){
		cache.flush(context);
	}

	/***
	 * 编辑需要发送的报文，通过合并当前的sources和cache中保存的的rows来创建报文
	 * @return the json message to send, or null
	 */
	final JSONObject editReportMessage(Context context, JSONObject[] sources) {
		// Starts from the cached body and appends each non-null source to the array named by its
		// event_type. For example, a "t" record and an "l" record give {"t":[...],"l":[...]}
		// merged with any cached arrays of the same names.
		JSONObject result = null;
		try {
			JSONObject jsonBody = cache.load(context);
			for (JSONObject jo : sources) {
				if (jo == null) {
					continue;
				}
				// The key is removed from the source object itself, so it is not sent inside the
				// record.
				String event_type = (String) jo.remove("event_type");
				// An "f" source only asks for the cache to be sent. With nothing cached, the whole
				// message is null and SendTask stops.
				if ("f".equals(event_type)) {
					// flush event, not session.
					if (jsonBody == null || jsonBody.length() == 0) {
						AgentLog.debug("StatsTracker", "No cache message to flush.");
						return null;
					}
				} else {
					if (jsonBody == null) {
						jsonBody = new JSONObject();
					}
					if (jsonBody.isNull(event_type)) {
						JSONArray value = new JSONArray();
						value.put(jo);
						jsonBody.put(event_type, value);
					} else {
						JSONArray value = jsonBody.getJSONArray(event_type);
						value.put(jo);
					}
				}
			}

			// Without a header the whole message is null, so SendTask neither sends nor saves the
			// merged body.
			JSONObject jsonHeader = buildHeaderInfo(context);
			if (jsonHeader == null) {
				return null;
			}
			result = new JSONObject();
			result.put("h", jsonHeader);
			result.put("b", jsonBody);
		} catch (JSONException e) {
			AgentLog.error("StatsTracker", "json error in editReportMessage.", e);
            // On a JSON error the saved report cache is cleared and null is returned.
            ReportCache.clear(context);

		} catch (Exception e) {
			AgentLog.error("StatsTracker", "Exception occurred in editReportMessage.", e);
		}

		return result;
	}

	/**
	 * Posting to the worker thread keeps resume and pause handling in call order and off the
	 * caller's thread.
	 */
	final void scheduleResume(Context context){
		handler.post(new ResumeTask(this, context));
	}
	
	/**
	 * Queued behind any earlier resume task, so onPause2 sees the currentActivity that resume
	 * recorded.
	 */
	final void schedulePause(Context context){
		handler.post(new PauseTask(this, context));
	}
}
