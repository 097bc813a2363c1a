package com.obvirio.epaper.magazine.download;

import android.content.Context;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.download.task.ITaskStatus;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a music file in pieces of at most SIZE_MAX bytes per request, appending to the local
 * file and resuming from the stored range.
 */
public class DownloadMusicFileHandler extends AbstractDownloadHandler {

	private Context mContext;

	private long fileSize;

	private long range;

	private String filePath;

	private boolean isComplete;

	private NetConnection mNetConnection;
	
	/**
	 * For example, range 0 requests bytes=0-204799.
	 */
	private final long SIZE_MAX = 200 * 1024;
	
	public DownloadMusicFileHandler(Context context, MusicFileTask task,
			IDownloadListener listener) {
		super(task, listener);
		this.mContext = context;
		this.range = task.getRange();
		this.filePath = task.getFilePath();
		this.mNetConnection = new NetConnection(mContext);
		this.fileSize = task.getFileSize();
	}

	@Override
	public void release() {
		task = null;
		listener = null;
	}

	/**
	 * To determine whether it is Download completed MusicfileTask
	 * 
	 * @param musicFileTask
	 * @return if true the task is download completed, else the musicfileTask is
	 *         not download completed or an null pointer.
	 */
	private boolean isDownloadCompletedTask(MusicFileTask musicFileTask) {
		boolean isComplete = false;
		if (musicFileTask != null) {
			File musicFile = new File(musicFileTask.getFilePath());
			// A file size of 0 or less counts as unknown, so an empty file is never treated as
			// complete.
			if (musicFileTask.getFileSize() > 0
					&& musicFile.length() == musicFileTask.getFileSize()) {
				isComplete = true;
			}
		}
		return isComplete;
	}

	/**
	 * Whether local music file is exist.
	 * 
	 * @param musicFileTask
	 */
	private boolean isMusicFileExists(MusicFileTask musicFileTask) {
		return musicFileTask != null
				&& new File(musicFileTask.getFilePath()).exists();
	}

	/**
	 * Verify the download size (the real file length) and the recorded range values
	 * 
	 * @param musicFileTask
	 */
	private void validateDownloadRange(MusicFileTask musicFileTask) {
		// The bytes already on disk take precedence over the recorded range, because new data is
		// appended after them.
		if (musicFileTask != null) {
			File musicFile = new File(musicFileTask.getFilePath());
			if (musicFile.exists()) {
				long realSize = musicFile.length();
				if (realSize != this.range) {
					this.range = realSize;
					musicFileTask.setRange(range);
				}
			}
		}
	}

