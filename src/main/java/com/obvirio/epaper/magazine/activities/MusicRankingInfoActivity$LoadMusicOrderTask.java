/*
 * Downloads one song page in the background and parses it as a page of blocks, adding the user's
 * phone number, passed through DESPlus.encode, as the mbe query parameter. When the page holds
 * exactly one block of type 40 containing exactly one song, the song is appended to mXmlSongList
 * and LoadMusicInfoTask is started with its preview URL. Any other result shows a toast, or does
 * nothing, and the chain driven by loadMusicOrder stops.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Context;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.R;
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

public class MusicRankingInfoActivity$LoadMusicOrderTask extends AsyncTask<String, Object, XmlPage> {
	private final MusicRankingInfoActivity activity;
	String url;
	
	public MusicRankingInfoActivity$LoadMusicOrderTask(MusicRankingInfoActivity activity,Context context){
		this.activity = activity;
	}
	
	@Override
	protected XmlPage doInBackground(String... parameters) {
		url = parameters[0];
		String user_mobile = AccountManager.getUserPhone(activity);
		
		StringBuilder sUrl = new StringBuilder();
		sUrl.append( url );
		// Chooses the separator from whether the URL already has a query: a URL without "?" gets
		// "?mbe=…", while one ending in "?a=1" gets "&mbe=…".
		if( sUrl.indexOf("?") == -1 ) {
			sUrl.append("?");
		} else {
			sUrl.append("&");
		}
		sUrl.append("mbe=").append( DESPlus.encode(user_mobile) );
		
		NetConnection conn = new NetConnection(activity);
		try {
			InputStream in = conn.requestGetInputStream( sUrl.toString());
			in = Common.printInputStream(in);
			
			IXmlParser parser = new PageTypeXmlParser();
			XmlPage streamXmlPageInfo = null;
			// A null stream yields a null page, which onPostExecute reports with the
			// preview-failure toast.
			if (in != null) {
				streamXmlPageInfo = (XmlPage) parser.parse(in);
			}
			return streamXmlPageInfo;
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	@Override
	protected void onPostExecute(XmlPage result) {
		if (activity.isFinishing()) return;

		if (result != null) {
			List blocks = result.getElements();
			// Both the block list and the block's element list must hold exactly one entry.
			if (blocks != null && !blocks.isEmpty()
					&& blocks.size() == 1) {
			    XmlBlock block = (XmlBlock) blocks.get(0);
				// Any other block type falls through without a toast, leaving the chain stopped.
				if(block.getBlockType() == 40){
					 List elements = block.getElements();
					 if(elements != null && !elements.isEmpty() && elements.size() == 1){
						 XmlSong song = (XmlSong) elements.get(0);
						 if( song != null ) {
							 
							 // Must be added before LoadMusicInfoTask starts, because that task
							 // reads the last entry of this list.
							 activity.mXmlSongList.add(song);
							 
							 MusicRankingInfoActivity$LoadMusicInfoTask loadMusicInfoTask = new MusicRankingInfoActivity$LoadMusicInfoTask(activity,
										activity);
								// From Honeycomb on, plain execute runs tasks one after another on
								// a shared serial executor, so the thread pool is named explicitly
								// here.
								if (Utils.isHoneycombOrHigher()) {
									loadMusicInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
											new String[] { song.getSong_preview_url() });
									} else {
										loadMusicInfoTask.execute(new String[] { song.getSong_preview_url() });
									}
							 
						 }
					 }else{
						ToastUtil.ToastShort(activity, activity.getString(R.string.musics_get_download_fail));
					}
				}
			} else {
				ToastUtil.ToastShort(activity, activity.getString(R.string.musics_get_download_fail));
			}
		} else {
			ToastUtil.ToastShort(activity, activity.getString(R.string.musics_get_preview_fail));
		}
		
	}
	
}
