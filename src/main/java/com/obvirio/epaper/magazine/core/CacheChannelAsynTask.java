/*
 * Downloads an XML document from the URL passed as the first execute argument, parses it as a page
 * without saving it, and hands the outcome to the handler. doInBackground opens the network stream
 * and parses it. Each of its return paths builds the result through handlexcetionResult, so the
 * result always carries mFileName. onPostExecute then passes that result to
 * IAsyncTaskHandler.handleResult on the UI thread.
 */
package com.obvirio.epaper.magazine.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.io.IOException;
import java.io.InputStream;

/**
 * 缓存Subscribe的频道
 */
public class CacheChannelAsynTask extends AsyncTask<String, Integer, AsyncTaskResult> {
	private static final String TAG_CCT = "cct";

	private Context mContext;
	private String mFileName;
	private IAsyncTaskHandler mHandler;

	public CacheChannelAsynTask(Context context, IAsyncTaskHandler handler, String fileName) {
		mContext = context;
		mHandler = handler;
		mFileName = fileName;
	}

	/**
	 * 把返回的结果封装到类 AsyncTaskResult 中。
	 * 
	 * @param success
	 * @param fileName
	 * @param xmlObject
	 * @param bitmap
	 * @param exception
	 * @return
	 */
	private AsyncTaskResult handlexcetionResult(boolean success, String fileName, XmlObject xmlObject, Bitmap bitmap,
			Exception exception) {
		AsyncTaskResult result = new AsyncTaskResult(success);
		result.setCacheFileName(fileName);
		result.setXmlObject(xmlObject);
		result.setBitmap(bitmap);
		result.setException(exception);
		return result;
	}

	@Override
	protected AsyncTaskResult doInBackground(String... parms) {
		AsyncTaskResult result = null;
		NetConnection nc = new NetConnection(mContext);
		// 先对网络请求包装一下
		InputStream inputStream = null;
		try {
			Log.d(TAG_CCT, "------------------------CacheXmlAsynTask doInBackground() ---------------------------------------------");
			Log.d(TAG_CCT, "cache xml url = " + parms[0]);
			
			// A ConnectionException is kept as it is, so the caller can read its message type. Any
			// other failure is also stored unchanged. Either way the task ends here with success
			// false.
			inputStream = Common.printInputStream(nc.requestGetInputStream(parms[0]));
		} catch (ConnectionException e) {
			e.printStackTrace();
			Log.w(TAG_CCT, "NetworkConnectionException occurs when execute the download xml task! + MsgType = " + e.getMsgType());
			result = handlexcetionResult(false, mFileName, null, null, e);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG_CCT, "Exception occurs when execute the download xml task!");
			result = handlexcetionResult(false, mFileName, null, null, e);
			return result;
		}

		// A null stream without an exception still counts as a failure, reported with a bare
		// Exception that has no message.
		if (inputStream == null) {
			Log.w(TAG_CCT, "make the connection failure when load the xml");
			result = handlexcetionResult(false, mFileName, null, null, new Exception());
			return result;
		}

		try {
			// The cast assumes the parser returns an XmlPage. A null page, or one whose
			// isResponse() is false, fails with a bare Exception. A parse error, including a
			// failed cast, is reported as a ConnectionException built from the URL and 1016.
			XmlPage xmlObject = (XmlPage) new PageTypeXmlParser().parse(inputStream);
			if (xmlObject != null && xmlObject.isResponse()) {
				return handlexcetionResult(true, mFileName, xmlObject, null, null);
			} else {
				Log.w(TAG_CCT, "The response contains no data when load the subscribe enter entry category");
				result = handlexcetionResult(false, mFileName, null, null, new Exception());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG_CCT, "Parser the xml failure when load the paper info");
			result = handlexcetionResult(false, mFileName, null, null, new ConnectionException(parms[0],
					1016));
		} finally {
			// 关闭文件流。
			try {
				// inputStream cannot be null here, because the null case returned above. A close
				// failure is only printed and leaves the result unchanged.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(AsyncTaskResult result) {
		super.onPostExecute(result);
		// Runs on the UI thread; the handler is called without a null check, so it must be
		// non-null.
		mHandler.handleResult(result);
	}
}
