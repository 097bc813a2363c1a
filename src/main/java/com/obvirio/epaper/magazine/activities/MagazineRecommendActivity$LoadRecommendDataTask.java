/*
 * Starts the cached download of a recommend page. doInBackground only records the URL and cache
 * name from the two execute arguments and returns null. onPostExecute, on the main thread, cancels
 * any CacheXmlAsynTask the activity still holds and starts a new one, so an earlier download is
 * cancelled rather than left to finish. The result goes to the activity's handleResult.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Context;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.core.CacheXmlAsynTask;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

/**
 * 加载推荐页（区块页、横幅）：记下地址和缓存名，再由 CacheXmlAsynTask 取回，
 * 保存为 makePath(url, 缓存名)，结果交给 handleResult。
 */
class MagazineRecommendActivity$LoadRecommendDataTask extends AsyncTask<String, Void, XmlPage> {
	final MagazineRecommendActivity activity;
	Context mContext;
	String url;
	String cacheFileName;

	public MagazineRecommendActivity$LoadRecommendDataTask(MagazineRecommendActivity activity, Context context) {
		this.activity = activity;
		mContext = context;
	}

	@Override
	protected XmlPage doInBackground(String... params) {
		// execute must pass the URL first and the cache name second; fewer than two arguments
		// throws ArrayIndexOutOfBoundsException.
		url = params[0];
		cacheFileName = params[1];
		return null;
	}

	@Override
	protected void onPostExecute(XmlPage result) {
		// When the activity is finishing, no download is started and the old task is left as it
		// is.
		if (activity.isFinishing()) {
			Log.w(getClass().getName() + " is finishing.");
			return;
		}
		if (activity.mCacheXmlAsynTask != null) {
			activity.mCacheXmlAsynTask.cancel(true);
		}
		activity.mCacheXmlAsynTask = new CacheXmlAsynTask(activity, activity,
				activity.makePath(url, cacheFileName), true);
		// On Honeycomb and later, execute runs tasks one at a time, so the pool executor is asked
		// for explicitly there.
		if (Utils.isHoneycombOrHigher()) {
			activity.mCacheXmlAsynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} else {
			activity.mCacheXmlAsynTask.execute(url);
		}
	}
}
