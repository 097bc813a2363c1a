/*
 * Fetches one song's preview data in the background and, on the UI thread, turns it into a
 * MusicFile appended to the activity's mMusicInfoList. It is the second half of a per-song chain:
 * LoadMusicOrderTask appends an XmlSong to mXmlSongList and starts this task, and on success this
 * task advances mSongIndex and calls loadMusicOrder for the next song page. Only one song is in
 * flight at a time, which lets the last list entry stand for the current song.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Context;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.xmlparser.RspTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlRsp;
import com.obvirio.epaper.magazine.xmlparser.data.XmlSong;

import java.io.InputStream;

class MusicRankingInfoActivity$LoadMusicInfoTask extends AsyncTask<String, Object, XmlRsp>{
	private final MusicRankingInfoActivity activity;
	String url;
	
	public MusicRankingInfoActivity$LoadMusicInfoTask(MusicRankingInfoActivity activity,Context context){
		this.activity = activity;
	}
	
	@Override
	protected XmlRsp doInBackground(String... parameters) {
		url = parameters[0];
		NetConnection conn = new NetConnection(activity);
		try {
			InputStream in = conn.requestGetInputStream(url);
			in = Common.printInputStream(in);
			XmlRsp xmlRsp = (XmlRsp) new RspTypeXmlParser().parse(in);
			return xmlRsp;
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any connection or parse failure ends here, and onPostExecute turns the null into a
		// failure toast.
		return null;
	}
	
	
	@Override
	protected void onPostExecute(XmlRsp result) {
		// Skips all UI work once the activity is closing.
		if (activity.isFinishing()) return;

		if (result != null) {
			String code = result.getCode();
			String info = result.getInfo();

			// Only this exact code leads to a MusicFile; any other code shows the server's info,
			// or the preview-failure text when info is null.
			if (code != null && code.equals("000000")) {
				
				String durl1 = result.getDurl1();
				String durl2 = result.getDurl2();
				String contentId = result.getContentId();
				
				String previewUrl = null;
				// durl1 wins when it is non-empty; otherwise durl2 is used, with ":8080" stripped
				// either way.
				if (durl1 != null && durl1.length()>0){
					previewUrl = activity.convertPreviewUrl(durl1);
				} else {
					previewUrl = activity.convertPreviewUrl(durl2);
				}
				
				if (previewUrl != null && previewUrl.length()>0) {
					
					// The last entry is the XmlSong that LoadMusicOrderTask added just before
					// starting this task.
					XmlSong song = (XmlSong) activity.mXmlSongList.get(activity.mXmlSongList.size()-1);
					if(null != song){
						MusicFile musicFile = new MusicFile();
						musicFile.setSong_page_url(activity.song_Page_Url);
						musicFile.setSong_preview_url(song.getSong_preview_url());
						musicFile.setFilePath(previewUrl); //preview试听音乐 播放链接
						musicFile.setLimit(0);
						musicFile.setSong_name(song.getSong_name());
						musicFile.setSinger(song.getSinger());
						musicFile.setImg(song.getSongImageUrl());
						musicFile.setContentid(contentId);
						// For contentId "123" this gives id "123_3", matching type 3 below.
						musicFile.setId(contentId+"_"+"3");
						musicFile.setType(3);
						activity.mMusicInfoList.add(musicFile);
						// Advancing the cursor and calling loadMusicOrder continues the chain; no
						// other branch here does, so any other outcome ends loading.
						activity.mSongIndex ++;
					    activity.loadMusicOrder();
						
					}
					
				} else if (info != null) {
					ToastUtil.ToastShort(activity, info);
				}
			} else {
				if (info == null) {
					info = activity.getString(R.string.musics_get_preview_fail);
				}

				ToastUtil.ToastShort(activity, info);
			}
		} else {
			ToastUtil.ToastShort(activity,
					activity.getString(R.string.musics_get_preview_fail));
		}
		
	}

}
