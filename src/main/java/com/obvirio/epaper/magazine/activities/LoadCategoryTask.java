/*
 * Loads a sub category page in two steps: doInBackground only records the URL, and onPostExecute,
 * back on the UI thread, starts a CacheXmlAsynTask for that URL and the activity's cache file,
 * passing the activity along. isShow decides whether the progress dialog stays up.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.core.CacheXmlAsynTask;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

/**
 * Async task used to load the sub paper category page.
 * 
 */
@SuppressLint("NewApi")
class LoadCategoryTask extends AsyncTask<String, Void, XmlPage> {

	final MagazineCategoryItemActivity activity;
	Context mContext;
	boolean isShow;
	String url;

	public LoadCategoryTask(MagazineCategoryItemActivity activity, Context context, boolean isShow) {
		this.activity = activity;
		this.mContext = context;
		this.isShow = isShow;
	}

	// only records the url, the actual loading is done by CacheXmlAsynTask
	@Override
	protected XmlPage doInBackground(String... params) {
		url = params[0];
		return null;
	}

	@Override
	protected void onPostExecute(XmlPage result) {
		super.onPostExecute(result);
		// Stops before dismissing the dialog or starting a fetch for an activity that is closing.
		if(activity.isFinishing()){
			Log.w(getClass().getName() + " is finishing.");
			return;
		}
		// When isShow is true the dialog stays visible until the activity's handleResult dismisses
		// it after the fetch.
		if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing() && !isShow) {
			activity.mProgressDialog.dismiss();
		}
		Log.d( "---------refresh = " + activity.cacheFileName);
		CacheXmlAsynTask imageTask = new CacheXmlAsynTask(activity, activity, activity.cacheFileName, true);
		// On Honeycomb and later plain execute runs tasks one at a time, so the thread pool is
		// named explicitly.
		if (Utils.isHoneycombOrHigher()) {
			imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} else {
			imageTask.execute(url);
		}
	}
}
