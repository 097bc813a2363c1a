// Stand-in for com.stats.util.AgentUtils of a bundled analytics SDK: the device, app and network
// facts the session agent reports. The app key is the manifest meta-data AGENT_APPKEY (none
// keeps the agent off), the channel the manifest meta-data CHANNEL.
package com.stats.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AgentUtils {

	/** Now, as "yyyy-MM-dd HH:mm:ss". */
	public static String currentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static Object metaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.get(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The manifest meta-data AGENT_APPKEY, or null. */
	public static String getAppKey(Context context) {
		Object key = metaData(context, "AGENT_APPKEY");
		return key == null ? null : String.valueOf(key);
	}

	/** The manifest meta-data CHANNEL, or "Unknown". */
	public static String getChannel(Context context) {
		Object channel = metaData(context, "CHANNEL");
		return channel == null ? "Unknown" : String.valueOf(channel);
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "Unknown";
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The network operator's name. */
	public static String getCarrier(Context context) {
		TelephonyManager tm = telephony(context);
		return tm == null ? "Unknown" : tm.getNetworkOperatorName();
	}

	/** The mobile country code, or null when there is no operator. */
	public static String getMcc(Context context) {
		TelephonyManager tm = telephony(context);
		String operator = tm == null ? null : tm.getNetworkOperator();
		return operator == null || operator.length() < 3 ? null : operator.substring(0, 3);
	}

	/** The phone type: GSM, CDMA, SIP or NONE. */
	public static String getTelephonyInfo(Context context) {
		TelephonyManager tm = telephony(context);
		int type = tm == null ? TelephonyManager.PHONE_TYPE_NONE : tm.getPhoneType();
		switch (type) {
		case TelephonyManager.PHONE_TYPE_GSM:
			return "GSM";
		case TelephonyManager.PHONE_TYPE_CDMA:
			return "CDMA";
		case TelephonyManager.PHONE_TYPE_SIP:
			return "SIP";
		default:
			return "NONE";
		}
	}

	public static String getCountry(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	public static String getLocale(Context context) {
		return context.getResources().getConfiguration().locale.toString();
	}

	/** The screen size in pixels, as "width*height". */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getVendorInfo(Context context) {
		return Build.MANUFACTURER;
	}

	public static String getCpuInfo() {
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "Unknown";
	}

	/** The Android id, or "" when there is none. */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The last known location, when the app may read it; else null. */
	public static Location getLastLocation(Context context) {
		if (!hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				&& !hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			return null;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location location = lm.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** The MD5 digest of value, in lower-case hex (the session id). */
	public static String hash(String value) {
		return HashUtils.encode(value);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
