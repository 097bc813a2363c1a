/*
 * Wraps one private SharedPreferences file, named by fileName, behind typed getters and setters
 * for app settings: login flags, sync version and last-modified strings, a download counter,
 * timestamps and reminder switches. Every method reopens that file through the stored Context,
 * either through the generic get*ValueByKey and save*Value helpers or by calling SharedPreferences
 * directly. Defaults are chosen per key at read time and are never written. The interval checks
 * compare stored epoch milliseconds with the current time. The music-listen checks combine the
 * network state reported by Common with the stored flags.
 */
package com.obvirio.epaper.magazine.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class MagPrefs {

	/**
	 * Log tag, used only by initForUpgrade.
	 */
	private static final String TAG_PREFS = "prefs";
	
	/**
	 * Name of the single preferences file every method opens; all keys below live in this one
	 * store, so each key string must be distinct or two settings would share a value.
	 */
	private final String fileName = "magazine";
	
	private final String KEY_UID = "uid";
	private final String KEY_MOBILE_NUM = "mobile";
	private final String KEY_LAST_READ = "last_read";
	
	private final String KEY_HOME_TAB_LAST_MODIFY   = "home_tab_last_modify";
	private final String KEY_HOME_RECOMMEND_NEWS_VER   = "recommend_news_ver";
	private final String KEY_HOME_RECOMMEND_SPECIAL_VER = "recommend_special_ver";
	private final String KEY_HOME_CLASSIFY_VER  = "classify_ver";
	
	private final String KEY_APP_FIRST_LAUNCH = "app_first_launch";
	private final String KEY_MAG_DOWNLOAD_COUNT = "mag_download_count";
	private final String KEY_MAG_RECOMMEND_BLOCK = "mag_recommend_block";
	
	private final String KEY_ONLINE_NEWS_TAB_VER  = "online_news_tab_ver";
	private final String KEY_ONLINE_NEWS_TITLE_VER  = "online_news_title_ver";
	private final String KEY_ONLINE_NEWS_TAB_LAST_MODIFY  = "online_news_tab_last_modify";
	private final String KEY_ONLINE_NEWS_CURRENT_CHANNEL = "online_news_current_channel";
	
	private final String KEY_ACCOUNT_LOGIN = "account_login";
    private final String KEY_ACCOUNT_SAVE_PASSWORD = "account_save_password";
    private final String KEY_ACCOUNT_AUTO_LOGIN = "account_auto_login";
    private final String KEY_ACCOUNT_SEND_MESSAGE = "account_send_message";
    private final String KEY_MAGAZINE_ORDER_LASTMODIFY = "mag_order_lastmodify";
    private final String KEY_MAGAZINE_ORDER_VERSION = "mag_order_version";
    private final String KEY_VERSION_UPGRADE_NOT_REMIND = "version_upgrade_not_remind";
    private final String KEY_ONLY_IN_WIFI_PLAY = "only_in_wifi_play";
    private final String KEY_ONLY_IN_WIFI_AUTO_DOWNLOAD_PAPER = "auto_download_paper";
    private final String KEY_ACCOUNT_TOKEN_LOGIN = "account_token_login";
    private final String KEY_LAST_READ_POSITION_NOT_REMIND = "last_read_position_not_remind";
    private final String KEY_VERSION_CODE = "version_code";
    private final String KEY_PUSH_PANEL_DONE_TIME = "push_panel_done_time";
    private final String KEY_UPGRADE_DONE_TIME = "upgrade_done_time";
    private final String KEY_HAS_NEW_VERSION = "has_new_version";
    private final String KEY_HAS_EDIT_CHANNEL = "has_edit_channel";
    private final String KEY_AUTO_TOKEN_LOGIN="auto_token_login";
    private final String KEY_MOBILE_DATA_REMIND = "mobile_data_remind";
    private final String KEY_IMEI = "imei";
    private final String KEY_IMSI = "imsi";
    private final String KEY_TOKEN = "token";
    private final String KEY_NEVER_SHOW_ALERT = "never_show_alert";
    private final String KEY_WILL_CLEAR_APP_CACHE = "will_clear_app_cache";
    
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in int before widening to long;
     * isNeedShowPushPanel measures elapsed time against it.
     */
    private final static long PUSH_PANEL_INTERVAL = 24 * 60 * 60 * 1000;
    /**
     * Also one day, the gap isNeedUpgrade requires since the stored upgrade time.
     */
    private final static long UPGRADE_INTERVAL = 24 * 60 * 60 * 1000;
	
	/**
	 * Context used on every call to open the preferences file, kept for the object's lifetime.
	 */
	private Context mContext = null;
	
	public MagPrefs(Context context){
		mContext = context;
	}
	
	/**
	 * Lets a caller tell an unset key from one that holds a value equal to a getter's default,
	 * which the get* helpers cannot distinguish.
	 */
	public boolean contains(String key){
		SharedPreferences s = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return s.contains(key);
	}
	
	/**
	 * Reads the string under online_news_notify_list, where each entry is followed by ￥, and adds
	 * every non-empty piece to the given set, creating a HashSet if set is null. With nothing
	 * stored, the argument is returned unchanged, so it may still be null. Example: "a￥b￥" splits
	 * into a and b; the isEmpty check drops empty pieces such as the one between two adjacent
	 * separators.
	 */
	public Set getReadPush(Set set){
		
		SharedPreferences s = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE); 
		String tempstr = s.getString("online_news_notify_list", ""); 
		
		//is have value
		if(tempstr.isEmpty())
            return set;
		
		//tempstr > set
		String[] readpush = tempstr.split("￥");
		if(set == null)
			set = new HashSet();
		
		for(String str : readpush)
			if(!str.isEmpty())
				set.add(str);
		
		return set; 
	}
	
	/**
	 * Writes the set in the format getReadPush splits on: each element's toString followed by ￥,
	 * in the set's iteration order. A value is put only for a non-empty set, so a null or empty
	 * set leaves the stored list as it was.
	 */
	public void setReadPush(Set set){//set > tempstr
		SharedPreferences.Editor edit = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		String tempstr = "";
		if(set != null && !set.isEmpty()){
			for(Object o : set.toArray())
				tempstr += o.toString() +"￥";
			
			edit.putString("online_news_notify_list", tempstr);
		}
		edit.commit();
		edit.apply();
	}
	
	public String getUID(){
		return getStringValueByKey(KEY_UID);
	}
	
	public void setUID(String uid){
		saveStringValueToSharePreference(KEY_UID, uid);
	}
	
	public String getPrefsMobileNum(){
		return getStringValueByKey(KEY_MOBILE_NUM);
	}
	
	public void setPrefsMobileNum(String mobile){
		saveStringValueToSharePreference(KEY_MOBILE_NUM, mobile);
	}
	
	public String getLastReadPaper(){
		return getStringValueByKey(KEY_LAST_READ);
	}
	
	public void saveLastReadPaper(String paperId){
		saveStringValueToSharePreference(KEY_LAST_READ, paperId);
	}
	
	/**
	 * Same result as getAppFirstLaunch, true until false has been stored.
	 */
	public boolean isAppFirstLaunch(){
		return getAppFirstLaunch();
	}
	
	public boolean getAppFirstLaunch(){
		return getBooleanValueByKey(KEY_APP_FIRST_LAUNCH, true);
	}
	
	/**
	 * The Boolean is unboxed when passed on, so null throws NullPointerException.
	 */
	public void setAppFirstLaunch(Boolean value){
		saveBooleanValueToSharePreference(KEY_APP_FIRST_LAUNCH, value);
	}
	
	/**
	 * Read, add, write: starts from 0 when the count is absent, so stored 3 with i = 2 saves 5,
	 * and a negative i lowers the count.
	 */
	public void addMagDownloadCount(int i){
		
		int magCount = getIntValueByKey(KEY_MAG_DOWNLOAD_COUNT, 0);

		saveIntValueToSharePreferences(KEY_MAG_DOWNLOAD_COUNT, magCount + i);
	}
	
	/**
	 * Uses the one-argument getter, so an absent count reads as -1 here, while addMagDownloadCount
	 * treats it as 0.
	 */
	public int getMagDownloadCount(){
		
		return getIntValueByKey(KEY_MAG_DOWNLOAD_COUNT);
		
	}
	
	public String getHomeTabLastModify(){
		return getStringValueByKey(KEY_HOME_TAB_LAST_MODIFY);
	}
	
	public void setHomeTabLastModify(String value){
		saveStringValueToSharePreference(KEY_HOME_TAB_LAST_MODIFY, value);
	}	

	public String getHomeRecommendSpecialVer(String magazineId) {
		return getStringValueByKey(KEY_HOME_RECOMMEND_SPECIAL_VER);
	}
	
	public void setHomeRecommendSpecialVer(String value) {
		saveStringValueToSharePreference(KEY_HOME_RECOMMEND_SPECIAL_VER, value);
	}	
	
	
	public String getHomeRecommendNewsVer(){
		return getStringValueByKey(KEY_HOME_RECOMMEND_NEWS_VER);
	}
	
	public void setHomeRecommendNewsVer(String value){
		saveStringValueToSharePreference(KEY_HOME_RECOMMEND_NEWS_VER, value);
	}
	
	public String getHomeClassifyVer(){
		return getStringValueByKey(KEY_HOME_CLASSIFY_VER);
	}
	
	public void setHomeClassifyVer(String value){
		saveStringValueToSharePreference(KEY_HOME_CLASSIFY_VER, value);
	}
	
	
	public String getMagRecommendBlockVer(){
		return getStringValueByKey(KEY_MAG_RECOMMEND_BLOCK);
	}
	
	public void setMagRecommendBlockVer(String value){
		saveStringValueToSharePreference(KEY_MAG_RECOMMEND_BLOCK, value);
	}
	
	
	public String getOnlineNewsTabVer(){
		return getStringValueByKey(KEY_ONLINE_NEWS_TAB_VER);
	}
	
	public void setOnlineNewsTabVer(String value){
		saveStringValueToSharePreference(KEY_ONLINE_NEWS_TAB_VER, value);
	}
	
	public String getOnlineNewsTitleVer(){
		return getStringValueByKey(KEY_ONLINE_NEWS_TITLE_VER);
	}
	
	public void setOnlineNewsTitleVer(String value){
		saveStringValueToSharePreference(KEY_ONLINE_NEWS_TITLE_VER, value);
	}
	
	public String getOnlineNewsCurrentChannel(){
		return getStringValueByKey(KEY_ONLINE_NEWS_CURRENT_CHANNEL);
	}
	
	public void setOnlineNewsCurrentChannel(String value){
		saveStringValueToSharePreference(KEY_ONLINE_NEWS_CURRENT_CHANNEL, value);
	}
	
	public String getOnlineNewsTabLastModify(){
		return getStringValueByKey(KEY_ONLINE_NEWS_TAB_LAST_MODIFY);
	}
	
	public void setOnlineNewsTabLastModify(String value){
		saveStringValueToSharePreference(KEY_ONLINE_NEWS_TAB_LAST_MODIFY, value);
	}
	
	//support "Integer" result type
	public Integer getIntValueByKey(String key) {
		// Returns -1 for an absent key; SharedPreferences.getInt throws ClassCastException if the
		// key holds a different type.
		SharedPreferences s = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return s.getInt(key, -1);
	}

	/**
	 * Caller-chosen default, used where 0 must mean unset, as for the download count and the
	 * version code.
	 */
	public Integer getIntValueByKey(String key, int defaultValue) {
		SharedPreferences s = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return s.getInt(key, defaultValue);
	}

	public Float getFloatValueByKey(String key) {
		SharedPreferences s = mContext.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		// Absent key reads as -1.
		return s.getFloat(key, -1);
	}

	public Long getLongValueByKey(String key) {
		SharedPreferences s = mContext.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		// Absent key reads as 0, which the interval checks treat as never done.
		return s.getLong(key, 0);
	}

	public Long getLongValueByKey(String key, long defaultValue) {
		SharedPreferences s = mContext.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		return s.getLong(key, defaultValue);
	}

	// support "Boolean" result type
	public Boolean getBooleanValueByKey(String key) {
		SharedPreferences s = mContext.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		// Absent key reads as false; the two-argument overload below serves keys that default to
		// true.
		return s.getBoolean(key, false);
	}

	public Boolean getBooleanValueByKey(String key, boolean defaultValue) {
		SharedPreferences s = mContext.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		return s.getBoolean(key, defaultValue);
	}

	// support "String" result type
	public String getStringValueByKey(String key) {
		SharedPreferences s = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Absent key reads as null, so every string getter in this class returns null until its
		// setter has run.
		return s.getString(key, null);
	}

	/**
	 * @param key
	 * @return return value in SharedPreferences which stored by the key, and remove the key-value
	 * from SharedPreferences
	 */
	public Integer getIntValueAndRemoveByKey(String key) {
		// Reads before removing, so the result is the value present at call time, or -1 if absent;
		// the removal is then committed separately.
		Integer result = getIntValueByKey(key);
		removeSharePreferences(key);
		return result;
	}

	public void saveIntValueToSharePreferences(String key, int value) {
		SharedPreferences s = mContext.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		editor.putInt(key, value);
		// commit writes synchronously before returning, so a read right after sees the new value;
		// the other save helpers follow the same pattern.
		editor.commit();
	}

	public void saveFloatValueToSharePreferences(String key, float value) {
		SharedPreferences s = mContext.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public void saveLongValueToSharePreferences(String key, long value) {
		SharedPreferences s = mContext.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void saveBooleanValueToSharePreference(String key, boolean value) {
		SharedPreferences s = mContext.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void saveStringValueToSharePreference(String key, String value) {
		SharedPreferences s = mContext.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Removing an absent key changes nothing; after removal, reads return each getter's default.
	 */
	public void removeSharePreferences(String key) {
		SharedPreferences s = mContext.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		editor.remove(key);
		editor.commit();
	}
	
	public boolean getAutoLogin(){
		SharedPreferences s = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Defaults to true, so auto login is on until set false.
		return s.getBoolean(KEY_ACCOUNT_AUTO_LOGIN, true);
	}
	
	public void setAutoLogin(boolean value){
		saveBooleanValueToSharePreference(KEY_ACCOUNT_AUTO_LOGIN, value);
	}
	
	public boolean getIsLogin(){
		// Defaults to false through the one-argument getter.
		return getBooleanValueByKey(KEY_ACCOUNT_LOGIN);
	}
	
	public void setIsLogin(boolean value){
		saveBooleanValueToSharePreference(KEY_ACCOUNT_LOGIN, value);
	}
	
	
	public boolean getIsendMsg(){
		return getBooleanValueByKey(KEY_ACCOUNT_SEND_MESSAGE);
	}
	
	public void setIsSendMsg(boolean value){
		saveBooleanValueToSharePreference(KEY_ACCOUNT_SEND_MESSAGE, value);
	}
	
	
	public String getOrderListLastModify(){
		return getStringValueByKey(KEY_MAGAZINE_ORDER_LASTMODIFY);
	}
	
	public void setOrderListLastModify(String value){
		saveStringValueToSharePreference(KEY_MAGAZINE_ORDER_LASTMODIFY, value);
	}
	
	
	public String getOrderVersion(){
		return getStringValueByKey(KEY_MAGAZINE_ORDER_VERSION);
	}
	
	public void setOrderVersion(String value){
		saveStringValueToSharePreference(KEY_MAGAZINE_ORDER_VERSION, value);
	}
	
	public boolean getOnlyInWifiAutoDownloadMag(){
		SharedPreferences s = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Defaults to true until the user turns it off.
		return s.getBoolean(KEY_ONLY_IN_WIFI_AUTO_DOWNLOAD_PAPER, true);
		
	}
	
	public void setOnlyInWifiAutoDownloadMag(boolean value){
		saveBooleanValueToSharePreference(KEY_ONLY_IN_WIFI_AUTO_DOWNLOAD_PAPER, value);
	}
	
	public boolean getOnlyInWifiPlay(){
		SharedPreferences s = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Defaults to false, so playback is allowed on mobile data until enabled.
		return s.getBoolean(KEY_ONLY_IN_WIFI_PLAY, false);
	}
	
	public void setOnlyInWifiPlay(boolean value){
		saveBooleanValueToSharePreference(KEY_ONLY_IN_WIFI_PLAY, value);
	}
	
	public void setTokenLogin(boolean value){
		saveBooleanValueToSharePreference(KEY_ACCOUNT_TOKEN_LOGIN, value);
	}
	
	public boolean getTokenLogin(){
		return getBooleanValueByKey(KEY_ACCOUNT_TOKEN_LOGIN);
	}
	
	public void setSavePassword(boolean value){
		saveBooleanValueToSharePreference(KEY_ACCOUNT_SAVE_PASSWORD, value);
	}
	
	public boolean getSavePassword(){
		SharedPreferences s = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Defaults to true.
		return s.getBoolean(KEY_ACCOUNT_SAVE_PASSWORD, true);
	}
	
	public void setAwardIsRead(boolean value){
		SharedPreferences s = mContext.getSharedPreferences( fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		// Uses a literal key rather than a constant; getAwardIsRead must use the same string.
		editor.putBoolean("award_is_read", value);
		editor.commit(); 
	}
	
	public boolean getAwardIsRead(){
		SharedPreferences s = mContext.getSharedPreferences( fileName, Context.MODE_PRIVATE);
		// Defaults to true when never written.
		return s.getBoolean("award_is_read", true); 
	}
	
	public void setLastReadNotRemind(boolean value){
		saveBooleanValueToSharePreference(KEY_LAST_READ_POSITION_NOT_REMIND, value);
	}
	
	public boolean isLastReadNotRemind(){
		// Defaults to false, so the reminder shows until set.
		return getBooleanValueByKey(KEY_LAST_READ_POSITION_NOT_REMIND, false);
	}
	
	public void setUpgradeNotRemind(boolean flag){
		saveBooleanValueToSharePreference(KEY_VERSION_UPGRADE_NOT_REMIND, flag);
	}
	
	public boolean isUpgradeNotRemind(){
		return getBooleanValueByKey(KEY_VERSION_UPGRADE_NOT_REMIND, false);
	}
	
	public boolean isNeedUpgrade(){
		// True when more than one day has passed since the stored upgrade time. With the default
		// 0, from a fresh install or initForUpgrade, the difference is the whole current epoch
		// time, so it is true. Example: stored at t and checked at t + 86,400,001 ms gives true;
		// at exactly t + 86,400,000 it gives false because the comparison is strict.
		return (new Date().getTime() - getUpgradeDoneTime()) > UPGRADE_INTERVAL;
	}
	
	public void setVersionCode(int version){
		saveIntValueToSharePreferences(KEY_VERSION_CODE, version);
	}
	
	public int getVersionCode(){
		// Defaults to 0 when no version has been stored.
		return getIntValueByKey(KEY_VERSION_CODE, 0);
	}
	
	public void setPushPanelDoneTime(long time){
		saveLongValueToSharePreferences(KEY_PUSH_PANEL_DONE_TIME, time);
	}
	
	public long getPushPanelDoneTime(){
		return getLongValueByKey(KEY_PUSH_PANEL_DONE_TIME, 0);
	}
	
	public void setUpgradeDoneTime(long time){
		saveLongValueToSharePreferences(KEY_UPGRADE_DONE_TIME, time);
	}
	
	public void setHasNewVersion(boolean flag){
		saveBooleanValueToSharePreference(KEY_HAS_NEW_VERSION, flag);
	}
	
	public boolean getHasNewVersion(){
		return getBooleanValueByKey(KEY_HAS_NEW_VERSION, false);
	}
	
	public long getUpgradeDoneTime(){
		return getLongValueByKey(KEY_UPGRADE_DONE_TIME, 0);
	}
	
	public boolean isNeedShowPushPanel(){
		// Same one-day rule as isNeedUpgrade, applied to the push panel time; an unset time of 0
		// makes it true.
		return (new Date().getTime() - getPushPanelDoneTime()) > PUSH_PANEL_INTERVAL;
	}
	
	public void setHasEditChannel(boolean hasEditChannel){
		saveBooleanValueToSharePreference(KEY_HAS_EDIT_CHANNEL, hasEditChannel);
	}
	
	public boolean getHasEditChannel(){
		return getBooleanValueByKey(KEY_HAS_EDIT_CHANNEL, false);
	}
	
	public void setAutoTokenLogin(boolean value){
		saveBooleanValueToSharePreference(KEY_AUTO_TOKEN_LOGIN, value);
	}
	
	public boolean getAutoTokenLogin(){
		// Defaults to true.
		return getBooleanValueByKey(KEY_AUTO_TOKEN_LOGIN, true);//default true
	}
	
	public void setMobileDataRemind(boolean value){
		saveBooleanValueToSharePreference(KEY_MOBILE_DATA_REMIND, value);
	}
	
	public boolean getMobileDataRemind(){
		// Defaults to true, so the mobile-data reminder is on until the user turns it off.
		return getBooleanValueByKey(KEY_MOBILE_DATA_REMIND, true);
	}
	
	public void setIMEI(String value){
		saveStringValueToSharePreference(KEY_IMEI, value);
	}
	
	public String getIMEI(){
		return getStringValueByKey(KEY_IMEI);
	}
	
	public void setIMSI(String value){
		saveStringValueToSharePreference(KEY_IMSI, value);
	}
	
	public String getIMSI(){
		return getStringValueByKey(KEY_IMSI);
	}
	
	public String getToken(){
		return getStringValueByKey(KEY_TOKEN);
	}
	
	public void setNeverShowAlert(boolean value){
		saveBooleanValueToSharePreference(KEY_NEVER_SHOW_ALERT, value);
	}
	
	public void setWillClearAppCache(){
		// Only ever stores true.
		saveBooleanValueToSharePreference(KEY_WILL_CLEAR_APP_CACHE, true);
	}
	
	public boolean isNeedRemindForMusicListenByWifiSetting(){
		// True when Common reports a mobile connection and the only-on-Wi-Fi playback setting is
		// on.
		return Common.isNetworkConnectedByMobile(mContext) && getOnlyInWifiPlay();
	}
	
	public boolean isNeedRemindForMusicListenByMobileDataReminder(){
		// True when Common reports a mobile connection and the mobile-data reminder is enabled,
		// which it is by default.
		return Common.isNetworkConnectedByMobile(mContext) && getMobileDataRemind();
	}
	
	public boolean isNeedRemindForMusicListen(){
		//当前连接手机网络
		return isNeedRemindForMusicListenByWifiSetting() || isNeedRemindForMusicListenByMobileDataReminder();
	}
	
	/**
	 * Resets first launch to true and both done times to 0, which makes isNeedShowPushPanel and
	 * isNeedUpgrade return true on their next call, and clears the new-version flag. Login, token
	 * and sync-version keys are left as they are.
	 */
	public void initForUpgrade(){
		Log.d(TAG_PREFS, "initForUpgrade()");
		setAppFirstLaunch(true);
		setPushPanelDoneTime(0);
		setUpgradeDoneTime(0);
		setHasNewVersion(false);
	}
	
}
