/*
 * Requests a try-read copy of a magazine and turns the server's reply into a status code.
 * doInBackground fetches the URL, reads and logs the body, and parses the stream with
 * ResponseTypeXmlParser. It returns the response code, or -1 when the connection or the parse
 * yields nothing. onPostExecute treats 0 as success: it resets queryCount, schedules a
 * QueryDownloadTimerTask and records the item id in prefs. -1 and any other code show different
 * short toasts.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * 加载试读
 **/
class MagazineGridInfoActivity$LoadTryReadPaperTask extends
		AsyncTask<String, Integer, Integer> {
	final MagazineGridInfoActivity activity;

	MagazineGridInfoActivity$LoadTryReadPaperTask(MagazineGridInfoActivity activity) {
		this.activity = activity;
	}

	protected Integer doInBackground(String[] params) {
		String url = params[0];
		Log.d("-----------url + " + url);

		NetConnection con = new NetConnection(this.activity);
		InputStream inputStream = null;

		try {
			inputStream = con.requestGetInputStream(url);
			// printInputStream returns a stream that replaces the original; that stream is the one
			// read below.
			inputStream = Common.printInputStream(inputStream);
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			// Reads in 1024-byte chunks until read returns -1, collecting the whole body in out.
			for (int len = inputStream.read(buffer); len != -1; len = inputStream
					.read(buffer)) {
				out.write(buffer, 0, len);
			}

			buffer = out.toByteArray();
			// The body is decoded as UTF-8 only to be logged.
			String responString = new String(buffer, "UTF-8");
			Log.e(responString);
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null stream means the request produced nothing, for example when requestGetInputStream
		// threw, and is reported as -1.
		if (inputStream == null) {
			Log.i("make the connection failure when load the mag info");
			return Integer.valueOf(-1);
		} else {
			IXmlParser parser = new ResponseTypeXmlParser();
			XmlResponse response = null;

			try {
				response = (XmlResponse) parser.parse(inputStream);
			} catch (Exception e) {
				Log.w("Parser xml failure when load the paper info");
			}

			// A parse exception leaves response null, so parse failures and empty replies both
			// give -1.
			if (response == null) {
				Log.i("The response contains no data");
				return Integer.valueOf(-1);
			} else {
				return Integer.valueOf(response.getResponse_code());
			}
		}
	}

	protected void onPostExecute(Integer result) {
		if (this.activity.isFinishing()) {
			Log.w(getClass().getName() + " is finishing.");
		} else {
			Log.d("------result = " + result);
			Log.d("result == 0 = " + (result.intValue() == 0));
			// For example, a reply with code 0 takes this success path, while code 3 shows the
			// generic failure toast.
			if (result.intValue() == 0) {
				Log.d("------result = 0 ---sub magazine----");
				// queryCount is reset before the timer task is scheduled to run 2000 ms later.
				this.activity.queryCount=0;
				this.activity.timer.schedule(
						new MagazineGridInfoActivity$QueryDownloadTimerTask(this.activity), 2000L);
				// The id is saved once, as both key and value; BtnOnClickLinstener checks this key
				// to show dialog 13 on later try-read clicks.
				if (!this.activity.prefs.contains(this.activity.item.getId())) {
					this.activity.prefs.saveStringValueToSharePreference(
							this.activity.item.getId(), this.activity.item.getId());
				}
			} else if (result.intValue() == -1) {
				ToastUtil.ToastShort(this.activity, 2131296344);
			} else {
				ToastUtil.ToastShort(this.activity, 2131296416);
			}
		}
	}

}
