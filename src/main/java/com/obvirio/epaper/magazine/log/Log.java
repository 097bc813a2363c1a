/*
 * Static logging facade over android.util.Log. Each method prefixes the message with the calling
 * class and method name, then forwards it at the matching level, under the fixed tag Magazine or
 * under a tag the caller gives. Every level method except debug checks isEnabled first, so
 * buildMessage's stack capture only runs when logging is on.
 */
package com.obvirio.epaper.magazine.log;

import android.os.Environment;

public class Log {
	protected static final String TAG = "Magazine";
	
	private final static String path = Environment.getExternalStorageDirectory() + "/MobilePaper_MiGu_Mag/cache/log";
	private final static int defaultSaveDays = 7;
	
	private static boolean disable = false;

	private static String buildMessage(String msg){
	    // Stack index 0 is buildMessage and 1 is the public logging method, so 2 is its caller;
	    // this holds only because every public method calls buildMessage directly. Example: Log.w
	    // called from DefaultHtmlFetcherImpl.fetch yields
	    // com.obvirio.epaper.magazine.html.DefaultHtmlFetcherImpl.fetch(): followed by the
	    // message.
	    StackTraceElement stackTraceElement = new Throwable().fillInStackTrace().getStackTrace()[2];
		
		StringBuffer message = new StringBuffer();
		message.append(stackTraceElement.getClassName());
		message.append(".");
		message.append(stackTraceElement.getMethodName());
		message.append("(): ").append(msg);
		toFile(message.toString());
		return message.toString();
    }
    
    public static void d(String msg){
    	if (isEnabled()) {
    		android.util.Log.d(TAG, buildMessage(msg));
    	}
    }
    
    /**
     * The throwable goes to android.util.Log, which appends its stack trace to the entry.
     */
    public static void d(String msg, Throwable tr){
    	if (isEnabled()) {
    		android.util.Log.d(TAG, buildMessage(msg), tr);
    	}
    }
    
    /**
     * Unlike d, this logs even when isEnabled returns false.
     */
    public static void debug(String msg){
    	android.util.Log.d(TAG, buildMessage(msg));
    }
    
    public static void e(String msg){
    	if (isEnabled()) {
    		android.util.Log.e(TAG, buildMessage(msg));
    	}
    }
    
    public static void e(String msg, Throwable tr){
    	if (isEnabled()) {
    		android.util.Log.e(TAG, buildMessage(msg), tr);
    	}
    }
    
    public static void i(String msg){
    	if (isEnabled()) {
    		android.util.Log.i(TAG, buildMessage(msg));
    	}
    }
    
    public static void i(String msg, Throwable tr){
    	if (isEnabled()) {
    		android.util.Log.i(TAG, buildMessage(msg), tr);
    	}	
    }

    /**
     * Gates every method except debug; it is checked before buildMessage, so a disabled call never
     * captures a stack.
     */
    private static boolean isEnabled() {
    	return !disable;
	}


    public static void toFile(String msg){
    }
    
    public static void v(String msg){
    	if (isEnabled()) {
    		android.util.Log.v(TAG, buildMessage(msg));
    	}
    }
    
    public static void v(String msg, Throwable tr){
    	if (isEnabled()) {
    		android.util.Log.v(TAG, buildMessage(msg), tr);
    	}
    }
    
    public static void w(String msg){
    	if (isEnabled()) {
    		android.util.Log.w(TAG, buildMessage(msg));
    	}
    }
    
    public static void w(String msg, Throwable tr){
    	if (isEnabled()) {
    		android.util.Log.w(TAG, buildMessage(msg), tr);
    	}
    }


	/**
	 * The tag-taking overloads behave like the ones above but send the entry under the given tag
	 * instead of TAG.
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
