/*
 * Shows the shared progress dialog, then reads the cached recommendation XML from the app cache
 * directory on a worker thread and parses it with PageTypeXmlParser. On the UI thread the cached
 * page is rendered only when the stored order version equals the stored last-modify value.
 * Otherwise a CacheXmlAsynTask refetches the URL, and the dialog stays up until the activity's
 * handleResult dismisses it. The dialog lives in the activity's mProgressDialog field, so
 * SubscribeTask reuses it later.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;

import com.obvirio.epaper.file.FileUtil;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.core.CacheXmlAsynTask;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class LoadMagazineRecommendTask extends
		AsyncTask<String, Integer, XmlPage> {

	final NewMagazineOrderedActivity activity;
	private String url;
	private String cacheFileName;


	public LoadMagazineRecommendTask(NewMagazineOrderedActivity activity, Context context) {
		super();
		this.activity = activity;
		// Created once per activity and reused; cancelling it finishes the whole activity rather
		// than only this task.
		if (activity.mProgressDialog == null) {
			activity.mProgressDialog = new ProgressDialog(activity.getParent());
			activity.mProgressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					LoadMagazineRecommendTask.this.activity.finish();
				}

			});
			activity.mProgressDialog.setCancelable(true);
			activity.mProgressDialog.setMessage(activity.getResources().getString(R.string.progress_dialog_message));
		}
		// Shown on every construction, including when an earlier task already created it.
		activity.mProgressDialog.show();
	}
	
	@Override
	protected XmlPage doInBackground(String... params) {
		XmlPage xmlPage = null;
		url = params[0];
		cacheFileName = params[1];

    	Log.d("----onlinepaper cacheFileName = " + cacheFileName + ", version = " + activity.mMagPrefs.getOrderVersion() + ", lastModify = " + activity.mMagPrefs.getOrderListLastModify());
    	
		// A null name or a missing file leaves xmlPage null, which forces the network refresh in
		// onPostExecute.
		if (cacheFileName != null) {
			String fileName = activity.getCacheDir().getAbsolutePath() + File.separator + cacheFileName;
			if (FileUtil.isExist(fileName)) {
				InputStream is = null;
				try {

					is = new FileInputStream(fileName);

					IXmlParser loader = new PageTypeXmlParser();
					is = Common.printInputStream(is);
					xmlPage = (XmlPage) loader.parse(is);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					xmlPage = null;
				} catch (ParserException e) {
					e.printStackTrace();
					xmlPage = null;
				} catch (Exception e) {
					e.printStackTrace();
					xmlPage = null;
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Log.i("---------" + cacheFileName
						+ " exist-------");
			}
		}
		
		return xmlPage;
	}

	@Override
	protected void onPostExecute(XmlPage result) {
		if (activity.isFinishing()) {
			Log.w(getClass().getName() + " is finishing.");
			return;
		}

		// Example: order version "A" with last-modify "A" renders the cache; a null version, or
		// "A" against "B", triggers the refetch. After a network load handleResult sets the
		// version equal to last-modify, so the next visit can use the cache.
		if (result != null && activity.mMagPrefs.getOrderVersion() != null && activity.mMagPrefs.getOrderVersion().equals(activity.mMagPrefs.getOrderListLastModify())) {
			if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
				activity.mProgressDialog.dismiss();
			}

			activity.renderRecommendView(result);
		} else {
			Log.d("---------refresh = " + cacheFileName);

			CacheXmlAsynTask task = new CacheXmlAsynTask(activity, activity,
					cacheFileName, true);


			if (Utils.isHoneycombOrHigher()) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { url });
			} else {
				task.execute(new String[] { url });
			}
		}
		
	}
	
}
