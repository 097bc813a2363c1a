/*
 * Fetches one URL in the background, parses the XML with a parser chosen by the type code, and
 * hands an AsyncTaskResult to the handler on the UI thread. If requested, the progress dialog is
 * already shown in the constructor, so the task should be created on the UI thread right before
 * execute. The dialog is dismissed in onPostExecute or onCancelled. Every failure path returns a
 * failed result carrying a ConnectionException instead of throwing, so onPostExecute never
 * receives null.
 */
package com.obvirio.epaper.magazine.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;

public class NetworkRequestAsyncTask extends AsyncTask<String, Void, AsyncTaskResult> {
	/**
	 * Selects PageTypeXmlParser; any other value, including TYPE_RESPONSE, selects
	 * ResponseTypeXmlParser.
	 */
	public static final int TYPE_PAGE = 1;

	public static final int TYPE_RESPONSE = 2;

	private Context context;

	private int type;

	private IAsyncTaskHandler mHandler;

	private boolean showLoading = false;

	private ProgressDialog mProgressDialog = null;

	/**
	 * @param context
	 * @param handler
	 * @param showLoading
	 *            设置是否显示进度条，true需要显示，false不需要显示
	 * @param type
	 *            解析的数据类型
	 */
	public NetworkRequestAsyncTask(Context context, IAsyncTaskHandler handler, boolean showLoading, int type) {
		super();
		this.context = context;
		this.mHandler = handler;
		this.showLoading = showLoading;
		this.type = type;
		if (this.showLoading) {
			mProgressDialog = new ProgressDialog(this.context);
			mProgressDialog.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					// Back only closes the dialog; the request keeps running and still reports to
					// the handler.
					public void onCancel(DialogInterface dialog) {
						// 只关闭进度条，不取消任务
						dialog.dismiss();
					}
				}
			);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage(this.context.getResources().getString(R.string.load_online_data_msg));
			mProgressDialog.show();
		}
	}

	@Override
	protected AsyncTaskResult doInBackground(String... uris) {
		// Only the first argument is read, so execute needs at least one URL.
		String urlString = uris[0];
		InputStream inputStream = null;
		NetConnection connection = new NetConnection(context);
		try {
			inputStream = Common.printInputStream(connection.requestGetInputStream(urlString));
		} catch (ConnectionException e) {
			e.printStackTrace();
			return new AsyncTaskResult(false, e);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Non-connection errors are wrapped in a ConnectionException so the handler sees a
			// single error type.
			ConnectionException ce = new ConnectionException(0);
			return new AsyncTaskResult(false, ce);
		}

		IXmlParser parser = null;
		if (type == TYPE_PAGE) {
			parser = new PageTypeXmlParser();
		} else {
			parser = new ResponseTypeXmlParser();
		}
		XmlObject xmlObject = null;
		try {
			xmlObject = parser.parse(inputStream);
		} catch (Exception e) {
			return new AsyncTaskResult(false, new ConnectionException(1016));
		}
		AsyncTaskResult result = null;
		// A null result and an object that is neither XmlPage nor XmlResponse both count as parse
		// failures and use the same code as a parse exception.
		if (xmlObject == null) {
			result = new AsyncTaskResult(false, new ConnectionException(1016));
		} else if (!(xmlObject instanceof XmlPage || xmlObject instanceof XmlResponse)) {
			result = new AsyncTaskResult(false, new ConnectionException(1016));
		} else {
			result = new AsyncTaskResult(true);
			result.setXmlObject(xmlObject);
		}
		return result;
	}

	@Override
	protected void onCancelled() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(AsyncTaskResult result) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// With no handler, the result is dropped after the dialog closes.
		if (mHandler != null) {
			mHandler.handleResult(result);
		}
	}
}
