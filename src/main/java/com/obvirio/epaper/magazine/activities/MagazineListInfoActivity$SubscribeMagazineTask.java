/*
 * Sends a subscribe request for the hosting activity in the background, parses the XML reply into
 * an XmlResponse, and then updates the activity on the UI thread. doInBackground fetches the URL
 * through NetConnection, passes the stream through Common.printInputStream and parses it with
 * ResponseTypeXmlParser, returning null on any failure. onPostExecute dismisses the shared
 * progress dialog. On response code 0 it starts any pending download and reloads the magazine
 * info; otherwise it drops the pending download and marks the magazine as not subscribed.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.IOException;
import java.io.InputStream;

class MagazineListInfoActivity$SubscribeMagazineTask extends AsyncTask<String, Integer, XmlResponse> {

	/**
	 * Activity whose progress dialog, pending download and magazine info item are read and changed
	 * by onPostExecute.
	 */
	final MagazineListInfoActivity activity;

	MagazineListInfoActivity$SubscribeMagazineTask(MagazineListInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	protected XmlResponse doInBackground(String... params) {
		// Only the first argument is used, so execute must be given the request URL.
		String url = params[0];
		Log.d("sub", "SubscribeMagazineTask doInBackground url  = " + url);
		NetConnection conn = new NetConnection(activity);
		InputStream is = null;
		// Both connection and other failures leave is null, which the check below turns into a
		// null result.
		try {
			is = conn.requestGetInputStream(url);
			is = Common.printInputStream(is);
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (is == null) {
			Log.w("sub", "Request order input stream is null.");
		} else {
			IXmlParser parser = new ResponseTypeXmlParser();
			try {
				// Returning inside the try still runs the finally, so the stream is closed after a
				// successful parse too.
				return (XmlResponse) parser.parse(is);
			} catch (Exception e) {
				Log.e("sub", "SubscribeMagazineTask doInBackground Exception e message :" + e.getMessage());
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// A null result covers both a missing stream and a parse failure; onPostExecute treats it
		// like a nonzero code.
		return null;
	}

	@Override
	protected void onPostExecute(XmlResponse result) {
		// The dialog is dismissed first so it goes away on both success and failure.
		if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
			activity.mProgressDialog.dismiss();
		}

		if (result != null) {
			Log.d("sub", "SubscribeMagazineTask onPostExecute response code :" + result.getResponse_code());
		} else {
			Log.d("sub", "SubscribeMagazineTask onPostExecute result is null");
		}
		

		// Only code 0 counts as success; code 1 or a null result takes the failure branch.
		if (result != null && result.getResponse_code() == 0) {

			ToastUtil.ToastShort(activity, R.string.subscribe_success);

			if (activity.mPendingDownloadMag != null) {
				// The queued download is started and then cleared, so it runs only once.
				activity.downloadSubscribedMag(activity.mPendingDownloadMag);
				activity.mPendingDownloadMag = null;
			}

			// 0 marks the magazine as subscribed
			activity.magInfoItem.setSubscribed(0);
			// The info is refreshed only after the subscribed flag has been set.
			activity.loadMagInfo(false);

		} else {

			ToastUtil.ToastShort(activity, R.string.subscribe_fail);

			// A failed subscription discards the queued download rather than keeping it for a
			// retry.
			activity.mPendingDownloadMag = null;

			// 1 marks the magazine as not subscribed
			activity.magInfoItem.setSubscribed(1);
		}
	}
}
