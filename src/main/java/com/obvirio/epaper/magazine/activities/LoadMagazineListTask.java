/*
 * Prepares the order-list request URL on a worker thread by adding the phone number through
 * Utils.addPhoneNumber and a fixed type=1 parameter. On the UI thread it hands that URL and the
 * cache file name to a CacheXmlAsynTask, started with the activity as both of its first two
 * arguments.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.core.CacheXmlAsynTask;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

@SuppressLint("NewApi")
class LoadMagazineListTask extends AsyncTask<String, Integer, XmlPage> {

	final NewMagazineOrderedActivity activity;

	String cacheFileName;
	String url;

	public LoadMagazineListTask(NewMagazineOrderedActivity activity, Context context) {
		super();
		this.activity = activity;
	}

	@Override
	protected XmlPage doInBackground(String... params) {


		url = params[0];
		url = Utils.addPhoneNumber(activity, url);
		// The suffix starts with '&', so the URL coming out of addPhoneNumber must already carry a
		// query string.
		url = url + "&type=1";
		cacheFileName = params[1];
		if (cacheFileName == null) {

		}

		// No page is returned, so onPostExecute skips renderView and the list is filled by the
		// CacheXmlAsynTask it starts.
		return null;
	}

	@Override
	protected void onPostExecute(XmlPage result) {
		// A finishing activity gets no render and no follow-up network task.
		if (activity.isFinishing()) {
			Log.w(getClass().getName() + " is finishing.");
			return;
		}
		
		if (result != null) {
			activity.renderView(result);
		}

		Log.d("---------refresh = " + cacheFileName);

		CacheXmlAsynTask task = new CacheXmlAsynTask(activity, activity,
				cacheFileName, true);

		// The thread-pool executor lets this fetch run in parallel rather than queue behind other
		// AsyncTasks; older platforms only have execute.
		if (Utils.isHoneycombOrHigher()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { url });
		} else {
			task.execute(new String[] { url });
		}

	}

}
