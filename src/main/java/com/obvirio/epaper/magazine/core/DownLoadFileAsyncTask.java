/*
 * Downloads the URL passed as the first execute argument into a single file, can show a horizontal
 * ProgressDialog, and tells a listener the saved path. download opens the connection, requires a
 * 2xx code and a positive content length, writes the body in 1024-byte chunks and publishes byte
 * counts. onProgressUpdate turns those counts into percentages on the dialog and sends a
 * broadcast. onCancelled sets a flag that stops the copy loop. The path and name setters must run
 * before execute, because download reads them in the background.
 */
package com.obvirio.epaper.magazine.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.InvalidAlgorithmParameterException;

/**
 * 下载文件
 * <p/>
 * {@link #setCachePath(String)} 设置保存目录, 如果不设置则使用应用的缓存目录。 {@link #setSaveFileName(String)} 设置文件名, 如果不设置则使用默认文件名
 * "download.temp"。
 * doInBackground->onProgressUpdate->onPostExecute.
 * <p/>
 * 如果调用 setShowProgressDialog(false)则不显示progressdialog.
 * 
 */
public class DownLoadFileAsyncTask extends AsyncTask<String, Integer, AsyncTaskResult> {

	public interface onDownloadFinishedListener {
		void onDownloadFinished(String pathName);
	}

	private Context mContext;

	private String mCachePath;
	private String mFileName;
	private onDownloadFinishedListener mListener;

	private ProgressDialog mProgress = null;
	/**
	 * Set by onCancelled and checked before every read, so a cancelled download stops after its
	 * current chunk.
	 */
	private boolean mCancelled = false;

	private boolean mShowProgress = true;

	/**
	 * Number of evenly spaced progress updates. At the default of 0, every chunk publishes
	 * progress.
	 */
	private int mUpdateTimes;

	public DownLoadFileAsyncTask(Context context) {
		mContext = context;
		mProgress = new ProgressDialog(mContext);

		mProgress.setCancelable(false);
		// 设置ProgressDialog 的进度条风格
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置ProgressDialog 的进度条是否不明确
		mProgress.setIndeterminate(false);
		// 设置ProgressDialog 进度条最大值, 运行时可改变
		mProgress.setMax(100);
	}

	/**
	 * Fills mCachePath with the cache directory when empty, and adds "/" only if the path lacks
	 * one. Example: "/data/cache" with "x.apk" gives "/data/cache/x.apk", and so does
	 * "/data/cache/".
	 */
	private String buildCachedFilePath() {
		if (TextUtils.isEmpty(mCachePath)) {
			mCachePath = mContext.getCacheDir().getAbsolutePath();
		}
		StringBuilder builder = new StringBuilder();
		builder.append(mCachePath);
		if (!mCachePath.endsWith("/")) {
			builder.append("/");
		}
		builder.append(mFileName);

		return builder.toString();
	}

