/*
 * Loads magazine info for the activity. doInBackground takes the URL and a cache file name from
 * params[0] and params[1]. onPostExecute renders any XmlPage it receives, then starts a
 * CacheXmlAsynTask with the same URL and cache name.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.core.CacheXmlAsynTask;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.io.File;

/**
 * 异步加载杂志信息
 */
class MagazineGridInfoActivity$LoadMagInfoTask extends
		AsyncTask<String, Integer, XmlPage> {
	String cacheFileName;
	String url;
	final MagazineGridInfoActivity activity;

	public MagazineGridInfoActivity$LoadMagInfoTask(
			MagazineGridInfoActivity occasion, Context context, boolean b) {
		this.activity = occasion;
		// The progress message is shown only when b is true, the activity is not loading more, and
		// a progress dialog exists.
		if (b && !occasion.isInLoadMore() && occasion.mProgressDialog != null) {
			occasion.mProgressDialog.setMessage(occasion.getResources()
					.getString(2131296414));
			occasion.mProgressDialog.show();
		}
	}

	protected XmlPage doInBackground(String[] params) {
		this.url = params[0];
		this.cacheFileName = params[1];
		// An empty cache name is only logged; both branches end by returning null.
		if (TextUtils.isEmpty(cacheFileName)) {
			Log.w("Unexpected cacheName is empty.");
		} else {
			String cachePath = this.activity.getCacheDir().getAbsolutePath()
					+ File.separator + this.cacheFileName;
		}
		return null;
	}

	protected void onPostExecute(XmlPage result) {
		// Once the activity is finishing, no rendering or follow-up task happens; only a warning
		// is logged.
		if (this.activity.isFinishing()) {
			Log.w(getClass().getName() + " is finishing.");
		} else {
			// The progress dialog is dismissed only together with a non-null result.
			if (result != null) {
				this.activity.renderView(result);
				if (this.activity.mProgressDialog != null && this.activity.mProgressDialog.isShowing()) {
					this.activity.mProgressDialog.dismiss();
				}
			}

			Log.d("---------refresh = " + this.cacheFileName);
			// The activity is passed twice, then the cache name and true; this task is started
			// whether or not result was null.
			CacheXmlAsynTask xmlTask = new CacheXmlAsynTask(
					this.activity, this.activity, this.cacheFileName, true);
			if (Utils.isHoneycombOrHigher()) {
				xmlTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { this.url });
			} else {
				xmlTask.execute(new String[] { this.url });
			}
		}
	}

}
