/*
 * Builds and opens HTTP connections for the app's server requests. requestURLConnection first
 * checks the device's connectivity and the ConfigManager network settings. It then adds the common
 * query parameters with buildHttpParams, applies any host override from serverUrl, and opens the
 * connection without connecting it. requestGetInputStream and requestPostInputStream configure
 * that connection and send the request. They map the response code to either the body stream or a
 * ConnectionException. The did value, read from MagPrefs in the constructor, feeds both the query
 * string and the request headers.
 */
package com.obvirio.epaper.magazine.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.DESPlus;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetConnection {
    
	private static final String TAG_NET = "net";
	
	public static final String GET = "GET";
	
	public static final String POST = "POST";
	
	private Context mContext;
	
	private ConfigManager mConfigManager;
	
	/**
	 * Overwritten in the constructor by the stored UID. When that UID is empty, the did query
	 * parameter and the Phone-Num and User_Id headers are left out.
	 */
	private String did = "200633333703";
	
	public NetConnection(Context context) {
		mContext = context;
		mConfigManager = new ConfigManager(mContext);
		did = new MagPrefs(context).getUID();
	}
	
	/**
	 * 系统属性 magazine.server 设置时，把 url 的 scheme://host[:port] 换成它
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("magazine.server");
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		int start = url.indexOf("://");
		// Only URLs that begin with "http" and contain "://" are rewritten, which covers https as
		// well. Any other string is returned unchanged.
		if (start == -1 || !url.startsWith("http")) {
			return url;
		}
		int end = start + 3;
		// Scans from just after "://" to the first '/', '?' or '#'. If none is found, end reaches
		// the length and the result is the server value alone.
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) == -1) {
			end++;
		}
		return server + url.substring(end);
	}
	
	private String formatUrl(String url) {
		if (url != null) {
			return url.replace("&amp;", "&");
		}
		
		return url;
	}
	
	private boolean isCMWAPOpen() {
		ApnManager apnManager = new ApnManager(mContext);
		return Common.isMobileAvailable(mContext) && apnManager.isCmwapDefaultApn();
	}
	
	private String repaceWords(String requestUrl) {
		if (requestUrl != null) {
			return requestUrl.replace("&amp;", "&");
		}
		
		return "";
	}
	
	/**
	 * Must run before connect(), because request properties cannot be set after the connection is
	 * established. Each Build or version field that is empty becomes "Unknown" so no header value
	 * is blank.
	 */
	private void setRequestPropertys(HttpURLConnection conn) {
		if (conn == null || mConfigManager == null) {
			return;
		}
		
		String factory = Build.MANUFACTURER;
		String model = Build.MODEL;
		String systemVersion = Build.VERSION.RELEASE;
		String softwareVersion = mConfigManager.getSoftwareVersion();
		
		if (TextUtils.isEmpty(factory)) {
			factory = "Unknown";
		}
		if (TextUtils.isEmpty(model)) {
			model = "Unknown";
		}
		if (TextUtils.isEmpty(systemVersion)) {
			systemVersion = "Unknown";
		}
		if (TextUtils.isEmpty(softwareVersion)) {
			softwareVersion = "Unknown";
		}
		
		StringBuffer customUA = new StringBuffer();
		// With a 1080 by 1920 screen, the header begins
		// "SCREEN=1080.1920;VIDEO=176.144_160;FACTORY=...". Fields are separated by ';'.
		customUA.append("SCREEN=").append(mConfigManager.getWidthPixels())
				.append(".").append(mConfigManager.getHeightPixels());
		customUA.append(";VIDEO=176.144_160");
		customUA.append(";FACTORY=" + factory);
		customUA.append(";MODEL=" + model);
		customUA.append(";SYSVERS=" + systemVersion);
		customUA.append(";SOFTVERS=" + softwareVersion);
		
		Log.d("custom_UA=" + customUA);
		conn.setRequestProperty("custom_UA", customUA.toString());
		if (!TextUtils.isEmpty(did)) {
			conn.setRequestProperty("Phone-Num", did);
			conn.setRequestProperty("User_Id", did);
		}
		conn.setRequestProperty("User-Agent", "android;" + systemVersion);
		conn.setRequestProperty("connection", "close");
	}
	
	public HttpURLConnection requestURLConnection(String url)
		throws ConnectionException {
		// The checks run in a fixed order, so each failure maps to its own code. No network gives
		// 2, networking turned off in ConfigManager gives 6, and Wi-Fi-only mode without Wi-Fi
		// gives 7.
		if (!Common.checkNetWorkState(mContext)) {
			throw new ConnectionException(url, 2);
		}
		
		if (!mConfigManager.isNetworkOpen()) {
			throw new ConnectionException(6);
		}
		
		if (mConfigManager.isWifiOnly() && !Common.isWifiAvailable(mContext)) {
			throw new ConnectionException(7);
		}
		
		// Parameters are appended before the host override, so the override changes only the
		// origin and keeps the full query string.
		url = serverUrl(buildHttpParams(url));
		Log.d("connection url = " + url);
		try {
			URL sMuPDFUrl = new URL(url);
			// openConnection does not contact the server. The caller still sets the method,
			// headers and timeouts before connecting.
			return (HttpURLConnection) sMuPDFUrl.openConnection();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new ConnectionException(url, 1);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ConnectionException(url, 1000);
		}
	}
	
	public InputStream requestGetInputStream(String url) throws ConnectionException {

		Log.d(TAG_NET, "requestGetInputStream baseUrl = " + url);
		
		HttpURLConnection connection = requestURLConnection(url);
		int responseCode = 0;
		try {
			setRequestPropertys(connection);
			
			connection.setRequestMethod(GET);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.connect();
			
			responseCode = connection.getResponseCode();
			
			Log.d(TAG_NET, "final url = " + connection.getURL().toString());

			Log.d(TAG_NET, "connection responseCode " + responseCode);
			
			// The response code is bucketed by its hundreds digit, so 204 counts as success and
			// 404 gives code 1001. Codes outside 2xx to 5xx fall through to the 999 exception
			// below.
			if (responseCode / 100 == 2) {
				// The connection is left open for the returned stream, so the caller owns reading
				// and closing it.
				InputStream is = connection.getInputStream();
				Log.v("data", is.toString());
				return is;
			} else if (responseCode / 100 == 3) {
				connection.disconnect();
				throw new ConnectionException(url, 1003);
			} else if (responseCode / 100 == 4) {
				connection.disconnect();
				throw new ConnectionException(url, 1001);
			} else if (responseCode / 100 == 5) {
				connection.disconnect();
				throw new ConnectionException(url, 1002);
			}
		} catch (IOException e) {
			e.printStackTrace();
			
			Log.d(TAG_NET, "requestGetInputStream IOException " + e.getMessage());
			
			Log.d(TAG_NET, "requestGetInputStream IOException final url = " + connection.getURL().toString());
			throw new ConnectionException(url, 1000);
		}
		connection.disconnect();
		throw new ConnectionException("Connection GET input stream fail, the response code is " + responseCode,
				999);
	}

	/**
	 * Unlike the GET path, this sends no custom_UA, id or User-Agent headers, only the form
	 * Content-Type. The values string is written as the request body.
	 */
	public InputStream requestPostInputStream(String url, String values) throws ConnectionException {
		
		HttpURLConnection connection = requestURLConnection(url);
		int responseCode = 0;
		try {
			connection.setRequestMethod(POST);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			
			out.write(values.getBytes());
			out.flush();
			out.close();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// getResponseCode sends the buffered body and waits for the reply. The same
			// hundreds-digit mapping as the GET path applies.
			responseCode = connection.getResponseCode();

			Log.d("Net connection responseCode " + responseCode);
			
			if (responseCode / 100 == 2) {
				return connection.getInputStream();
			} else if (responseCode / 100 == 3) {
				connection.disconnect();
				throw new ConnectionException(url, 1003);
			} else if (responseCode / 100 == 4) {
				connection.disconnect();
				throw new ConnectionException(url, 1001);
			} else if (responseCode / 100 == 5) {
				connection.disconnect();
				throw new ConnectionException(url, 1002);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new ConnectionException(url, 1000);
		}
		connection.disconnect();
		throw new ConnectionException("Connection POST input stream fail, the response code is " + responseCode,
				999);
	}
	
	public String buildHttpParams(String httpUrl) {
		StringBuilder param = new StringBuilder();
		param.append(formatUrl(httpUrl));
		
		if (param.indexOf("?") == -1) {
			param.append("?");
		} else {
			param.append("&");
		}
		
		param.append("ver=");
		param.append("1.07");
		if (!TextUtils.isEmpty(did)) {
			param.append("&did=");
			param.append(did);
		}
		param.append("&ct=");
		param.append(mConfigManager.getCt());
		param.append("&mlevel=");
		param.append(mConfigManager.getMlevel());
		param.append("&crbt=");
		param.append(mConfigManager.getCrbt());
		param.append("&scode=");
		param.append("mag.migu");
		param.append("&pcode=");
		param.append("migu");
		param.append("&from=");
		param.append(mConfigManager.getFrom());
		// The ch and subch keys are always present, with an empty value when ConfigManager has
		// none.
		param.append("&ch=");
		if (!TextUtils.isEmpty(mConfigManager.getCH())) {
			param.append(mConfigManager.getCH());
		}
		param.append("&subch=");
		if (!TextUtils.isEmpty(mConfigManager.getSubCH())) {
			param.append(mConfigManager.getSubCH());
		}
		
		Log.d(TAG_NET, "imei = " + ConnUtils.IMEI + " imsi = " + ConnUtils.IMSI);
		// Each identifier is added only when non-empty. The imei, imsi and mbe values are passed
		// through DESPlus.encode first.
		if (!TextUtils.isEmpty(ConnUtils.IMEI)) {
			param.append("&imei=").append(DESPlus.encode(ConnUtils.IMEI));
		}
		if (!TextUtils.isEmpty(ConnUtils.IMSI)) {
			param.append("&imsi=").append(DESPlus.encode(ConnUtils.IMSI));
		}
		if(!TextUtils.isEmpty(ConnUtils.IMSI)){
			param.append("&lin=").append(ConnUtils.IMSI);
		}
		
		String phone = AccountManager.getUserPhone(mContext);
		if (!TextUtils.isEmpty(phone)) {
			param.append("&mbe=").append(DESPlus.encode(phone));
		}
		
		//网络类型后缀：2位
		//02_CMWAP
		//03_CMNET
		//04_WIFI
		if (isCMWAPOpen()) {
			param.append("&NetWorkID=02");
			Log.d("http response by mobile wap");
		} else if (Common.isWifiAvailable(mContext)) {
			param.append("&NetWorkID=04");
			Log.d("http response by wifi");
		} else {
			param.append("&NetWorkID=03");
			Log.d("http response by mobile net");
		}
		
		// Replaces "&amp;" again so that any such sequence coming from the appended config values
		// is also turned into "&".
		return repaceWords(param.toString());
	}
	
}