	@Override
	public void run() {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		HttpURLConnection httpUrlConnection = null;
		String contentRange = "0";
		long totalSize = 0;
		try {
			Log.e(">>>>" + task);
			if (isDownloadCompletedTask((MusicFileTask) task)) {
				notifyChanged(ITaskStatus.STATUS_COMPLETE);
				Log.d("Check download task is complete, notify complete.");
			} else {
				if (Common.isExternalStorageAvailable() == false) {
					Log.w("------the sdcard is unavailable------");
					throw new ConnectionException(1015);
				}
				// Validate parameters as arguments for download process.
				validateDownloadRange((MusicFileTask) task);

				Log.e(">>>>> the download is start connecting -> range="
						+ range);
				

				if (!isMusicFileExists((MusicFileTask) task)) {
					Log.w("xeb file not exist");
					// When the file is gone but the range says some data was downloaded, the range
					// restarts at 0 so the whole file is fetched again.
					if (range > 0) {
						range = 0;
						Log.e("reset range and redownload");
					}
				}
				// Status 2 is set before connecting. Only a response below 400 moves it to 3,
				// which the read loop requires.
				notifyChanged(ITaskStatus.STATUS_CONNECTING);
				
				StringBuilder rangeValuesBuilder = new StringBuilder();
				rangeValuesBuilder.append("bytes=").append(range).append("-")
						.append((range + SIZE_MAX - 1));
				httpUrlConnection = mNetConnection.requestURLConnection(url);
				httpUrlConnection.setRequestMethod("GET");
				/**
				 * Add http header and then we can tell server some context.
				 * 
				 */
				httpUrlConnection.setRequestProperty("Range",
						rangeValuesBuilder.toString());
				httpUrlConnection.setConnectTimeout(10 * 1000);
				httpUrlConnection.setReadTimeout(10 * 1000);
				httpUrlConnection.connect();
				/** Get response code. */
				int responseCode = httpUrlConnection.getResponseCode();
				Log.i(" The response code of the http request is -> "
						+ responseCode);
				// Any code outside 100 to 599 neither reports an error nor sets status 3, so the
				// read loop below is skipped.
				if (responseCode / 100 == 1 || responseCode / 100 == 2
						|| responseCode / 100 == 3) {
					notifyChanged(ITaskStatus.STATUS_DOWNLOADING);
				} else if (responseCode / 100 == 4) {
					notifyError(1001);
					return;
				} else if (responseCode / 100 == 5) {
					notifyError(1002);
					return;
				}

				Log.i(" the response content length is -> "
						+ httpUrlConnection.getContentLength());
				/**
				 * Range disposal situation. Synchronous recording total size of
				 * the files.
				 */
				contentRange = httpUrlConnection.getHeaderField("Content-Range");
				Log.d("Content-Range = " + contentRange);
				// "bytes 0-204799/1024000" gives a total size of 1024000.
				if (!TextUtils.isEmpty(contentRange)) {
					String temp = contentRange.split("/")[1];
					if (!TextUtils.isEmpty(temp)) {
						totalSize = (long) Integer.parseInt(temp);
						if (task != null) {
							((MusicFileTask) task).setFileSize(totalSize);
						}
						this.fileSize = totalSize;
					}
				} else {
					// With no Content-Range header, the size saved on the task is used instead.
					totalSize = this.fileSize;
				}

				// An unknown total would make the percentage below divide by zero, so the download
				// stops as a break point.
				if (totalSize <= 0) {
					notifyBreakPoint();
					Log.w("unexpected total size <= 0");
					return;
				}

				/** Ready to write to local file. */
				File downloadFile = new File(filePath);
				/**
				 * Create the file if needed; existing content is kept so the
				 * download can continue.
				 */
				downloadFile.createNewFile();
				// createNewFile returns false for a file that already exists, so this check covers
				// both a newly created file and an existing one.
				if (!downloadFile.exists()) {
					Log.e(">>>>>check agian, the downloadfile is not exists");
					throw new IOException("create new file failure");
				}
				Log.d(">>>>>check agian, the download file is exists");
				inputStream = httpUrlConnection.getInputStream();
				/** To append writing. */
				outputStream = new FileOutputStream(downloadFile, true);
				/** Number of each download data. */
				int size = 0;
				/** Download Sizes. */
				int downloadSize = 0;
				/** Percentage of download calculation. */
				int percent = 0;
				/** Last calculated download percentage. */
				int oldPercent = 0;
				byte[] buffer = new byte[buffer_size];
				long startTime = System.currentTimeMillis();
				long last = startTime;
				// The loop ends when stop() changes the status away from 3, or when release()
				// clears the task.
				while (task != null
						&& task.getStatus() == ITaskStatus.STATUS_DOWNLOADING) {
					size = inputStream.read(buffer);
					if (size > 0) {
						// The data to be written to the local file.
						outputStream.write(buffer, 0, size);
						outputStream.flush();
						// The download size plus a total range.
						range += size;
						// To self increment once.
						downloadSize += size;
						// Calculate download percentage.
						percent = (int) (range * 100 / totalSize);
						// The first chunk only sets the baseline, so progress is first reported
						// when the percentage changes. For example, range 512000 of 1024000 gives
						// 50.
						if (oldPercent == 0) {
							oldPercent = percent;
						}
						if (oldPercent != percent) {
							long duration = System.currentTimeMillis()
									- startTime;
							int speed = 0;
							if (duration > 0) {
								// The speed is in bytes per second. For example, 204800 bytes in
								// 2000 ms gives 102400.
								speed = (int) (1000 * downloadSize / duration);
							}
							if (task != null) {
								/** Updated download size. */
								((MusicFileTask) task).setRange(range);
								/** Speed per second. */
								((MusicFileTask) task).setSpeed(speed);
							}
							// Progress is reported at most about every 600 ms, except below 5% and
							// above 95%, where every change is reported.
							if (System.currentTimeMillis() - last > 600
									|| percent < 5 || percent > 95) {
								last = System.currentTimeMillis();
								notifyProcess(percent);
							}
							oldPercent = percent;
						}
					} else {
						Log.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
						// A read of 0 or fewer bytes ends the loop. The download is complete only
						// if range has reached the total size, otherwise it stops as a break
						// point.
						if (range < totalSize) {
							isComplete = false;
						} else {
							isComplete = true;
						}
						break;
					}
				}
				Log.d("download size this time size = " + downloadSize);
				/** Task operation completed. */
				if (task != null
						&& task.getStatus() == ITaskStatus.STATUS_DOWNLOADING) {
					if (isComplete) {
						Log.e(">>>>> the download task is finish -> totalSize="
								+ totalSize + " range=" + range);
						notifyChanged(ITaskStatus.STATUS_COMPLETE);
					} else {
						Log.d(">>>>> the download task is stop for break point -> totalSize="
								+ totalSize + " range=" + range);
						if (task != null) {
							((MusicFileTask) task).setRange(range);
						}
						notifyBreakPoint();
					}
				}
			}
		} catch (ConnectionException e) {
			notifyError(e.getMsgType());
			e.printStackTrace();
			Log.w("" + e);

		} catch (Exception e) {
			// Unknown mistakes.
			notifyError(1021);
			e.printStackTrace();
			Log.w("" + e);
		} finally {
			// This runs on every exit, including the early returns after an error response or an
			// unknown size.
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
				Log.e("-----connection disconnect-----");
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
