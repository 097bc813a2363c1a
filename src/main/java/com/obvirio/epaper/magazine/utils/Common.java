/*
 * Static helpers used across the app: network checks through ConnectivityManager, device and
 * package identifiers, running task and service lookups, stream and digest conversion, parsing a
 * cached page XML file, and launching browser or SMS actions. No state is kept between calls. Most
 * lookups catch failures and return a default such as false, 0 or null, while the stream, digest
 * and SMS helpers let exceptions reach the caller.
 */
package com.obvirio.epaper.magazine.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.obvirio.epaper.file.FileUtil;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common {

	/* AP的URI */
	private static final Uri DEFAULT_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * Used both as the cursor column name and as the value that column is compared to.
	 */
	private static final String CMMM_NAME = "";
	private static final String TAG_COMMON = "common";

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 * @description
	 */
	public static boolean checkNetWorkState(Context context) {
		// The device counts as online when either Wi-Fi or the mobile network is both available
		// and connected.
		return Common.isWifiAvailable(context)
				|| Common.isMobileAvailable(context);
	}

	/**
	 * 是否开启wifi开关
	 * 
	 * @param context
	 * @return
	 * @description
	 */
	public static boolean checkWifiState(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// This is the same test as isWifiAvailable: Wi-Fi must be available and connected, not
		// merely switched on.
		return (mWifi.isAvailable() && mWifi.isConnected());
	}

	/**
	 * 获取IMEI
	 * 
	 * @param context
	 * @return
	 * @description
	 */
	public static String getIMEI(Context context) {
		String mIMEI = "";
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The empty default is kept only when there is no TelephonyManager; otherwise the device
		// id is returned as is.
		if (mTelephonyManager != null) {
			mIMEI = mTelephonyManager.getDeviceId();
		}
		return mIMEI;
	}

	/**
	 * 获取IMSI
	 * 
	 * @param context
	 * @return
	 * @description
	 */
	public static String getIMSI(Context context) {
		String imsi = "";
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// As in getIMEI, the empty default survives only without a TelephonyManager, and the
		// subscriber id is logged before it is returned.
		if (mTelephonyManager != null) {
			imsi = mTelephonyManager.getSubscriberId();
		}
		Log.d(TAG_COMMON, "getIMSI() imsi =" + imsi);
		return imsi;
	}

	/**
	 * 获取当前程序的VersionCode
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 when the package manager cannot find this app's own package.
		int versionCode = 0;
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Reads 4096-byte chunks until read returns -1, then decodes all the bytes with the platform
	 * default charset. The stream is left open.
	 */
	public static String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toString();
	}

	/**
	 * 判断activiy是否正在运行
	 */
	public static boolean isActivityRunning(Context context, String activityName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the two most recent tasks are checked. A match on either the base or the top
		// activity counts, so activityName must be the fully qualified class name.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(2);
		for (int i = 0; i < list.size(); i++) {
			ActivityManager.RunningTaskInfo info = list.get(i);
			if (info.baseActivity.getClassName().equals(activityName)
					|| info.topActivity.getClassName().equals(activityName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断默认APN是否可用
	 * 
	 * @param context
	 * @return
	 * @description
	 */
	public static boolean isCMMMDefaultAPNAvailable(Context context) {
		Boolean isAvailable = false;
		Cursor mCursor = null;
		try {
			String projection[] = { "_id, apn, type, current" };
			mCursor = context.getContentResolver().query(DEFAULT_APN_URI,
					projection, null, null, null);
			// Rows are scanned until one has a column value equal to CMMM_NAME, ignoring case,
			// while Wi-Fi is not connected. Any exception leaves the result false, and the cursor
			// is closed afterwards.
			while (mCursor != null && mCursor.moveToNext()) {
				String s = mCursor.getString(mCursor
						.getColumnIndex(CMMM_NAME));
				if (CMMM_NAME.toLowerCase().equals(s.toLowerCase())
						&& !checkWifiState(context)) {
					isAvailable = true;
					break;
				}
				isAvailable = false;
			}
		} catch (Exception execption) {
			execption.printStackTrace();
		}

		if (mCursor != null) {
			mCursor.close();
		}

		return isAvailable;
	}

	/**
	 * 判断外部存储(SD卡)是否可用
	 * 
	 * @return
	 */
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * A null NetworkInfo for the mobile type gives false.
	 */
	public static boolean isMobileAvailable(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetWork = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (mNetWork != null && mNetWork.isAvailable() && mNetWork.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isMobileNum(String num) {

		Pattern pattern = Pattern
				.compile("");

		// matches requires the whole string to fit the pattern, not just part of it. The result is
		// printed to standard output before it is returned.
		Matcher matcher = pattern.matcher(num);
		System.out.println(matcher.matches() + "---");
		return matcher.matches();
	}

	/**
	 * 当前网络是否可用
	 * 
	 * @param context
	 * @return 返回true网络可用，false网络不可用
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (null != ni && ni.isConnected())
			return true;

		return false;
	}
	public static boolean isNetworkConnectedByMobile(Context context) {
		// Checks only the active network's type, not whether it is connected.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (null != ni && ni.getType() == ConnectivityManager.TYPE_MOBILE)
			return true;
		return false;
	}
	public static boolean isServiceRunning(Context context, String serviceName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares every running service by exact fully qualified class name, as AlarmReceiver
		// does with DownloadService.class.getName(). An empty list gives false.
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
		boolean isServiceRunning = false;
		if (serviceList.size() > 0) {
			for (int i = 0; i < serviceList.size(); i++) {				
				if (serviceList.get(i).service.getClassName()
						.equals(serviceName)) {
					isServiceRunning = true;
					break;
				}
			}
		}
		return isServiceRunning;
	}

	public static boolean isWifiAvailable(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetWork = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mWiFiNetWork != null && mWiFiNetWork.isAvailable()
				&& mWiFiNetWork.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 从缓存中获取xml文件数据
	 * 
	 * @param context
	 * @param xmlName
	 * @return
	 */
	public static XmlPage loadFileFromCache(Context context, String xmlName) {
		// context.getCacheDir()获取应用cache目录
		String xmlPath = context.getCacheDir().getAbsolutePath()
				+ File.separator + xmlName;
		XmlPage page = null;
		InputStream is = null;
		// A missing file, a FileNotFoundException or a ParserException yields null. The stream is
		// closed in finally on every path.
		if (FileUtil.isExist(xmlPath)) {
			try {
				is = new FileInputStream(xmlPath);
				PageTypeXmlParser parser = new PageTypeXmlParser();
				// The parser's result is cast to XmlPage, so the cached file must hold that page
				// type.
				page = (XmlPage) parser.parse(is);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ParserException e1) {
				e1.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return page;
	}

	public static String md5(String md5) throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		char[] md5String = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		MessageDigest md = MessageDigest.getInstance("");
		md.update(md5.getBytes(""));

		byte[] data = (byte[]) md.digest();

		int i = 0;
		char[] out = new char[data.length * 2];
		int k;
		// Each digest byte becomes two lowercase hex characters, high nibble first, so 0xA5 gives
		// 'a' then '5'. The mask is needed because b is sign-extended before the shift: for 0xFF,
		// b >>> 4 is a large int whose low four bits are 15, giving 'f'.
		for (k = 0; i < data.length; ++i) {
			byte b = data[i];
			out[(k++)] = md5String[15 & b >>> 4];
			out[(k++)] = md5String[(15 & b)];
		}
		return new String(out);
	}

	public static void openUrlByBrowser(Context context, String url) {
		Uri uri = Uri.parse(url);

		// No FLAG_ACTIVITY_NEW_TASK is set, so the context should be an Activity. If no app can
		// view the URI, startActivity throws.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		context.startActivity(intent);
	}

	public static InputStream printInputStream(InputStream in)
			throws IOException {
		byte[] b = new byte[1024];
		int len;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while ((len = in.read(b)) != -1) {
			out.write(b, 0, len);
		}
		// The source stream is fully consumed here. Callers must read the returned in-memory copy,
		// which holds the same bytes that were logged as UTF-8.
		byte[] out2 = out.toByteArray();

		Log.d(new String(out2, "UTF-8"));
		return new ByteArrayInputStream(out2);
	}

	/**
	 * 通过系统发短信
	 * 
	 * @param context
	 * @param mobile
	 * @param msg
	 * @description
	 */
	public static void sendSMSBySys(Context context, String mobile, String msg) {
		Uri smsToUri = Uri.parse("smsto:" + mobile);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		// 此处必加
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The SMS app opens with the number and text filled in, and the user still has to send the
		// message.
		intent.putExtra("sms_body", msg);
		context.startActivity(intent);
	}

	/**
	 * 发送短信,直接发送
	 * 
	 * @param telnum 手机号
	 * @param smsStr 短信内容
	 */
	public static void sendSMSBySys(String telnum, String smsStr) {

		SmsManager VipSms = SmsManager.getDefault();

		// Text longer than 70 characters is split with divideMessage, and each part is sent as its
		// own message. No sent or delivery PendingIntent is passed, so no result broadcast
		// follows.
		if (smsStr.length() > 70) {
			List<String> contents = VipSms.divideMessage(smsStr);

			for (String sms : contents) {
				VipSms.sendTextMessage(telnum, null, sms, null, null);
			}

		} else {
			VipSms.sendTextMessage(telnum, null, smsStr, null, null);
		}
	}
}
