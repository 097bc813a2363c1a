package com.obvirio.epaper.magazine.utils;

import com.obvirio.epaper.magazine.entity.UserInfo;

public interface AccountManager$OnUserLoginLisenter {
	public static final int ERROR_RESPONSE_NULL = 0;
	public static final int ERROR_PHONE_NUMBER_INVALID = 1;
	public static final int ERROR_RESPONSE_CODE = 2;
	public static final int ERROR_INVALID_IMEI_IMSI = 3;
	public static final int ERROR_TOKEN_LOGIN_TURN_OFF = 4;
	public static final int ERROR_DID_EMPTY = 5;
	public static final int ERROR_CANCEL = 6;
	public static final int ERROR_USERNAME_TOO_LONG = 7;
	public static final int ERROR_AUTO_ACCOUNT_LOGIN_TURN_OFF = 8;
	
	public static final int ERROR_OTHER = 10;
	public void onAccountLoginSuccees(UserInfo info);
	public void onAccountLoginFail(int errorCode, Object obj);  
	public void onTokenLoginSuccess(UserInfo info);
	public void onTokenLoginFail(int errorCode, Object obj); 
}
