/*
 * Records music-preview and magazine-read events as UploadLog entries in UploadLogManager, then
 * sends them to the server in background tasks. Each prepareFor method builds and stores one log
 * per event, and upload() starts one task per log type. Each task's doInBackground reads every
 * stored log of its type, packs them into a single GET URL through ConnUtils and parses the XML
 * reply. Its onPostExecute deletes that type's logs only when the reply code is 0. On any other
 * code, or when the request failed or was skipped, the logs stay stored for the next upload()
 * call.
 */
package com.obvirio.epaper.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.UploadLogManager;
import com.obvirio.epaper.magazine.net.ConnUtils;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class LogUploader {
	
	private Context mContext;

	private MagPrefs mMagPrefs;
	
	private static final String TAG_REPORT_LOG = "report_log";
	
	/**
	 * Also used when there was no reply at all, because onPostExecute starts from this value and
	 * only replaces it when a response was parsed.
	 */
	private static final int UPLOAD_RESPONSE_FAILURE = -1;

	private static final int UPLOAD_RESPONSE_SUCCEED = 0;

	private static final int UPLOAD_RESPONSE_MISSING_PARAMETERS = -3;
	
	/**
	 * Both tasks reach this through their uploader reference; it keeps the stored logs between the
	 * prepare calls and upload().
	 */
	UploadLogManager mUploadManager;
	
	public LogUploader(Context context) {

		mContext = context;

		mMagPrefs = new MagPrefs(context);
		
		mUploadManager = new UploadLogManager(context);
		
	}
	

	// 从试听地址中抽取ContentID
	private String getMusicContentIdByPreviewUrl(String url) {
		
		// Returns null when the URL has no contentid query parameter; for example a URL ending in
		// ?contentid=42 gives "42".
		return Uri.parse(url).getQueryParameter("contentid");
		
	}

	private void uploadMagazineReadLog() {
		
		Log.d(TAG_REPORT_LOG, "-------------------------upload magazine start-------------------------- ");
		
		UploadMagazineReadLogTask task = new UploadMagazineReadLogTask(LogUploader.this, mContext);
		
		// From Honeycomb on, plain execute() runs tasks one at a time on a serial executor, so the
		// thread pool lets this task run alongside the music task.
		if (Utils.isHoneycombOrHigher()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
		
	} 
	
	
	private void uploadMusicListenLog() {
		
		Log.d(TAG_REPORT_LOG, "-------------------------upload music preview start-------------------------- ");
		
		UploadMusicListenLogTask task = new UploadMusicListenLogTask(LogUploader.this, mContext);
		
		if (Utils.isHoneycombOrHigher()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
		
	}
	

	public void prepareForMagazineReadLog(Magazine magazine) {
		
		// A null magazine stores nothing.
		if (magazine != null) {
			
			UploadLog magazineReadLog = new UploadLog();
			
			magazineReadLog.setType(UploadLog.TYPE_MAGAZINE_READ);
			
			Log.d(TAG_REPORT_LOG, "prepareForMagazineReadLog pid = " + magazine.getProductId()); 
			
			magazineReadLog.setPid(magazine.getProductId());
			
			// Milliseconds since the epoch, taken when the event is recorded rather than when it
			// is uploaded.
			magazineReadLog.setTime(new Date().getTime());
			
			boolean isAddMagazineLogSucceed = mUploadManager.addUploadLog(magazineReadLog);
			
			Log.d(TAG_REPORT_LOG, "prepareForMagazineReadLog isAddMagazineLogSucceed = " + isAddMagazineLogSucceed); 
			
		}
		
	}
	
	public void prepareForMusicListenLog(final Context context, MusicFile musicFile,
			long durl) {
		
		// Listens with durl under 1000 are not recorded: 999 is dropped and 1000 is stored. The
		// preview URL is also required, because the content id is read from it.
		if (durl >= 1000 && musicFile != null) {
			
			Log.d(TAG_REPORT_LOG, "prepareForMusicListenLog durl = " + durl);
			
			Log.d(TAG_REPORT_LOG, "prepareForMusicListenLog getSong_preview_url = " + musicFile.getSong_preview_url()); 
			
			if (musicFile.getSong_preview_url() != null) {
				
				UploadLog musicPreviewLog = new UploadLog();
				
				musicPreviewLog.setType(UploadLog.TYPE_MUSIC_PREVIEW);
				
				musicPreviewLog.setTime(new Date().getTime());
				
				// May be null when the preview URL has no contentid parameter.
				musicPreviewLog.setContentid(getMusicContentIdByPreviewUrl(musicFile.getSong_preview_url()));
				
				musicPreviewLog.setDurl(String.valueOf(durl));
				
				// Takes the channel that is current in prefs when the event is recorded.
				musicPreviewLog.setColumnid(mMagPrefs.getOnlineNewsCurrentChannel());
				
				boolean isAddMusicLogSucceed = mUploadManager.addUploadLog(musicPreviewLog);
				
				Log.d(TAG_REPORT_LOG, "prepareForMusicListenLog isAddMusicLogSucceed = " + isAddMusicLogSucceed); 
				
			}
		}
		
	}
	
	public void upload() {
		
		Log.d(TAG_REPORT_LOG, "-------------------------upload()-------------------------- ");
		
		// The two tasks start independently and neither waits for the other; each one queries and
		// deletes only its own log type.
		uploadMusicListenLog();
		
		uploadMagazineReadLog();
		
	}
	
	public class UploadMusicListenLogTask extends AsyncTask<String, Void, XmlResponse> {
		
		private final LogUploader uploader;

		private Context mContext;

		public UploadMusicListenLogTask(LogUploader uploader, Context context) {
			this.uploader = uploader;
			mContext = context;
		}

		@Override
		protected XmlResponse doInBackground(String... params) {
			
			Log.d(TAG_REPORT_LOG, "------------------------- upload music preview doInBackground-------------------------- ");
			
			XmlResponse response = null;
			
			// All stored logs of this type go into one request. An empty list skips the request
			// and leaves response null, which onPostExecute treats as failure.
			List<UploadLog> songPreviewLogs = uploader.mUploadManager.queryUploadLogs("type = " + UploadLog.TYPE_MUSIC_PREVIEW, 0, -1);
			
			int logCount = songPreviewLogs.size();
			
			Log.d(TAG_REPORT_LOG, "songPreviewLogs.size = " + logCount);
			
			if (logCount <= 0) {
				
			} else {

				String url = ConnUtils.getMusicListenLogUrlWithContent(songPreviewLogs);
				
				Log.d(TAG_REPORT_LOG, "upload() url =" + url);
				
				// An empty URL also skips the request, so the logs stay stored.
				if (TextUtils.isEmpty(url)) {
					
				} else {
					
					NetConnection connection = new NetConnection(mContext);
					
					try {
						
						// request the data first & read from the stream
						InputStream inputStream = connection.requestGetInputStream(url);
						
						// The parser reads the stream returned here, not the raw connection
						// stream.
						InputStream is = Common.printInputStream(inputStream);
						
						ResponseTypeXmlParser parser = new ResponseTypeXmlParser();
						
						response = (XmlResponse) parser.parse(is);  
						
					} catch (ConnectionException e) {
						e.printStackTrace();
						Log.d(TAG_REPORT_LOG, "UploadMusicListenLogTask ConnectionException e " + e.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(TAG_REPORT_LOG, "UploadMusicListenLogTask Exception e " + e.getMessage());
					}
				}
			}
			
			return response;
			
		}

		@Override
		protected void onPostExecute(XmlResponse response) {
			super.onPostExecute(response);

			Log.d(TAG_REPORT_LOG, "------------------------- upload muisc preview onPostExecute-------------------------- ");
			
			// Stays at failure when doInBackground returned null.
			int response_code = UPLOAD_RESPONSE_FAILURE;
			
			if (response != null) {
				response_code = response.getResponse_code();
			}
			
			Log.d(TAG_REPORT_LOG, "UploadLogTask Succeed response code = " + response_code);

			switch (response_code) {
			case UPLOAD_RESPONSE_FAILURE:
				
				break;

			case UPLOAD_RESPONSE_SUCCEED:
				
				Log.d(TAG_REPORT_LOG, "------------------------- upload music preview succeed-------------------------- ");
				
				// Removes the music-preview logs from the store so they are not sent again.
				uploader.mUploadManager.deleteUploadLogs("type=" + UploadLog.TYPE_MUSIC_PREVIEW);
				
				break;

			// This code, and any code not listed, changes nothing, so the logs are sent again on
			// the next upload().
			case UPLOAD_RESPONSE_MISSING_PARAMETERS:
				break;
			}
		}

	}
	
	/**
	 * Same flow as UploadMusicListenLogTask, but for magazine-read logs, with
	 * ConnUtils.getMagazineReadLogUrlByContent building the URL.
	 */
	public class UploadMagazineReadLogTask extends AsyncTask<String, Void, XmlResponse> {
		
		private final LogUploader uploader;

		private Context mContext;

		public UploadMagazineReadLogTask(LogUploader uploader, Context context) {
			this.uploader = uploader;
			mContext = context;
		}

		@Override
		protected XmlResponse doInBackground(String... params) {
			
			Log.d(TAG_REPORT_LOG, "------------------------- upload magazine read doInBackground-------------------------- ");
			
			XmlResponse response = null;
			
			List<UploadLog> magazineReadLogs = uploader.mUploadManager.queryUploadLogs("type = " + UploadLog.TYPE_MAGAZINE_READ, 0, -1);
			
			int logCount = magazineReadLogs.size();
			
			Log.d(TAG_REPORT_LOG, "magazineReadLogs.size = " + logCount);
			
			if (logCount <= 0) {
				
			} else {
				
				String url = ConnUtils.getMagazineReadLogUrlByContent(magazineReadLogs);
				
				Log.d(TAG_REPORT_LOG, "upload magazine read url =" + url);
				
				if (TextUtils.isEmpty(url)) {
					
				} else {
					
					NetConnection mNetConn = new NetConnection(mContext);
					
					try {
						
						// request the data first & read from the stream
						InputStream inputStream = mNetConn.requestGetInputStream(url);
						
						InputStream is = Common.printInputStream(inputStream);
						
						ResponseTypeXmlParser parser = new ResponseTypeXmlParser();
						
						response = (XmlResponse) parser.parse(is);  
						
					} catch (ConnectionException e) {
						e.printStackTrace();
						Log.d(TAG_REPORT_LOG, "UploadMagazineReadLogTask ConnectionException e " + e.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(TAG_REPORT_LOG, "UploadMagazineReadLogTask Exception e " + e.getMessage());
					}

				}
			}
			
			return response;
			
		}

		@Override
		protected void onPostExecute(XmlResponse response) {
			super.onPostExecute(response);

			Log.d(TAG_REPORT_LOG, "------------------------- upload magazine read onPostExecute-------------------------- ");
			
			int response_code = UPLOAD_RESPONSE_FAILURE;
			
			if (response != null) {
				response_code = response.getResponse_code();
			}
			
			Log.d(TAG_REPORT_LOG, "UploadLogTask Succeed response code = " + response_code);

			switch (response_code) {
			case UPLOAD_RESPONSE_FAILURE:
				
				break;

			case UPLOAD_RESPONSE_SUCCEED:
				
				Log.d(TAG_REPORT_LOG, "------------------------- upload magazine read succeed-------------------------- ");
				
				// Removes the magazine-read logs only after the server answered with code 0.
				uploader.mUploadManager.deleteUploadLogs("type=" + UploadLog.TYPE_MAGAZINE_READ);
				
				break;

			case UPLOAD_RESPONSE_MISSING_PARAMETERS:
				break;
			}
		}

	}

}
