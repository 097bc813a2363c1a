/*
 * Carries the outcome of a background task back to its caller. The success flag is fixed by the
 * constructor and has no setter. An exception, a parsed XML object, a bitmap and the cache file
 * name are optional and filled in through setters, so a getter returns null for anything the task
 * did not set.
 */
package com.obvirio.epaper.magazine.core;

import android.graphics.Bitmap;

import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;

/**
 * 
 * 异步任务的结果包含的内容
 * 
 */
public class AsyncTaskResult {
	/**
	 * True only when the task reached a usable result; on failure, exception usually says why.
	 */
	private boolean success;
	private Exception exception;
	private XmlObject mXmlObject;
	private Bitmap mBitmap = null;
	private int mType = -1;
	private String cacheFileName;

	public AsyncTaskResult(boolean success) {
		super();
		this.success = success;
	}
	
	public AsyncTaskResult(boolean success, Exception e) {
		super();
		this.success = success;
		this.exception = e;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}

	public String getCacheFileName() {
		return cacheFileName;
	}
	
	public Exception getException() {
		return exception;
	}
	
	public XmlObject getXmlObject() {
		return mXmlObject;
	}
	
	public boolean isSuccess() {
		return success;
	}
	
	public void setBitmap(Bitmap bmp) {
		mBitmap = bmp;
	}

	public void setCacheFileName(String fileName) {
		this.cacheFileName = fileName;
	}
	
	public void setException(Exception e) {
		this.exception = e;
	}
	
	public void setXmlObject(XmlObject object) {
		this.mXmlObject = object;
	}
}
