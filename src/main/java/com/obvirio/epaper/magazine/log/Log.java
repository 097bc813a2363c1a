package com.obvirio.epaper.magazine.log;

import android.os.Environment;

/**
 * Logging wrapper over android.util.Log. Messages are prefixed with the calling class and method.
 */
public class Log {
	protected static final String TAG = "Magazine";
	
	/**
	 * Neither the path nor the day count is read anywhere in this class.
	 */
	private final static String path = Environment.getExternalStorageDirectory() + "/MobilePaper_MiGu_Mag/cache/log";
	private final static int defaultSaveDays = 7;
	
	/**
	 * Nothing in this class changes this flag, so isEnabled always returns true.
	 */
	private static boolean disable = false;

	private static String buildMessage(String paramString){
	    // Frame 0 is buildMessage and frame 1 is the Log method. Frame 2 is therefore the code
	    // that called Log. Calling buildMessage through another helper layer would report the
	    // wrong caller.
	    StackTraceElement stackTraceElement = new Throwable().fillInStackTrace().getStackTrace()[2];
		
		StringBuffer localStringBuffer = new StringBuffer();
		localStringBuffer.append(stackTraceElement.getClassName());
		localStringBuffer.append(".");
		localStringBuffer.append(stackTraceElement.getMethodName());
		localStringBuffer.append("(): ").append(paramString);
		// toFile has an empty body, so nothing is written to disk.
		toFile(localStringBuffer.toString());
		return localStringBuffer.toString();
    }
    
    public static void d(String paramString){
    	if (isEnabled()) {
    		android.util.Log.d(TAG, buildMessage(paramString));
    	}
    }
    
    public static void d(String paramString, Throwable paramThrowable){
    	if (isEnabled()) {
    		android.util.Log.d(TAG, buildMessage(paramString), paramThrowable);
    	}
    }
    
    /**
     * Logs even when the other methods are disabled, because it skips isEnabled.
     */
    public static void debug(String paramString){
    	android.util.Log.d(TAG, buildMessage(paramString));
    }
    
    public static void e(String paramString){
    	if (isEnabled()) {
    		android.util.Log.e(TAG, buildMessage(paramString));
    	}
    }
    
    public static void e(String paramString, Throwable paramThrowable){
    	if (isEnabled()) {
    		android.util.Log.e(TAG, buildMessage(paramString), paramThrowable);
    	}
    }
    
    public static void i(String paramString){
    	if (isEnabled()) {
    		android.util.Log.i(TAG, buildMessage(paramString));
    	}
    }
    
    public static void i(String paramString, Throwable paramThrowable){
    	if (isEnabled()) {
    		android.util.Log.i(TAG, buildMessage(paramString), paramThrowable);
    	}	
    }

    private static boolean isEnabled() {
    	return !disable;
	}


    public static void toFile(String paramString){
    }
    
    public static void v(String paramString){
    	if (isEnabled()) {
    		android.util.Log.v(TAG, buildMessage(paramString));
    	}
    }
    
    public static void v(String paramString, Throwable paramThrowable){
    	if (isEnabled()) {
    		android.util.Log.v(TAG, buildMessage(paramString), paramThrowable);
    	}
    }
    
    public static void w(String paramString){
    	if (isEnabled()) {
    		android.util.Log.w(TAG, buildMessage(paramString));
    	}
    }
    
    public static void w(String paramString, Throwable paramThrowable){
    	if (isEnabled()) {
    		android.util.Log.w(TAG, buildMessage(paramString), paramThrowable);
    	}
    }


	/**
	 * The tagged overloads use the caller's tag instead of TAG.
	 */
	public static void d(String tag, String msg) {
		if (isEnabled()) {
    		android.util.Log.d(tag, buildMessage(msg));
    	}
	}


	public static void d(String tag, String msg, Throwable tr) {
		if (isEnabled()) {
    		android.util.Log.d(tag, buildMessage(msg), tr);
    	}
	}


	public static void e(String tag, String msg) {
		if (isEnabled()) {
    		android.util.Log.e(tag, buildMessage(msg));
    	}
	}


	public static void e(String tag, String msg, Throwable tr) {
		if (isEnabled()) {
    		android.util.Log.e(tag, buildMessage(msg), tr);
    	}
	}


	public static void i(String tag, String msg) {
		if (isEnabled()) {
    		android.util.Log.i(tag, buildMessage(msg));
    	}
	}


	public static void i(String tag, String msg, Throwable tr) {
		if (isEnabled()) {
    		android.util.Log.i(tag, buildMessage(msg), tr);
    	}
	}


	public static void v(String tag, String msg) {
		if (isEnabled()) {
    		android.util.Log.v(tag, buildMessage(msg));
    	}
	}


	public static void v(String tag, String msg, Throwable tr) {
		if (isEnabled()) {
    		android.util.Log.v(tag, buildMessage(msg), tr);
    	}
	}


	public static void w(String tag, String msg) {
		if (isEnabled()) {
    		android.util.Log.w(tag, buildMessage(msg));
    	}
	}


	public static void w(String tag, String msg, Throwable tr) {
		if (isEnabled()) {
    		android.util.Log.w(tag, buildMessage(msg), tr);
    	}
	}
}
