/*
 * First step of playing a song: requests the song page with the user's encoded phone appended as
 * mbe, and parses the reply as a page. The page must hold exactly one block, and a song-order
 * block must hold exactly one song. The song's name, singer, preview URL and image go into the
 * activity's fields, then LoadMusicInfoTask starts on the preview URL and inherits the progress
 * dialog. The constructor must run on the UI thread, because it always replaces and shows the
 * dialog, pauses and hides the floating bar and sets ConfigManager.sIsLoadMusicInfo.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.DESPlus;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlSong;

import java.io.InputStream;
import java.util.List;

public class LoadMusicOrderTask extends AsyncTask<String, Integer, XmlPage> {

	String url;
	final AbstractMusicInfoActivity activity;

	public LoadMusicOrderTask(AbstractMusicInfoActivity activity, Context co) {
		super();
		this.activity = activity;
		activity.mProgressDialog = new ProgressDialog(co);
		activity.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				ConfigManager.sIsLoadMusicInfo = false;
				dialog.dismiss();
			}
		});

		activity.mProgressDialog.setCancelable(true);
		activity.mProgressDialog.setMessage(activity.getResources().getString(R.string.song_info_loading_message));
		activity.getFloatingMusicBar().onSongPause();
		activity.getFloatingMusicBar().hide();

		ConfigManager.sIsLoadMusicInfo = true;
		activity.mProgressDialog.show();
	}

	@Override
	protected XmlPage doInBackground(String... params) {
		XmlPage page = null;
		url = params[0];
		String userPhone = AccountManager.getUserPhone(activity);

		// 添加mbe
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		int ix = sb.indexOf("?");
		if (ix == -1) {
			sb.append("?");
		} else {
			sb.append("&");
		}
		sb.append("mbe=");
		sb.append(DESPlus.encode(userPhone));

		NetConnection conn = new NetConnection(activity);
		InputStream is = null;

		try {

			Log.d(AbstractMusicInfoActivity.TAG_LISTEN,
					"preview base url = " + sb.toString());

			is = conn.requestGetInputStream(sb.toString());

			is = Common.printInputStream(is);

			IXmlParser parser = new PageTypeXmlParser();
			// A null stream leaves page null, which onPostExecute handles like a failed request.
			if (is != null)
				page = (XmlPage) parser.parse(is);

		} catch (ConnectionException e) {
			e.printStackTrace();
			page = null;
		} catch (Exception e) {
			e.printStackTrace();
			page = null;
		}
		
		return page;
	}

	@Override
	protected void onPostExecute(XmlPage result) {
		if (activity.isFinishing()) {
			Log.w(this.getClass().getName() + " is finishing.");
			return;
		}

		boolean dismissDialog = true;

		if (result != null) {

			List list = result.getElements();
			
			// Anything other than exactly one element is rejected with the song_invalid toast.
			if (list == null || list.isEmpty() || list.size() != 1) {
				Log.w(AbstractMusicInfoActivity.TAG_LISTEN, "list invalid The subscribe entry category xml template is not supported");
				ToastUtil.ToastShort(activity, activity.getString(R.string.song_invalid));
				return;
			}
		
			/*
			 * is a song
			 */
			XmlBlock block = (XmlBlock)list.get(0);
			
			// 40: block of songs
			if (block.getBlockType() == XmlBlock.BLOCK_TYPE_SONG_ORDER) {
				// Only a song-order block is handled. A block of any other type skips this branch
				// without a toast and ends at the dialog dismissal.
				List songs = block.getElements();
				
				if (songs == null || songs.isEmpty() || songs.size() != 1) {
					Log.w(AbstractMusicInfoActivity.TAG_LISTEN, "songs invalid The subscribe entry category xml template is not supported");
					ToastUtil.ToastShort(activity, activity.getString(R.string.song_invalid));
					return;
				}
				
				XmlSong xmlSong = (XmlSong)songs.get(0);
				
				// Fields are overwritten only when the song is non-null. Otherwise the check below
				// sees whatever preview URL the activity already held.
				if (xmlSong != null) {
					activity.Song_Name = xmlSong.getSong_name();
					activity.Song_Singer = xmlSong.getSinger();
					activity.Song_Preview_Url = xmlSong.getSong_preview_url();
					activity.mSongImageUrl = xmlSong.getSongImageUrl();
				}
				
				// Without a preview URL there is nothing to look up, so playback is paused and the
				// floating bar released.
				if (activity.Song_Preview_Url == null || activity.Song_Preview_Url.length() <= 0) {
					Log.d(AbstractMusicInfoActivity.TAG_LISTEN, "invalid url_playing Url_Playing = " + activity.Url_Playing);
					ToastUtil.ToastShort(activity, R.string.song_illegal);
					activity.pauseMusic(null);
					activity.mApp.releaseFloatingMusicBar();
				} else {
					// the info task keeps the progress dialog open
					dismissDialog = false;

					// Because the dialog stays up, LoadMusicInfoTask's constructor reuses it
					// instead of building its own, and that task's onPostExecute dismisses it.
					LoadMusicInfoTask task = new LoadMusicInfoTask(activity, activity);
					if (Utils.isHoneycombOrHigher()) {
						task.executeOnExecutor(THREAD_POOL_EXECUTOR, new String[] { activity.Song_Preview_Url });
					} else {
						task.execute(new String[] { activity.Song_Preview_Url });
					}
				}
				
			}
			
		} else {
			ToastUtil.ToastShort(activity, activity.getString(R.string.data_loading_fail));
		}

		// Reached after a failed request, an unsupported block type or a missing preview URL, and
		// clears the flag together with the dialog.
		if(dismissDialog)
		if (activity.mProgressDialog != null
				&& activity.mProgressDialog.isShowing()) {
			ConfigManager.sIsLoadMusicInfo = false;
			activity.mProgressDialog.dismiss();
		}
	}
}
