/*
 * Downloads XML from the URL passed as the first execute argument, writes it to a file, and can
 * parse that file back into a page object. The file goes under mFileName in mFilePath when that is
 * set before execute, otherwise in the app cache directory. With isParser false the task succeeds
 * once the bytes are written. With isParser true the saved file is reopened and parsed. Either
 * way, onPostExecute hands the result to the handler.
 */
package com.obvirio.epaper.magazine.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 执行下载 xml 任务 保存下载的 xml 文件。 如果需要，对 XML 文件进行解析。
 * 
 */
public class CacheXmlAsynTask extends AsyncTask<String, Integer, AsyncTaskResult> {
	private Context mContext;
	private String mFileName;
	private String mFilePath;
	private IAsyncTaskHandler mHandler;

	/**
	 * Chooses between save-only and save-then-parse; setParser can change it before the task runs.
	 */
	private boolean isParser = false;

	public CacheXmlAsynTask(Context context, IAsyncTaskHandler handler, String fileName, boolean isParser) {
		mContext = context;
		mHandler = handler;
		mFileName = fileName;
		this.isParser = isParser;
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

	/**
	 * 含义: 从源头url连接去拿到数据流,保存到文件。需要时再解析该文件并封装到对象中返回。
	 */
	@Override
	protected AsyncTaskResult doInBackground(String... parms) {
		AsyncTaskResult result = null;

		NetConnection nc = new NetConnection(mContext);
		// 先对网络请求包装一下
		InputStream inputStream = null;
		try {
			Log.d("------------------------CacheXmlAsynTask doInBackground() ---------------------------------------------");
			Log.d("cache xml url = " + parms[0]);
			inputStream = Common.printInputStream(nc.requestGetInputStream(parms[0]));
		} catch (ConnectionException e) {
			e.printStackTrace();
			Log.w("NetworkConnectionException occurs when execute the download xml task! + MsgType = " + e.getMsgType());
			result = handlexcetionResult(false, mFileName, null, null, e);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("Exception occurs when execute the download xml task!");
			result = handlexcetionResult(false, mFileName, null, null, e);
			return result;
		}

		if (inputStream == null) {
			Log.w("make the connection failure when load the xml");
			result = handlexcetionResult(false, mFileName, null, null, new Exception());
			return result;
		}

		StringBuilder builder = new StringBuilder();
		// Example: with mFilePath empty, a cache directory of "/data/cache" and mFileName "a.xml",
		// the path becomes "/data/cache/a.xml". A separator is always inserted between directory
		// and name.
		if (TextUtils.isEmpty(mFilePath)) {
			builder.append(mContext.getCacheDir().getAbsolutePath());
			builder.append(File.separator);
			builder.append(mFileName);
		} else {
			builder.append(mFilePath);
			builder.append(File.separator);
			builder.append(mFileName);
		}

		// 保存文件
		try {
			File file = new File(builder.toString());
			Log.e("---------------save file " + mFileName + " file exists = " + file.exists());
			Log.e("---------------save file path = " + builder);
			// An existing file is deleted and then created empty again, so no bytes from an
			// earlier download remain before writing.
			if (file.exists()) {
				file.delete();
				file = new File(builder.toString());
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[2048];
			int len;
			// Copies in 2048-byte chunks until read returns zero or less. Both streams are then
			// flushed and closed on this success path.
			while ((len = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			fos.close();
			inputStream.close();
			Log.e("--------after-------save file " + mFileName + " file exists = " + file.exists());
		} catch (Exception e) {
			e.printStackTrace();
			if (!isParser) {
				Log.w("Exception occurs when save the download xml file!");
				return handlexcetionResult(false, mFileName, null, null, e);
			}
		}

		// 判断是否需要解析
		if (!isParser) {
			Log.e("---------Don't need parser = " + isParser);
			return handlexcetionResult(true, mFileName, null, null, null);
		} else {

			// 必须重新对输入文件流进行初始化,否则对之前流的操作会影响读取
			inputStream = null;
			try {
				inputStream = new FileInputStream(builder.toString());
				XmlPage xmlObject = (XmlPage) new PageTypeXmlParser().parse(inputStream);

				// Same rule as the channel task: a null page, or one whose isResponse() is false,
				// gives a failure with a bare Exception.
				if (xmlObject != null && xmlObject.isResponse()) {
					return handlexcetionResult(true, mFileName, xmlObject, null, null);
				} else {
					Log.w("The response contains no data when load the subscribe enter entry category");
					result = handlexcetionResult(false, mFileName, null, null, new Exception());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Parser the xml failure when load the paper info");
				result = handlexcetionResult(false, mFileName, null, null, new ConnectionException(parms[0],
						1016));
			} finally {
				// 关闭文件流。
				try {
					// The stream can still be null if the FileInputStream constructor threw before
					// assignment.
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(AsyncTaskResult result) {
		super.onPostExecute(result);
		mHandler.handleResult(result);
	}

	public String getmFilePath() {
		return mFilePath;
	}

	public boolean isParser() {
		return isParser;
	}

	public void setParser(boolean isParser) {
		this.isParser = isParser;
	}

	/**
	 * doInBackground reads this on the worker thread, so set it before execute for it to take
	 * effect.
	 */
	public void setmFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}
}
