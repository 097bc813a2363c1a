/*
 * Shows the activity's progress dialog when constructed, then fetches the order URL in the
 * background and parses the reply into an XmlResponse. On the UI thread it dismisses the dialog
 * and, if the activity is still alive, picks one of three outcomes. With an XmlClass and a reply
 * it logs the code and bid. With no XmlClass and code 0 it starts download polling through
 * QueryDownloadTimerTask. Otherwise it shows dialog 2.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlClass;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.IOException;
import java.io.InputStream;

class RequestOrder extends AsyncTask<String, Integer, XmlResponse> {

	/**
	 * When non-null, a reply is only logged and download polling is not started.
	 */
	private XmlClass xmlClass;
	final MagazineListInfoActivity activity;

	public RequestOrder(MagazineListInfoActivity activity, XmlClass xmlClass) {
		this.activity = activity;

		this.xmlClass = xmlClass;
		// The dialog is shown from the constructor rather than onPreExecute, so it appears as soon
		// as the task is created.
		if (activity.mProgressDialog != null) {
			activity.mProgressDialog.setMessage(activity.getResources().getString(
					R.string.send_order_and_load_order));
			activity.mProgressDialog.show();
		}
	}

	@Override
	protected XmlResponse doInBackground(String... params) {
		String url = params[0];
		NetConnection conn = new NetConnection(activity);
		InputStream is = null;
		try {
			is = conn.requestGetInputStream(url);
			is = Common.printInputStream(is);
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (is == null) {
			Log.w("Request order input stream is null.");
		} else {
			IXmlParser parser = new ResponseTypeXmlParser();
			try {
				return (XmlResponse) parser.parse(is);
			} catch (Exception e) {
				Log.w("Parser xml failure when load the paper info");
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

		// A null result from a missing stream or a parse failure makes onPostExecute show dialog
		// 2.
		return null;
	}

	@Override
	protected void onPostExecute(XmlResponse result) {
		if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
			activity.mProgressDialog.dismiss();
		}

		// Skips all UI work while the activity is finishing, so no dialog is shown on a closing
		// activity.
		if (!activity.isFinishing()) {
			if (xmlClass != null && result != null) {
				Log.e("+++++++code = " + result.getResponse_code());
				Log.e("+++++++bid = " + result.getBid());
			} else if (result != null && result.getResponse_code() == 0) {
				// Resetting the counter gives the chain a full three queries: at about 2 s, 5 s
				// and 8 s, with the run at 11 s stopping at queryCount 3.
				activity.queryCount = 0;
				activity.timer.schedule(
						new QueryDownloadTimerTask(activity), 2000);
			} else {
				activity.showDialog(2);
			}
		}

	}
}
