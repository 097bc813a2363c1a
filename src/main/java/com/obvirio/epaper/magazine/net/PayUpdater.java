package com.obvirio.epaper.magazine.net;

import android.content.Context;
import android.os.Handler;

/**
 * Pays for (or cancels) a magazine order and reports back on the caller's Handler: msg.what is the
 * request type, msg.arg1 the result (100 paid, 200 balance too low, 201 unknown user, -101 network
 * error).
 */
public class PayUpdater {

	public static final int MSG_TYPE_RANGE_PAY = 1;

	public static final int MSG_TYPE_CONTINUE_RENEW_PAY = 2;

	private static final int MSG_TYPE_DELETE_ORDER = 3;

	/**
	 * No address of a payment service is known to the app, so every request ends as a network
	 * error and nothing is paid.
	 */
	private static final int RESULT_NETWORK_ERROR = -101;

	private Context mContext;

	public PayUpdater(Context context) {
		mContext = context;
	}

	public void updateDeleteOrderInfoAsync(String pid, Handler handler) {
		report(handler, MSG_TYPE_DELETE_ORDER);
	}

	public void updateContinueRangeAmountInfoAsync(String id, String classType, String start, String end,
			String consume, String imkey, String aUrl, int orderType, String price, Handler handler) {
		report(handler, MSG_TYPE_CONTINUE_RENEW_PAY);
	}

	public void updateRangeAmountInfoAsync(String id, String start, String end, String consume, String imkey,
			String classType, String price, Handler handler, int orderType) {
		report(handler, MSG_TYPE_RANGE_PAY);
	}

	private void report(Handler handler, int type) {
		handler.sendMessage(handler.obtainMessage(type, RESULT_NETWORK_ERROR, 0));
	}
}
