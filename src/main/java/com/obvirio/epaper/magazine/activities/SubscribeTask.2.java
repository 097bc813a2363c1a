/*
 * Sends an order or buy request for one OrderItem and reports the outcome to
 * NewMagazineOrderedActivity. onPreExecute reuses the activity's progress dialog when one exists.
 * doInBackground requests the item's button URL with the phone number added and parses the
 * server's response code. onPostExecute maps that code to one of the activity's result codes for
 * handleSubscribleResult.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvirio.epaper.cache.OrderItem;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;

class SubscribeTask extends AsyncTask<String, Integer, Integer> {

	final NewMagazineOrderedActivity activity;
	private OrderItem mItem = null;

	public SubscribeTask(NewMagazineOrderedActivity activity, OrderItem item) {
		super();
		this.activity = activity;
		this.mItem = item;
	}

	@Override
	protected void onPreExecute() {
		if (activity.mProgressDialog != null) {
			// The dialog message depends on whether this is a buy item or an order item.
			if (mItem.getType() == NewMagazineOrderedActivity.TYPE_ORDER_PAPER) {
				activity.mProgressDialog.setMessage(activity.getResources().getString(R.string.singleorderitem_buy_progress));
			} else {
				activity.mProgressDialog.setMessage(activity.getResources().getString(R.string.subscrible_progress));
			}
			activity.mProgressDialog.show();
		}
	}

	@Override
	protected Integer doInBackground(String... params) {

		NetConnection conn = new NetConnection(activity.getParent());

		InputStream is;
		String url = mItem.getXmlBtnUrl();
		int resultCode;
		// A missing button URL, a null stream and any exception all yield -1, which onPostExecute
		// counts as failure.
		if (TextUtils.isEmpty(url)) {
			resultCode = -1;
			return resultCode;
		}
		url = Utils.addPhoneNumber(activity, url);
		try {
			is = conn.requestGetInputStream(url);
			is = Common.printInputStream(is);

			IXmlParser loader = new ResponseTypeXmlParser();

			if (is == null) {
				return -1;
			}

			XmlResponse xpResponse = (XmlResponse) loader.parse(is);
			// A server code of 0 means success; any other value counts as failure.
			resultCode = xpResponse.getResponse_code();
			
		}
catch (ConnectionException et) {
			et.printStackTrace();
			resultCode = -1;
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = -1;
		}

		Log.i("----------------subscribe response code = " + resultCode);
		return resultCode;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (activity.isFinishing()) {
			Log.w(getClass().getName() + " is finishing.");
			return;
		}
		
		if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
			activity.mProgressDialog.dismiss();
		}
		
		// Example: a type 0 (TYPE_ONELINE_PAPER) item maps code 0 to 100 and -1 to -101; a type 1
		// (TYPE_ORDER_PAPER) item maps 0 to 200 and anything else to 201. Items of other types
		// pass the raw code through to the activity's switch.
		if (mItem.getType() == 0) {
			if (result == 0) {
				result = 100;
			} else {
				result = -101;
			}
		} else if (mItem.getType() == 1) {
			if (result == 0) {
				result = 200;
			} else {
				result = 201;
			}
		}
		activity.handleSubscribleResult(result);

	}

}
