/*
 * Sends the password-reset request over HTTP off the main thread and acts on the result.
 * SubmitOnClickListener builds it on the main thread, and the constructor replaces and shows the
 * activity's mProgressDialog. doInBackground fetches and parses the XML reply, returning null on
 * any failure. onPostExecute dismisses the dialog. On code 0 it hands the phone number and new
 * password back to the calling activity and closes the screen; otherwise it shows an error toast.
 */
package com.obvirio.epaper.account.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;

/**
 * @ClassName: ResetPasswordAsyncTask
 * @Description: 使用异步方式通过HTTP服务重置密码
 */
class ResetPasswordAsyncTask extends AsyncTask<String, Void, XmlResponse> {

	final AccountResetPasswordActivity activity;

	public ResetPasswordAsyncTask(AccountResetPasswordActivity activity, Context context) {
		super();
		this.activity = activity;

		// ---Create a ProgressDialog which is show a process diagram.
		activity.mProgressDialog = new ProgressDialog(context);
		activity.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// Cancelling only hides the dialog and the request still runs. onPostExecute then finds
		// the dialog not showing and skips the result: no toast, no result intent and no finish.
		activity.mProgressDialog.setCancelable(true);
		activity.mProgressDialog.setMessage("正在重置密码，请稍后...");
		activity.mProgressDialog.show();
	}

	@Override
	protected XmlResponse doInBackground(String... uri) {
		XmlResponse response = null;
		String url = uri[0];
		// the query carries the new password and the verify code, so only the path is logged
		int queryStart = url == null ? -1 : url.indexOf('?');
		String logUrl = queryStart < 0 ? url : url.substring(0, queryStart);
		Log.e("query update url = " + logUrl);
		NetConnection con = new NetConnection(activity);

		try {
			InputStream result = con.requestGetInputStream(url);
			result = Common.printInputStream(result);
			ResponseTypeXmlParser xmlParser = new ResponseTypeXmlParser();
			return (XmlResponse) xmlParser.parse(result);
		} catch (ConnectionException e) {
			e.printStackTrace();
			Log.w("NetworkConnectionException occurs when execute load online news MsgType = " + e.getMsgType()
					+ ", url = " + logUrl);
		} catch (ParserException e) {
			e.printStackTrace();
			Log.w("ParserException occurs when execute the download xml task!,  url = " + logUrl);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("Exception occurs when execute the download xml task!,  url = " + logUrl);
		}
		// Reached only after an exception, since response is never set; null leads to the plain
		// failure toast.
		return response;
	}

	@Override
	protected void onPostExecute(XmlResponse response) {
		if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
			activity.mProgressDialog.dismiss();

			if (response != null && response.getResponse_code() == 0) {
				Toast.makeText(activity, "修改密码成功！", Toast.LENGTH_SHORT).show();

				Intent intent = new Intent();
				// The extras are read from the fields when the task completes, not from the values
				// that were sent. Any edits made while the request ran are the ones returned.
				intent.putExtra("user_name", activity.edt_phonenum.getText().toString());
				intent.putExtra("user_password", activity.edt_password.getText().toString());
				// setResult must come before finish so the caller receives RESULT_OK together with
				// these extras.
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			} else if (response != null) {
				int errorCode = response.getResponse_code();
				// The message text for each nonzero code comes from
				// AccountManager.showResetPasswordTips.
				Toast.makeText(activity, AccountManager.showResetPasswordTips(errorCode), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "修改密码失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
