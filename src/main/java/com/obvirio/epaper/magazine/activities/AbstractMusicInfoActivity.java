/*
 * Holds the state of the song currently being looked up and played: page URL, name, singer,
 * preview URL, image, resolved playback URL and the resulting MusicFile. loadMusicOrder starts
 * LoadMusicOrderTask on song_Page_Url. That task fills the song fields and hands off to
 * LoadMusicInfoTask, which sets Url_Playing and musicfile, so song_Page_Url must be set before the
 * call.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.service.DownloadMusicFileTaskQueue;
import com.obvirio.epaper.magazine.utils.Utils;

public class AbstractMusicInfoActivity extends AbstractPlayMusicActivity {
	
	private static final String TAG_MUSIC_LISTEN = "music_listen";
	public static final String TAG_LISTEN = TAG_MUSIC_LISTEN;
	
	protected ProgressDialog mProgressDialog;

	protected final int REQUEST_CODE_LOGIN = 3;

	protected String mImagePath = null;

	protected String mAid = null;

	protected String mTitle = null;
	
	protected String song_Page_Url;
	
	protected String Song_Name;
	protected String Song_Singer;
	protected String Song_Preview_Url;

	protected String Url_Playing;

	protected int int_limit1 = -1;

	protected String Song_Content_id;
	public MusicFile musicfile;
	
	protected String mSongImageUrl;

	final String convertPreviewUrl(String preview) {
		String str = null;

		if (preview.contains(":8080")) {
			str = preview.replace(":8080", "");
		} else {
			str = preview;
		}
		return str;
	}

	public String getSong_Page_Url() {
		return song_Page_Url;
	}

	public void setSong_Page_Url(String song_Page_Url) {
		this.song_Page_Url = song_Page_Url;
	}

	@Override
	public void updateDownloadMusicStatus(DownloadMusicFileTaskQueue queue) {
	}

	@Override
	public void downloadMusicSuc() {
	}
	
	protected void releaseFloatingMusicBar() {
		if (mApp.getFloatingMusicBar() != null) {
			MusicFile info = new MusicFile();
			info.setFilePath(Url_Playing);
			pauseMusic(null);
			mApp.releaseFloatingMusicBar();
		}
	}

	// loads the song page and then starts playing the song
	public void loadMusicOrder() {
		LoadMusicOrderTask task = new LoadMusicOrderTask(this, this);
		if (Utils.isHoneycombOrHigher()) {
			// On newer platforms the thread pool executor is named explicitly, so this lookup can
			// run alongside other AsyncTasks instead of waiting on the default serial executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { song_Page_Url });
		} else {
			task.execute(new String[] { song_Page_Url });
		}
	}
	
}
