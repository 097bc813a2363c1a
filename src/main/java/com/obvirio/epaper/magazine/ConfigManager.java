/*
 * Collects device, channel, account and version settings when constructed, then answers later
 * queries from those cached values, from shared preferences and from MagPrefs. The constructor
 * reads display metrics, channel codes from BuildConfigure, and member level and tone state from
 * AccountManager, and fills the static build number once per process. getSoftwareVersion builds an
 * underscore-separated version string from the client name, the installed versionName and the
 * build number. checkVersionUpdate parses a string of that same shape to decide whether a newer
 * version is offered. The static from is overwritten by each construction and read by
 * getClientName.
 */
package com.obvirio.epaper.magazine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ConfigManager {

	public static final String version = "1.07";

	public static final int DEFAULT_SAVE_DAYS = 7;
	
	public static final int defaultTimeOut = 10000;
	public static final long defaultScheduleInterval=60*1000;
	public static final String HtmlTag_default="";
	/**
	 * Static, so every instance shares the yyMMdd value computed by the first construction; later
	 * constructions keep it.
	 */
	private static String buildNumber="";
	/**
	 * Static, so each new ConfigManager replaces the value that getFrom and getClientName return
	 * for all instances.
	 */
	public static String from = "";
	public static final String scode = "mag.migu";
	public static final String pcode = "migu";	
	public static final int cs = 141; 
	public static boolean sIsForceUpdate = false;
	public static boolean sIsLoadMusicInfo = false;
	
	private Context mContext;

	private float density; // 屏幕像素密度
	private int widthPixels;
	private int heightPixels;
	
	public  String ch="";		// 主渠道号 
	public  String subch="";	// 子渠道号
	public  String mLevel="0"; 	// 用户等级 
	public  boolean crbt=false; // CRBT 状态
	
	private SharedPreferences sharePrefs;
	private MagPrefs mMagPrefs;
	private final String GREECE_VERSION = "release";
	public ConfigManager(Context context) {
		mContext = context;
		mMagPrefs = new MagPrefs(mContext);
		new AccountManager(mContext);

		sharePrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		from = BuildConfigure.getFrom(mContext);
		ch 			= BuildConfigure.getCH();
		subch		= BuildConfigure.getSubCH();
		mLevel 		= String.valueOf(AccountManager.getMemberLevel(context));
		crbt		= AccountManager.isOpentone(context);
		
		
		if(TextUtils.isEmpty(buildNumber)){
			buildNumber = this.getBuildNumber();
		}
	}
	
	/**
	 * Parses both strings as decimal integers and returns true only when the first is strictly
	 * greater; equal values give false.
	 */
	private boolean compareString(String newVersion,String oldVersion){
		Integer nV =Integer.valueOf(newVersion);
		Integer oV = Integer.valueOf(oldVersion);
		if(nV.intValue() > oV.intValue()){
			return true;
		}
		return false;
	}
	public final boolean checkVersionUpdate(String version){
		boolean isupdate=false;
		String[] vArr=version.split("_");
		
		if(null != vArr && vArr.length == 5){
			String[] newVersionArray = vArr[3].substring(1).split("\\.");
			
			if(null != newVersionArray && newVersionArray.length == 4){
				PackageInfo info = null;
				try {
					info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				} catch (Exception e) {
				}
				if (info != null && !TextUtils.isEmpty(info.versionName)){
					String[] oldVersionArray=info.versionName.split("\\.");
					for(int index=0;index<oldVersionArray.length;index++){
						isupdate=compareString(newVersionArray[index],oldVersionArray[index]);
						
						if(isupdate){
							return isupdate;
						}
						if(compareString(oldVersionArray[index],newVersionArray[index])){
							return false;
						}
					}
				}
			}
		}
		
		
		return isupdate;
	}
	public final void saveFontSettingValue(String value){
		if (sharePrefs != null){
			SharedPreferences.Editor editor = sharePrefs.edit();
			editor.putString(mContext.getString(R.string.setting_key_font_size), value);
			editor.commit();
		} 
	}
	
	/**
	 * Returns "1" when nothing was saved or preferences are unavailable.
	 */
	public final String getFontSettingValue(){
		return sharePrefs != null ? sharePrefs.getString(mContext.getString(R.string.setting_key_font_size), "1") : "1";
	}
	
	/**
	 * True only when the wifi-only auto-download preference is on and wifi is currently available.
	 */
	public final boolean isAutoDownloadMag(){
		return mMagPrefs.getOnlyInWifiAutoDownloadMag() && Common.isWifiAvailable(mContext);
	}
	
	/**
	 * Reads the boolean under the setting_key_play_error key, defaulting to true when unset or
	 * when preferences are unavailable.
	 */
	public final boolean isNetworkOpen(){
		boolean isNetworkOpen = true;
		if(sharePrefs != null){
			String key = mContext.getResources().getString(R.string.setting_key_play_error);
			isNetworkOpen = sharePrefs.getBoolean(key, true);
			Log.d("net work open = " + isNetworkOpen);
		}
		return isNetworkOpen;
	}
	
	public final boolean isWifiOnly(){
		boolean isWifiOnly = false;
		if(sharePrefs != null){
			String key = mContext.getResources().getString(R.string.setting_key_wifi_only);
			isWifiOnly = sharePrefs.getBoolean(key, false);
			Log.d("wifiOnly = " + isWifiOnly);
		}
		return isWifiOnly;
	}
	
	/**
	 * Joins the client name, the fixed _480.800 segment, v plus the installed versionName (0.0.1
	 * if unreadable), a dot with the build number, and _release.
	 */
	public final String getSoftwareVersion(){
		StringBuilder softversion=new StringBuilder();
		
		softversion.append(getClientName());
		softversion.append("_480.800");
		softversion.append("_v");

		PackageInfo info = null;
		try {
			info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (Exception e) {
		}
		if (info != null && !TextUtils.isEmpty(info.versionName)) {
			softversion.append(info.versionName);
		} else {
			softversion.append("0.0.1");
		}
		softversion.append(".").append(buildNumber);
		softversion.append("_").append(GREECE_VERSION);
		return softversion.toString();
	}

	/**
	 * Same tail as getSoftwareVersion without the client name and fixed segment, e.g.
	 * v1.2.9.NNNNNN_release.
	 */
	public final String getSimpleSoftwareVersion(){
		StringBuilder softversion=new StringBuilder();
		PackageInfo info = null;
		softversion.append("v");
		try {
			info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (Exception e) {
		}
		if (info != null && !TextUtils.isEmpty(info.versionName)) {
			softversion.append(info.versionName);
		} else {
			softversion.append("0.0.1");
		}
		softversion.append(".").append(buildNumber);
		softversion.append("_").append(GREECE_VERSION);
		
		return softversion.toString();
	}
	
	public final String getCt(){
		return Common.isWifiAvailable(mContext) ? "0" : "1";
	}
	public final int getWidthPixels() {
		return widthPixels;
	}
	
	public final int getHeightPixels() {
		return heightPixels;
	}
	
	public final float getDensity(){
		return density;
	}
	
	public final String getClientName(){
		return scode + "_" + "android" + "."+ getFrom();
	}
	
	public final String getFrom(){
		return from;
	}	
	
public final String getCH(){
		
		return ch;
	}
	public final String getSubCH(){
		return subch;
	}
	public final String getMlevel(){
		
		return mLevel;
	}
	/**
	 * Encodes the tone state read at construction as "1" or "0"; it is not refreshed afterwards.
	 */
	public final String getCrbt(){
		
		return crbt ? "1" : "0";
	}
	
	/**
	 * Formats the current device date as six yyMMdd digits; results can differ between calls, so
	 * the constructor keeps only the first in buildNumber.
	 */
	public final String getBuildNumber(){
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyMMdd");
		String time=sdf.format(new Date());
		Log.i("buildNumber: "+time);
		return time;
	}

}