	private void download(String urlToDownload) throws ConnectionException, IOException {
		// A missing name falls back to "download.temp", and that value stays in mFileName for
		// onPostExecute.
		if (TextUtils.isEmpty(mFileName)) {
			mFileName = "download.temp";
		}

		NetConnection nc = new NetConnection(mContext);
		HttpURLConnection http = nc.requestURLConnection(urlToDownload);

		int code = http.getResponseCode();
		// Any 2xx status is accepted. Other codes are logged and raise a ConnectionException,
		// so doInBackground reports failure.
		if (code / 100 == 2) {
			InputStream istream = http.getInputStream();
			long filesize = http.getContentLength();

			// An unknown length (getContentLength returns -1) or an empty body is rejected,
			// because progress needs a positive total.
			if (filesize <= 0) {
				throw new ConnectionException("Unknow file size");
			}
			if (istream == null) {
				throw new ConnectionException("InputStream is null");
			}
			// Publishing 0 first makes onProgressUpdate show the dialog before any bytes arrive.
			if (mShowProgress) {
				publishProgress(new Integer[] { Integer.valueOf(0) });
			}

			String filename = buildCachedFilePath();
			File file = new File(filename);
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fos = new FileOutputStream(file);
			int nLoadfileSize = 0;

			// The dialog maximum becomes the byte total, so setProgress takes raw byte counts.
			if (mShowProgress) {
				if (mProgress != null) {
					if (filesize > 0) {
						mProgress.setMax((int) filesize);
					}
				}
			}

			int intBufferSize = 1024;
			byte[] Buffer = new byte[intBufferSize];
			int intdownloadSize;

			// With filesize 10000 and mUpdateTimes 4, the step is 2500. Progress publishes on the
			// first chunk, then once 2500, 5000 and 7500 bytes are reached.
			int nextIntPublish = 0;
			while ((!mCancelled) && (intdownloadSize = istream.read(Buffer)) > 0) {
				fos.write(Buffer, 0, intdownloadSize);
				nLoadfileSize += intdownloadSize;

				if (mShowProgress) {
					if (mUpdateTimes > 0) {
						if (nLoadfileSize >= nextIntPublish) {
							publishProgress(new Integer[] { Integer.valueOf(nLoadfileSize) });
							nextIntPublish += (filesize / mUpdateTimes);
						}
					} else {
						publishProgress(new Integer[] { Integer.valueOf(nLoadfileSize) });
					}
				}
			}

			istream.close();
			fos.close();

		} else {
			Log.e("Bad respose code:" + String.valueOf(code));
			throw new ConnectionException("Bad respose code:" + String.valueOf(code));
		}
	}

	private void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.obvirio.epaper.magazine.action.client.upgrade");
		mContext.sendBroadcast(intent);
	}

	@Override
	protected AsyncTaskResult doInBackground(String... parms) {
		// Without a URL the task fails at once, with an InvalidAlgorithmParameterException as the
		// reason.
		if (parms.length <= 0) {
			return new AsyncTaskResult(false, new InvalidAlgorithmParameterException("params less than 1"));
		}
		String aUrl = parms[0];
		try {
			download(aUrl);
			return new AsyncTaskResult(true);
		} catch (IOException e) {
			return new AsyncTaskResult(false, e);
		} catch (ConnectionException e) {
			return new AsyncTaskResult(false, e);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Also dismisses the dialog, because onPostExecute is not called after a cancel.
		mCancelled = true;
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	@Override
	protected void onPostExecute(AsyncTaskResult result) {
		super.onPostExecute(result);
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}

		// The listener gets the path rebuilt by buildCachedFilePath. Because mCachePath and
		// mFileName were fixed during download, it matches the file written.
		if (mListener != null && result.isSuccess()) {
			mListener.onDownloadFinished(buildCachedFilePath());
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (mShowProgress) {
			if (mProgress != null) {
				// With a maximum of 10000 and a value of 2500, per is 25. Because 25 is a multiple
				// of 5, the broadcast is sent.
				int per = (values[0] * 100) / mProgress.getMax();
				mProgress.setProgress(values[0]);
				mProgress.setSecondaryProgress(per);
				mProgress.show();
				// Fires on each update whose integer percentage is a multiple of 5, including the
				// first update at 0.
				if (per % 5 == 0) {
					sendBroadcast();
				}
			}
		}
	}

	public void setCachePath(String cache) {
		mCachePath = cache;
	}

	public void setFinishedListener(onDownloadFinishedListener lis) {
		mListener = lis;
	}

	public void setMessage(String message) {
		if (mProgress != null) {
			mProgress.setMessage(message);
		}
	}

	public void setSaveFileName(String fn) {
		mFileName = fn;
	}

	public void setShowProgressDialog(boolean show) {
		mShowProgress = show;
	}

	public void setTitle(String title) {
		if (mProgress != null) {
			mProgress.setTitle(title);
		}
	}
}
