/*
 * Second step of playing a song: fetches a response XML from the preview URL in the background,
 * picks a playable URL from it and builds a MusicFile from the song fields that LoadMusicOrderTask
 * stored on the activity. The file is added to the app's play history and loaded into the floating
 * music bar. The constructor and onPostExecute run on the UI thread. Both share the activity's
 * progress dialog and the ConfigManager.sIsLoadMusicInfo flag, which is true while the dialog is
 * up.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.RspTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlRsp;

import java.io.InputStream;

class LoadMusicInfoTask extends AsyncTask<String, Integer, XmlRsp> {
	String url;
	final AbstractMusicInfoActivity activity;
	
	public LoadMusicInfoTask(AbstractMusicInfoActivity activity, Context co) {
		super();
		
		this.activity = activity;
		
		// A dialog that is already showing is reused, which is what happens when
		// LoadMusicOrderTask chains into this task with its dialog still open. Only otherwise is a
		// new dialog built, the bar paused and hidden and the flag set.
		if (activity.mProgressDialog == null || !activity.mProgressDialog.isShowing()) {
			activity.mProgressDialog = new ProgressDialog(co);
			activity.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling hides the dialog and clears the flag but does not stop the task,
					// so onPostExecute still runs.
					ConfigManager.sIsLoadMusicInfo = false;
					dialog.dismiss();
				}
			});
			
			activity.mProgressDialog.setCancelable(true);
			activity.mProgressDialog.setMessage(activity.getResources().getString(R.string.song_info_loading_message));
			
			
			ConfigManager.sIsLoadMusicInfo = true;
			activity.getFloatingMusicBar().onSongPause();
			activity.getFloatingMusicBar().hide();
			activity.mProgressDialog.show();
		}
	}
	
	@Override
	protected XmlRsp doInBackground(String... params) {
		XmlRsp rsp = null;
		url = params[0];
		Log.w(AbstractMusicInfoActivity.TAG_LISTEN, "LoadMusicInfoTask doInBackground()  url = " + url);
		
		NetConnection conn = new NetConnection(activity);
		InputStream is = null;
		
		// Every failure (network, parse or other) is logged and becomes a null result, which
		// onPostExecute reports with a generic toast.
		try {
			is = conn.requestGetInputStream(url);
			is = Common.printInputStream(is);
			
			IXmlParser parser = new RspTypeXmlParser();
			rsp = (XmlRsp)parser.parse(is);
		} catch (ConnectionException e) {
			e.printStackTrace();
			Log.w(AbstractMusicInfoActivity.TAG_LISTEN, "ConnectionException  url = " + url);
			rsp = null;
		} catch (ParserException e) {
			e.printStackTrace();
			Log.w(AbstractMusicInfoActivity.TAG_LISTEN, "ParserException occurs when execute the download xml task!,  url = " + url);
			rsp = null;
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(AbstractMusicInfoActivity.TAG_LISTEN, "Other Exception occurs when execute the download xml task!,  url = " + url);
			rsp = null;
		}
		
		return rsp;
	}
	
	@Override
	protected void onPostExecute(XmlRsp result) {
		// When the activity is finishing nothing is touched, and the dialog and flag are left as
		// they are.
		if (activity.isFinishing()) {
			Log.w(this.getClass().getName() + " is finishing.");
			return;
		}
		if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
			ConfigManager.sIsLoadMusicInfo = false;
			activity.mProgressDialog.dismiss();
		}
		
		Log.d(AbstractMusicInfoActivity.TAG_LISTEN, "LoadMusicInfoTask onPostExecute result = " + result);
		if (result != null) {
			String code = result.getCode();
			String info = result.getInfo();
			
			Log.d(AbstractMusicInfoActivity.TAG_LISTEN, "LoadMusicInfoTask onPostExecute code = " + code);
			Log.d(AbstractMusicInfoActivity.TAG_LISTEN, "LoadMusicInfoTask onPostExecute info = " + info);
			
			// Only the code 000000 is handled as success. Any other code shows the response's info
			// text, or a default message when info is null.
			if (code != null && code.equals("000000")) {
				// durl1 is used when it is non-empty; otherwise durl2 is used. Either one has
				// ":8080" stripped.
				String durl1 = result.getDurl1();
				String durl2 = result.getDurl2();
				String cid = result.getContentId();
				
				// play durl1 or durl2
				if (durl1 != null && durl1.length()>0) {
					activity.Url_Playing = activity.convertPreviewUrl(durl1);
				} else {
					activity.Url_Playing = activity.convertPreviewUrl(durl2);
				}
				
					Log.d(AbstractMusicInfoActivity.TAG_LISTEN, "LoadMusicInfoTask onPostExecute Url_Playing = " + activity.Url_Playing);
					Log.d(AbstractMusicInfoActivity.TAG_LISTEN, "LoadMusicInfoTask onPostExecute Url_Playing!=null && Url_Playing.length()>0 = " + (activity.Url_Playing!=null && activity.Url_Playing.length()>0));
					
					if (activity.Url_Playing != null && activity.Url_Playing.length() > 0) {
						activity.musicfile = new MusicFile();
						activity.musicfile.setSong_page_url(activity.song_Page_Url );
						activity.musicfile.setSong_preview_url(activity.Song_Preview_Url);
						activity.musicfile.setFilePath(activity.Url_Playing);
						activity.musicfile.setLimit(activity.int_limit1);
						activity.musicfile.setSong_name(activity.Song_Name);
						activity.musicfile.setSinger(activity.Song_Singer);
						
						activity.musicfile.setImg(activity.mSongImageUrl);
						// The content id also forms the file id below, joined with "_3": content
						// id 12345 gives id 12345_3, alongside type 3.
						activity.musicfile.setContentid(cid);
						
						
						//use contentid to identify the different music file.
						activity.musicfile.setId(cid+"_3");
						activity.musicfile.setType(3);
						
						// The file is recorded in the history list before the bar loads it.
						App.getApp().playMusicFileToHistoryList(activity.musicfile);
						activity.getFloatingMusicBar().loadMusicFile(activity.musicfile);
						
					} else if (info != null) {
						ToastUtil.ToastShort(activity, info);
					}
					
				// The bar is shown again on every success-code path, even when no URL was playable
				// and only a toast appeared.
				activity.getFloatingMusicBar().show();
			} else {
				if (info == null) {
					info = activity.getString(R.string.data_loading_fail);
				}
				ToastUtil.ToastShort(activity, info);
			}

		} else {
			ToastUtil.ToastShort(activity, activity.getString(R.string.data_loading_fail));
		}
	}

}
