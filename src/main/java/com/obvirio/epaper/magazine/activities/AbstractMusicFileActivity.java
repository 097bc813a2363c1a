/*
 * Base for music album screens that route service updates to two list views. Download status and
 * finished downloads go to the music file list, and play state goes to both that list and the play
 * history list. Each update is skipped when its list view or adapter is not set yet, so subclasses
 * can create the lists after onCreate.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.obvirio.epaper.magazine.adapter.BaseMusicFileShelfAdapter;
import com.obvirio.epaper.magazine.adapter.BasePlayMusicHistoryShelfAdapter;
import com.obvirio.epaper.magazine.mag.MusicFileShelfManager;
import com.obvirio.epaper.magazine.service.DownloadMusicFileTaskQueue;

/**
 * 音乐专辑界面
 * 
 */
public class AbstractMusicFileActivity extends AbstractPlayMusicActivity {

	protected MusicFileShelfManager mMusicFileShelfManager;
	protected boolean isSearchMode = false;

	protected ListView mMusicFileListView;
	protected ListView mPlayMusicHistoryListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMusicFileShelfManager = new MusicFileShelfManager(
				getApplicationContext());
	}

	@Override
	public void updateDownloadMusicStatus(DownloadMusicFileTaskQueue queue) {
		if (mMusicFileListView == null) {
			return;
		}
		BaseMusicFileShelfAdapter adapter = (BaseMusicFileShelfAdapter) mMusicFileListView
				.getAdapter();
		if (adapter != null) {
			adapter.updateTaskList(queue, isSearchMode);
		}
	}

	@Override
	public void updatePlayMusicState(String playerfilePath, int playStatus,
			int progress) {
		// The parent's handling runs first; then each list adapter receives only the path and
		// status, because progress is not forwarded to the adapters.
		super.updatePlayMusicState(playerfilePath,playStatus,progress);
		updatePlayMusicStateForMusicFile(playerfilePath, playStatus,progress);
		updatePlayMusicStateForPlayMusicHistory(playerfilePath, playStatus,progress);
	}

	public void updatePlayMusicStateForMusicFile(String playerfilePath,
			int playStatus, int progress) {
		if (mMusicFileListView == null) {
			return;
		}
		BaseMusicFileShelfAdapter adapter = (BaseMusicFileShelfAdapter) mMusicFileListView
				.getAdapter();
		if (adapter != null) {
				adapter.updatePlayMusicState(playerfilePath, playStatus);
		}
	}

	public void updatePlayMusicStateForPlayMusicHistory(String playerfilePath,
			int playStatus, int progress) {
		if (mPlayMusicHistoryListView == null) {
			return;
		}
		// The history list needs its own adapter type, so its state is updated separately from the
		// music file list.
		BasePlayMusicHistoryShelfAdapter adapter = (BasePlayMusicHistoryShelfAdapter) mPlayMusicHistoryListView
				.getAdapter();
		if (adapter != null) {
				adapter.updatePlayMusicState(playerfilePath, playStatus);
		}
	}

	@Override
	public void downloadMusicSuc() {
		// Called after a download completes, so the list is rebuilt from the shelf to show newly
		// finished files.
		if (mMusicFileListView == null) {
			return;
		}
		BaseMusicFileShelfAdapter adapter = (BaseMusicFileShelfAdapter) mMusicFileListView
				.getAdapter();
		if (adapter != null) {
			adapter.updateMusicFileList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
