/*
 * Fetches a resource over the network and can keep it in a local cache file, delivering each
 * parsed result to a BaseAsyncResponseHandler as an AsyncResult tagged "local", "net-local" or
 * "net". asyncRequest resolves the cache path and calls request either directly or from inside a
 * FounderAsyncClient task. request first replays an existing cache file, then, if the network is
 * allowed, queues a task whose sendResponseMessage performs the GET or POST. Its onSuccess either
 * writes the stream to the cache file and parses that file, or parses the stream directly.
 */
package com.obvirio.epaper.magazine.async.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.core.AsyncResponseHandler;
import com.obvirio.epaper.magazine.async.core.FounderAsyncClient;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.RspTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;
import com.obvirio.epaper.magazine.xmlparser.data.XmlRsp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class BaseAsyncNetAction implements AsyncNetContact {
	/**
	 * A null params returns url unchanged; otherwise the parameter string is joined with "&" when
	 * url already holds a "?", e.g. "list?page=1" plus "id=5" gives "list?page=1&id=5", and with
	 * "?" otherwise.
	 */
	public static String getUrlWithQueryString(String url, RequestParams params) {
		if (params != null) {
			String paramString = params.getParamString();
			if (url.indexOf("?") >= 0) {
				url += "&" + paramString;
			} else {
				url += "?" + paramString;
			}
		}

		return url;
	}

	/**
	 * For FILE the path itself is the result and nothing is read; every other type opens the file
	 * and delegates, and parseResultFromInputStream closes that stream. A missing file becomes a
	 * failure message.
	 */
	final void parseResultFromFile(RESULT_TYPE type, String filePath,
			BaseAsyncResponseHandler handler, String tag) {

		switch (type) {
		case FILE:
			handler.sendSuccessMessage(new AsyncResult(true, tag, filePath));
			break;
		default:
			try {
				parseResultFromInputStream(type, new FileInputStream(filePath),
						handler, tag);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				handler.sendFailureMessage(e, null);
			}
			break;
		}

	}

	/**
	 * Buffers the whole stream in memory in 1024-byte chunks and decodes it as UTF-8; an
	 * IOException yields null. The stream is not closed here; the caller's finally block closes
	 * it.
	 */
	private static String readStrFromInputStream(InputStream inputStream) {
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int len = -1;
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			byte[] data = outputStream.toByteArray();
			return new String(data, "UTF-8");

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns false without notifying the handler when the stream is null or the path empty. Any
	 * existing file is deleted and recreated, so its old content is replaced. True means every
	 * byte was copied and flushed; I/O errors, including close errors, are reported to the
	 * handler. Both streams are closed in all cases.
	 */
	static boolean saveInputStreamToFile(InputStream inputStream,
			String filePath, BaseAsyncResponseHandler handler) {
		boolean result = false;
		if (inputStream == null || TextUtils.isEmpty(filePath)) {
			return result;
		}

		File targetFile = null;
		FileOutputStream outputStream = null;

		try {

			targetFile = new File(filePath);
			if (targetFile.exists()) {
				targetFile.delete();
				targetFile = new File(filePath);
			}
			targetFile.createNewFile();
			outputStream = new FileOutputStream(targetFile);

			byte[] buffer = new byte[2048];
			int len = -1;
			while ((len = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, len);
			}
			outputStream.flush();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.sendFailureMessage(e, null);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendFailureMessage(e, null);
		} finally {
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendFailureMessage(e, null);
				}
			}
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendFailureMessage(e, null);
				}
			}
		}
		return result;
	}

	/**
	 * Same as the full overload with weatherReturnLocalCache set to true.
	 */
	public void asyncRequest(final Context context,
			final RESULT_TYPE resultType, final String cacheFilePath,
			final boolean weatherConnetionNet, final String url,
			final RequestParams params, final String postStr,
			final HTTP_METHOD method, final BaseAsyncResponseHandler handler) {
		asyncRequest(context, resultType, cacheFilePath, weatherConnetionNet,
				true, url, params, postStr, method, handler);
	}

	public void asyncRequest(final Context context,
			final RESULT_TYPE resultType, final String cacheFilePath_,
			final boolean weatherConnetionNet,
			final boolean weatherReturnLocalCache, final String url,
			final RequestParams params, final String postStr,
			final HTTP_METHOD method, final BaseAsyncResponseHandler handler) {
		
		// A bare name such as "list.xml" is placed under the app cache directory; a value
		// containing a separator is used as given.
		final String cacheFilePath = getFinalCacheFilePath(context,cacheFilePath_);

		// Without a cache path, or when the cache is not to be returned, request is called
		// straight away. Otherwise it runs inside a FounderAsyncClient task, so reading the cache
		// file happens in that task rather than in the caller.
		if (TextUtils.isEmpty(cacheFilePath) || !weatherReturnLocalCache) {
			request(context, resultType, cacheFilePath, weatherConnetionNet,
					weatherReturnLocalCache, url, params, postStr, method,
					handler);
		} else {
			FounderAsyncClient.execute(context, new AsyncResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onStart() {
					super.onStart();
					// This is the only start message on this path, because request's onStart skips
					// it whenever the cache path is non-empty.
					if (null != handler) {
						handler.sendStartMessage();
					}

				}

				@Override
				public void sendResponseMessage() {

					if (null != handler) {
						// doInBackgroundPre runs before request, so it precedes any cached result.
						handler.doInBackgroundPre();
					}

					super.sendResponseMessage();
					request(context, resultType, cacheFilePath,
							weatherConnetionNet, weatherReturnLocalCache, url,
							params, postStr, method, handler);
				}
			});
		}
	}

	String getFinalCacheFilePath(Context context, String cacheFilePath) {
		if (!TextUtils.isEmpty(cacheFilePath)) {

			if (!cacheFilePath.contains(File.separator)) {
				String preFilePath = context.getCacheDir().getAbsolutePath();
				cacheFilePath = preFilePath + File.separator + cacheFilePath;
			}
		}
		return cacheFilePath;
	}

	/**
	 * Picks the XML parser matching the type and sends its object as a success. TEXT sends the
	 * decoded string. JSON, and types with no case here, send no message. Parser and other
	 * exceptions become failure messages. The stream is closed in finally; close errors are only
	 * printed.
	 */
	public void parseResultFromInputStream(RESULT_TYPE resultType,
			InputStream inputStream, BaseAsyncResponseHandler handler,
			String tag) {
		try {
			switch (resultType) {
			case XMLPAGE:
				PageTypeXmlParser parser = new PageTypeXmlParser();
				XmlPage object = (XmlPage) parser.parse(inputStream);
				Log.e(">>>sendSuccessMessage " + tag);
				handler.sendSuccessMessage(new AsyncResult(true, tag, object));
				break;
			case XMLRESPONSE:
				ResponseTypeXmlParser parserR = new ResponseTypeXmlParser();
				XmlResponse objectR = (XmlResponse) parserR
						.parse(inputStream);
				handler.sendSuccessMessage(new AsyncResult(true, tag, objectR));
				break;
			case XMLRSP:
				RspTypeXmlParser parserRsp = new RspTypeXmlParser();
				XmlRsp objectRsp = (XmlRsp) parserRsp.parse(inputStream);
				handler.sendSuccessMessage(new AsyncResult(true, tag, objectRsp));
				break;
			case TEXT:
				String str = readStrFromInputStream(inputStream);
				handler.sendSuccessMessage(new AsyncResult(true, tag, str));
				break;
			case JSON:
				break;
			}
		} catch (ParserException e) {
			e.printStackTrace();
			handler.sendFailureMessage(e, null);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendFailureMessage(e, null);
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * With a cache hit and weatherReturnLocalCache set, the cached result is parsed and sent
	 * synchronously with tag "local" before any network work starts.
	 */
	public void request(final Context context, final RESULT_TYPE resultType,
			final String cacheFilePath, final boolean weatherConnetionNet,
			final boolean weatherReturnLocalCache, final String url,
			final RequestParams params, final String postStr,
			final HTTP_METHOD method, final BaseAsyncResponseHandler handler) {

		boolean isExistCache = false;
		if (!TextUtils.isEmpty(cacheFilePath) && weatherReturnLocalCache) {
			isExistCache = new File(cacheFilePath).exists();
			if (isExistCache) {
				parseResultFromFile(resultType, cacheFilePath, handler, "local");
			}
			// When the network will also be used, a finish message follows the cached result here;
			// onFinish sends another once the network task ends.
			if (null != handler && isExistCache && weatherConnetionNet) {
				handler.sendFinishMessage();
			}

		}
		// With the network off, exactly one finish is sent here. For example, a cache hit plus
		// weatherConnetionNet false gives a "local" result, then this finish, because the check
		// above required the network to be on.
		if (!weatherConnetionNet) {
			if (null != handler) {
				handler.sendFinishMessage();
			}
			return;
		}

		FounderAsyncClient.execute(context, new AsyncResponseHandler() {

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if (null != handler) {
					handler.sendFailureMessage(error, null);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (null != handler) {
					handler.sendFinishMessage();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// A start is sent only when there is no cache path and weatherReturnLocalCache is
				// true. With a cache path, asyncRequest's wrapper already sent it; with
				// weatherReturnLocalCache false, neither place sends one.
				if (null != handler
						&& TextUtils.isEmpty(cacheFilePath)
						&& weatherReturnLocalCache) {
					handler.sendStartMessage();
				}
			}

			@Override
			public void onSuccess(Object object) {
				super.onSuccess(object);
				// The cast requires sendResponseMessage to pass an InputStream to
				// sendSuccessMessage.
				InputStream stream = (InputStream) object;
				// With a cache path, the downloaded stream overwrites the cache file and is
				// re-read from it under the tag "net-local"; without one, it is parsed in place as
				// "net".
				if (!TextUtils.isEmpty(cacheFilePath)) {
					boolean result = saveInputStreamToFile(stream,
							cacheFilePath, handler);
					if (result) {
						parseResultFromFile(resultType, cacheFilePath,
								handler, "net-local");
					} else {
						handler.sendFailureMessage(new Throwable(
								"Failed to write the InputStream to the file "
										+ cacheFilePath), null);
					}

				} else {
					parseResultFromInputStream(resultType, stream, handler,
							"net");
				}
			}

			@Override
			public void sendResponseMessage() {
				// Builds the full URL from url and params. GET sends just that URL; POST also
				// sends postStr as the body. For other methods inputStream stays null.
				NetConnection netConnection = new NetConnection(context);

				String urlWithQueryString = getUrlWithQueryString(url, params);

				Object object = null;
				try {
					InputStream inputStream = null;
					switch (method) {
					case GET:
						inputStream = netConnection
								.requestGetInputStream(urlWithQueryString);
						break;
					case POST:
						inputStream = netConnection.requestPostInputStream(
								urlWithQueryString, postStr);
						break;
					}

					// Any exception from the connection or from Common.printInputStream is routed
					// to sendFailureMessage instead of sendSuccessMessage.
					object = Common.printInputStream(inputStream);
					
					sendSuccessMessage(object);

				} catch (Exception e) {
					e.printStackTrace();
					sendFailureMessage(e, null);
				}
				// doInBackgroundPos runs after both the success and the failure branch.
				if (null != handler) {
					handler.doInBackgroundPos();
				}
			}
		});

	}
}
