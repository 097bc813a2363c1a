/*
 * Issues a GET to the URL passed first to execute and parses the XML reply into an XmlResponse,
 * returning null when no stream is obtained or parsing fails. Unlike the subscribe tasks, it reads
 * the network stream directly without Common.printInputStream. Its onPostExecute only calls the
 * AsyncTask default, so the parsed result is not handed to the activity.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.IOException;
import java.io.InputStream;

class PayFeedbackTask extends AsyncTask<String, Integer, XmlResponse> {

	final MagazineListInfoActivity activity;

	PayFeedbackTask(MagazineListInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	protected XmlResponse doInBackground(String... params) {
		String url = params[0];
		NetConnection conn = new NetConnection(activity);
		InputStream is = null;
		try {
			is = conn.requestGetInputStream(url);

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
				// Returning here still runs the finally below, so the stream is closed after both
				// a parse and a parse failure.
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

		return null;
	}

	@Override
	protected void onPostExecute(XmlResponse result) {
		super.onPostExecute(result);


	}
}
