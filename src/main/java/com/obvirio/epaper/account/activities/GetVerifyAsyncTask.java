/*
 * Requests a verification code over HTTP off the main thread and reports the outcome on screen.
 * The constructor runs on the main thread from GetVerifyOnClickListener, replaces the activity's
 * mProgressDialog and shows it. doInBackground fetches and parses the XML reply into an
 * XmlResponse and yields null on any failure. onPostExecute dismisses the dialog and chooses a
 * toast from the response code; on code 0 it also starts the 30-second TimeCount that locks the
 * get-code button.
 */
package com.obvirio.epaper.account.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;

/**
 * @ClassName: GetVerifyAsyncTask
 * @Description: 使用异步方式通过HTTP服务获取验证码
 */
class GetVerifyAsyncTask extends AsyncTask<String, Void, XmlResponse> {

	final AccountResetPasswordActivity activity;

	public GetVerifyAsyncTask(AccountResetPasswordActivity activity, Context context) {
		super();
		this.activity = activity;

		// ---Create a ProgressDialog which is show a process diagram.

		activity.mProgressDialog = new ProgressDialog(context);
		activity.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// Cancelling only hides the dialog, because the cancel listener is empty. The request
		// keeps running, and onPostExecute then finds the dialog not showing and does nothing.
		activity.mProgressDialog.setCancelable(true);
		activity.mProgressDialog.setMessage("正在获取验证码，请稍后...");
		activity.mProgressDialog.show();
	}

	@Override
	protected XmlResponse doInBackground(String... uri) {
		XmlResponse response = null;
		String url = uri[0];
		Log.e("query update url = " + url);
		NetConnection con = new NetConnection(activity);

		try {
			InputStream result = con.requestGetInputStream(url);
			// Parsing reads the stream returned by Common.printInputStream rather than the
			// original one.
			result = Common.printInputStream(result);
			ResponseTypeXmlParser xmlParser = new ResponseTypeXmlParser();
			return (XmlResponse) xmlParser.parse(result);
		} catch (ConnectionException e) {
			e.printStackTrace();
			Log.w("NetworkConnectionException occurs when execute load online news MsgType = " + e.getMsgType()
					+ ", url = " + url);
		} catch (ParserException e) {
			e.printStackTrace();
			Log.w("ParserException occurs when execute the download xml task!,  url = " + url);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("Exception occurs when execute the download xml task!,  url = " + url);
		}
		// response is never assigned, so every caught exception ends here with null, which
		// onPostExecute turns into the generic failure toast.
		return response;
	}

	@Override
	protected void onPostExecute(XmlResponse response) {

		// Reads the activity's current dialog, so if a later task has replaced mProgressDialog,
		// this result acts on that newer dialog.
		if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
			activity.mProgressDialog.dismiss();

			if (response != null && response.getResponse_code() == 0) {
				Toast.makeText(activity, "发送短信成功！", Toast.LENGTH_SHORT).show();
				// 30000 ms in total with 1000 ms ticks gives about 30 updates of the button text;
				// the timer is stored in the activity's time field.
				activity.time = new TimeCount(activity, 30000, 1000);// 构造CountDownTimer对象
				activity.time.start();
			} else if (response != null && 601000105 == response.getResponse_code()) {
				Toast.makeText(activity, "服务端确认码连续获取冷却时间未结束,请稍后再试", Toast.LENGTH_SHORT).show();
			} else if (response != null && 601000106 == response.getResponse_code()) {
				Toast.makeText(activity, "确认码连续获取次数达到上限", Toast.LENGTH_SHORT).show();
			} else if (response != null && 601200001 == response.getResponse_code()) {
				Toast.makeText(activity, "短信发送失败,请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "获取验证码失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
