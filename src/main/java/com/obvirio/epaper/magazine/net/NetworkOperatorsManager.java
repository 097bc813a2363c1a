/*
 * Reads carrier and SIM details through the system TelephonyManager, which is fetched once in the
 * constructor. getNetworkOperatorType splits the 5-character SIM operator code into a 3-digit MCC
 * and a 2-digit MNC, then matches them against fixed lists to pick one of the TYPE_ constants. The
 * remaining getters pass TelephonyManager values through, returning null or 0 when the service is
 * unavailable.
 */
package com.obvirio.epaper.magazine.net;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.log.Log;

public class NetworkOperatorsManager {
	
	private final String MCC_CHINA = "460";
	
	public static final int TYPE_CHINA_MOBILE = 1; //中国移动
	public static final int TYPE_CHINA_UNICOM = 2; //中国联通
	public static final int TYPE_CHINA_TELECOM = 3; //中国电信
	public static final int TYPE_CHINA_TIETONG = 4; //中国铁通
	public static final int TYPE_UNKNOW = 5; //未知
	
	private TelephonyManager mTelephonyManager;
	private Context context;
	
	public NetworkOperatorsManager(Context context) {
		this.context = context;
		this.mTelephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	/**
	 * TYPE_UNKNOW is returned when the SIM is not ready, when the operator code is not exactly 5
	 * characters, when the MCC is not "460", or when the MNC is unlisted. For example, "46001"
	 * splits into "460" and "01" and returns TYPE_CHINA_UNICOM.
	 */
	public int getNetworkOperatorType() {
		if (mTelephonyManager == null) {
			return TYPE_UNKNOW;
		}
		if (mTelephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
			Log.w("The sim card is not ready");
		} else {
			String operator = mTelephonyManager.getSimOperator();
			if (operator.length() == 5) {
				String mcc = operator.substring(0, 3);
				String mnc = operator.substring(3);
				
				if (mcc.equals(MCC_CHINA)) {
					if (mnc.equals("00") || mnc.equals("02") || mnc.equals("07")) { // that is CMCC
						return TYPE_CHINA_MOBILE;
					} else if (mnc.equals("01") || mnc.equals("06")) {
						return TYPE_CHINA_UNICOM;
					} else if (mnc.equals("03") || mnc.equals("05")) {
						return TYPE_CHINA_TELECOM;
					} else if (mnc.equals("20")) {
						return TYPE_CHINA_TIETONG;
					}
				}
			}
		}
		return TYPE_UNKNOW;
	}
	
	public int getNetworkType() {
		if (mTelephonyManager != null) {
			return mTelephonyManager.getNetworkType();
		}
		// Returns 0 when there is no TelephonyManager.
		return 0;
	}
	
	public String getSimSerialNumber() {
		if (mTelephonyManager != null) {
			return mTelephonyManager.getSimSerialNumber();
		}
		return null;
	}
	
	public String getSimId() {
		if (mTelephonyManager != null) {
			return mTelephonyManager.getSubscriberId();
		}
		return null;
	}
	
	public String getPhoneNumber() {
		if (mTelephonyManager != null) {
			return mTelephonyManager.getLine1Number();
		}
		return null;
	}
	
	/**
	 * Builds an 11-character number from "139" plus the last 8 characters of the device id. A
	 * 15-character id gives "139" followed by its characters 8 to 15. A null id, or one shorter
	 * than 8 characters, yields a fixed fallback.
	 */
	public String getSimulativePhoneNumber() {
		if (mTelephonyManager == null) {
			return null;
		}
		
		String imei = mTelephonyManager.getDeviceId();
		String number = "";
		
		if (imei == null || imei.length() < 8) {
			number = "13988888888";
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append("139");
			if (imei.length() >= 8) {
				builder.append(imei.substring(imei.length() - 8));
			}
			number = builder.toString();
		}
		
		return number;
	}
	
	/**
	 * Returns null unless the SIM is ready and the operator code has exactly 5 characters. Callers
	 * can therefore rely on a non-null result having that length.
	 */
	public String getSimOperator() {
		String operator = null;
		if (mTelephonyManager == null) {
			return operator;
		}
		if (mTelephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
			Log.w("The sim card is not ready");
		} else {
			String str = mTelephonyManager.getSimOperator();
			if (str.length() == 5) {
				operator = str;
			}
		}
		return operator;
	}
	
	public String getSimOperatorMNC() {
		String operator = getSimOperator();
		if (TextUtils.isEmpty(operator)) {
			return null;
		}
		// The value is known to be 5 characters, so this is always the 2-digit MNC, for example
		// "02" from "46002".
		return operator.substring(3);
	}
	
	public boolean isCMCCNetworkOperator() {
		return mTelephonyManager != null && getNetworkOperatorType() == TYPE_CHINA_MOBILE;
	}
}
