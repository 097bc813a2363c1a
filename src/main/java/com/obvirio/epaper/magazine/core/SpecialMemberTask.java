/*
 * Queries membership activation status in the background. It fetches the URL passed to execute,
 * parses it as response XML, and passes the XmlResponse, or null on any failure, to the listener
 * on the UI thread. The progress dialog is shown from the constructor and dismissed in
 * onPostExecute, so the task should be created on the UI thread right before execute. Errors are
 * logged rather than raised, so the listener has to handle a null response.
 */
package com.obvirio.epaper.magazine.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;

/**
 * 
 * @brief 处理会员开通状态的异步操作
 * 
 */
public class SpecialMemberTask extends AsyncTask<String, Void, XmlResponse> {
	
	Context mContext;										// 上下文
	private ProgressDialog mProgressDialog;		// 正在加载数据的进度条
	private SpecialMemberOpenStatusListener mOpenStatusListener; // stauts 接口

	public SpecialMemberTask(Context context,SpecialMemberOpenStatusListener listener) {
		mContext = context;
		this.mOpenStatusListener = listener;
		mProgressDialog = new ProgressDialog(mContext);
		/*
		设置是否可以按退出键取消,
		必须setCancelable(boolean)提示框才能被取消，
		默认为true就是按Back键可以取消
		*/
		mProgressDialog.setOnCancelListener(
			new DialogInterface.OnCancelListener() {
				// Empty listener: Back closes the dialog, but the task keeps running and still
				// calls the listener.
				public void onCancel(DialogInterface dialog) {
				}
			}
		);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(mContext.getResources().getString(R.string.pay_status_loading));
		mProgressDialog.show();
	}

	@Override
	protected XmlResponse doInBackground(String... params) {
		String url = params[0];
		NetConnection conn = new NetConnection(mContext);
		try {
			InputStream inputStream = Common.printInputStream(conn.requestGetInputStream(url));
			XmlObject xmlObject = new ResponseTypeXmlParser().parse(inputStream);
			// The cast assumes the response parser yields an XmlResponse; any other type throws
			// ClassCastException, which the last catch turns into null.
			return (XmlResponse) xmlObject;
		} catch (ConnectionException ce) {
			ce.printStackTrace();
			Log.w("NetworkConnectionException occurs when execute load online news MsgType = " + ce.getMsgType()
							+ ", url = " + url);
		} catch (ParserException pe) {
			pe.printStackTrace();
			Log.w("ParserException occurs when execute the download xml task!, " + " url = " + url);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("Exception occurs when execute the download xml task!, " + " url = " + url);
		}
		// Reached after every caught exception, so null means the request or the parse failed.
		return null;
	}

	/**
	 * 
	 * @brief 接受状态，并根据状态更新UI线程・
	 * 
	 */
	@Override
	protected void onPostExecute(XmlResponse result) {
		super.onPostExecute(result);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Runs for both parsed and null results, so the listener hears about every completion that
		// was not cancelled.
		mOpenStatusListener.onStatus(result);
	}
	
	/**
	 * 
	 * @brief 会员开通状态处理接口
	 */
	public interface SpecialMemberOpenStatusListener {
		public void onStatus(XmlResponse response);
	}
}
