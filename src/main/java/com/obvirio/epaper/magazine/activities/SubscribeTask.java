/*
 * Runs a subscribe or unsubscribe request for the button the user clicked in the activity and
 * reports the outcome as one integer code. onPreExecute sets the dialog message according to
 * orderType. doInBackground ignores its arguments and reads the href from activity.m_clickXmlBtn,
 * adds the phone number with Utils.addPhoneNumber, then requests and parses the reply, returning
 * its response code or -1. onPostExecute maps that code to 100 or -101 for subscribe and to 200 or
 * 201 for unsubscribe, then passes it to handleSubscribleResult.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;

class SubscribeTask extends AsyncTask<String, Integer, Integer> {

	private XmlItem mItem = null;
	// 0 = subscribe, 1 = unsubscribe
	private int orderType = 0; 
	final MagazineListInfoActivity activity;
	
	public SubscribeTask(MagazineListInfoActivity activity, XmlItem item, int orderType) {
		this.activity = activity;
	    mItem = item;
		this.orderType = orderType;
	}

	@Override
	protected Integer doInBackground(String... params) {

		// With no clicked button or an empty href the task returns -1 without any network call.
		if (activity.m_clickXmlBtn == null) {
			return -1;
		}

		NetConnection conn = new NetConnection(activity);
		String href = activity.m_clickXmlBtn.getHref();
		Log.d("unsub", "unsub xml btn href url = " + href);
		if (TextUtils.isEmpty(href)) {
			return -1;
		}

		href = Utils.addPhoneNumber(activity, href);
		Log.d("unsub", "unsub url add phonenum = " + href);
		
		// -1 remains the result when the request or the parse throws, so every failure reaches
		// onPostExecute as a nonzero code.
		int result = -1;
		try {
			InputStream is = conn.requestGetInputStream(href);
			is = Common.printInputStream(is);
			IXmlParser parser = new ResponseTypeXmlParser();
			if (is == null) {
				// A null stream returns before the parser is used.
				return -1;
			}
			XmlResponse xmlResponse = (XmlResponse) parser.parse(is);
			result = xmlResponse.getResponse_code();
		} catch (ConnectionException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {

		// While the activity is finishing, the dialog is not dismissed and no result is delivered.
		if (activity.isFinishing()) {
			Log.w(getClass().getName() + " is finishing.");
		} else {
			if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
				activity.mProgressDialog.dismiss();
			}
			// map the response code to the subscribe / unsubscribe result code
			if (orderType == 0) {
				// Only code 0 is success; for example, -1 becomes -101 for subscribe and 201 for
				// unsubscribe.
				if(result == 0) {
					result = 100;
				}else {
					result = -101;
				}
			}else if (orderType == 1) {
				if(result == 0) {
					result = 200;
				}else {
					result = 201;
				}
			}
			// For an orderType other than 0 or 1, the raw response code is passed on unchanged.
			activity.handleSubscribleResult(result);
		}
	}

	@Override
	protected void onPreExecute() {

		if (activity.mProgressDialog != null) {
			// orderType 1 shows the unsubscribing text; any other value, including 0, shows the
			// ordering text.
			if (orderType == 1) {
				
				activity.mProgressDialog.setMessage(activity.getResources().getString(R.string.unsubscribing));
			}else {
				
				activity.mProgressDialog.setMessage(activity.getResources().getString(R.string.ordering));
			}
			activity.mProgressDialog.show();
		}
	}
}
