/*
 * Builds order-server urls with every string parameter URL-encoded, then request() runs one GET
 * per call on a new thread, parses the XML answer and posts a single Message to the given Handler.
 * The three public methods differ only in the url and in the request type they report. The two pay
 * variants share payUrl(), and the renew variant appends an extra url parameter. Results arrive
 * asynchronously on the Handler's thread, so callers match replies by msg.what.
 */
package com.obvirio.epaper.magazine.net;

import android.content.Context;
import android.os.Handler;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;
import java.net.URLEncoder;

/**
 * Pays for (or cancels) a magazine order on the order server and reports back on the caller's
 * Handler: msg.what is the request type, msg.arg1 the result (100 paid, 200 not paid, -101 network
 * error; a cancel that the server refuses passes the server's code on).
 */
public class PayUpdater {

	public static final int MSG_TYPE_RANGE_PAY = 1;

	public static final int MSG_TYPE_CONTINUE_RENEW_PAY = 2;

	/**
	 * Private, so callers see this value only as msg.what in replies to
	 * updateDeleteOrderInfoAsync.
	 */
	private static final int MSG_TYPE_DELETE_ORDER = 3;

	private static final int RESULT_OK = 100;

	private static final int RESULT_NOT_PAID = 200;

	private static final int RESULT_NETWORK_ERROR = -101;

	/** 订购服务（与订阅同一服务） */
	private static final String ORDER_URL = "http://epaper-api.example:881/orderif/orderif/";

	private Context mContext;

	public PayUpdater(Context context) {
		mContext = context;
	}

	public void updateDeleteOrderInfoAsync(String pid, Handler handler) {
		request(handler, MSG_TYPE_DELETE_ORDER, ORDER_URL + "unsub.do?vpid=" + encode(pid));
	}

	public void updateContinueRangeAmountInfoAsync(String id, String classType, String start, String end,
			String consume, String imkey, String aUrl, int orderType, String price, Handler handler) {
		request(handler, MSG_TYPE_CONTINUE_RENEW_PAY, payUrl(id, classType, start, end, consume, imkey, orderType, price)
				+ "&url=" + encode(aUrl));
	}

	public void updateRangeAmountInfoAsync(String id, String start, String end, String consume, String imkey,
			String classType, String price, Handler handler, int orderType) {
		request(handler, MSG_TYPE_RANGE_PAY, payUrl(id, classType, start, end, consume, imkey, orderType, price));
	}

	private String payUrl(String id, String classType, String start, String end, String consume, String imkey,
			int orderType, String price) {
		// order_type is an int and is appended without encoding. A null string becomes an empty
		// parameter, so a null price gives "&price=&consume=".
		return ORDER_URL + "pay.do?vpid=" + encode(id) + "&fee_type=" + encode(classType) + "&price=" + encode(price)
				+ "&consume=" + encode(consume) + "&start=" + encode(start) + "&end=" + encode(end) + "&order_type="
				+ orderType + "&imkey=" + encode(imkey);
	}

	private static String encode(String value) {
		try {
			// An encoding failure also yields an empty value instead of aborting the request.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Sends the request (with the user's phone) on its own thread; the answer's result 0 is paid.
	 */
	private void request(final Handler handler, final int type, final String url) {
		new Thread() {
			@Override
			public void run() {
				// Starts as the network error, so any exception thrown while fetching or parsing
				// is reported as -101.
				int code = RESULT_NETWORK_ERROR;
				try {
					InputStream is = new NetConnection(mContext).requestGetInputStream(Utils.addPhoneNumber(mContext, url));
					XmlResponse response = new ResponseTypeXmlParser().parse(is);
					int result = response.getResponse_code();
					// The server's 0 means success for all three request types.
					if (result == 0) {
						code = RESULT_OK;
					} else {
						// For a delete, a refusal such as code 5 is passed on as arg1 = 5. For
						// either pay type, any nonzero code collapses to 200.
						code = type == MSG_TYPE_DELETE_ORDER ? result : RESULT_NOT_PAID;
					}
				} catch (Exception e) {
					Log.w("pay request failed: " + e);
				}
				// Sent exactly once per request, after success or failure. arg2 is always 0.
				handler.sendMessage(handler.obtainMessage(type, code, 0));
			}
		}.start();
	}
}
