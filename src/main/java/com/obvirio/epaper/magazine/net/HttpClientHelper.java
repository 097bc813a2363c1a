/*
 * Downloads a page in two phases. First the network stream is copied into a file in the app cache
 * directory, then that file is reopened and parsed as a page. Every outcome of both phases is
 * wrapped by result() into an AsyncTaskResult, so callers always get a result object carrying the
 * cache name rather than an exception. The call blocks until both phases finish.
 */
package com.obvirio.epaper.magazine.net;

import android.content.Context;

import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Blocking page requests: the answer is saved under the cache name in the app cache directory and
 * parsed from there.
 */
public class HttpClientHelper {

	/**
	 * Gets url through NetConnection, saves it as cacheFileName (isClear first deletes the copy
	 * saved before) and parses it as a page. The result carries the cache name, and the page or the
	 * exception.
	 */
	public static AsyncTaskResult httpGetAndParserCache(Context context, String url, String cacheFileName,
			Boolean isClear) {
		File cacheFile = new File(context.getCacheDir(), cacheFileName);
		// isClear matters only when the request fails before the output file is opened. A cleared
		// copy is then gone, while an uncleared one stays. A successful copy overwrites the file
		// either way, because FileOutputStream truncates it.
		if (isClear && cacheFile.exists()) {
			cacheFile.delete();
		}

		InputStream inputStream = null;
		try {
			inputStream = Common.printInputStream(new NetConnection(context).requestGetInputStream(url));
			FileOutputStream fos = new FileOutputStream(cacheFile);
			byte[] buffer = new byte[2048];
			int len;
			// Copies in 2048-byte chunks until read returns -1 at the end of the stream.
			while ((len = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			inputStream.close();
		} catch (ConnectionException e) {
			Log.w("http get failure, msg type = " + e.getMsgType());
			return result(false, cacheFileName, null, e);
		} catch (Exception e) {
			e.printStackTrace();
			return result(false, cacheFileName, null, e);
		}

		// Reset here so that the finally block below closes only the file stream opened for
		// parsing.
		inputStream = null;
		try {
			inputStream = new FileInputStream(cacheFile);
			XmlPage xmlPage = (XmlPage) new PageTypeXmlParser().parse(inputStream);
			// A page that parses but whose isResponse() is false counts as a failure carrying a
			// plain Exception, unlike a read or parse error, which is reported as type 1016.
			if (xmlPage != null && xmlPage.isResponse()) {
				return result(true, cacheFileName, xmlPage, null);
			}
			return result(false, cacheFileName, null, new Exception());
		} catch (Exception e) {
			e.printStackTrace();
			// Any file or parse failure is reported as type 1016, with the url as the message.
			return result(false, cacheFileName, null, new ConnectionException(url, 1016));
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static AsyncTaskResult result(boolean success, String cacheFileName, XmlPage xmlPage, Exception e) {
		AsyncTaskResult result = new AsyncTaskResult(success);
		result.setCacheFileName(cacheFileName);
		result.setXmlObject(xmlPage);
		result.setException(e);
		return result;
	}
}
