/*
 * Backs a play-history list whose entries are PlayMusicHistory records read from the shelf
 * manager. The constructor starts with an empty list and loads it at once.
 * updatePlayMusicHistoryList replaces the whole content each time, and updatePlayMusicState marks
 * which record is playing. The render methods turn a record's play state into button looks and a
 * status line for one row held in a ViewHolder, and every update that changes the list ends in
 * refresh, which redraws the rows and passes the list to an optional listener.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.subItem.OnDataChangedListener;
import com.obvirio.epaper.magazine.adapter.subItem.OnItemSubViewClickListener;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.PlayMusicHistory;
import com.obvirio.epaper.magazine.mag.MusicFileShelfManager;
import com.obvirio.epaper.magazine.service.IBinderMusicFileService;
import com.obvirio.epaper.magazine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePlayMusicHistoryShelfAdapter extends BaseAdapter {

	protected Context mContext;
	protected MusicFileShelfManager mMusicFileShelfManager;
	/**
	 * Every entry is cast to PlayMusicHistory when states change or text is drawn, so no other
	 * type may be stored here.
	 */
	protected List mPlayMusicHistoryList;

	private OnDataChangedListener mOnDataChangedListener;
	public OnItemSubViewClickListener mOnItemSubViewClickListener;

	/**
	 * The listener field is still unset here, so the first load only notifies the adapter itself.
	 */
	public BasePlayMusicHistoryShelfAdapter(Context context) {
		this.mContext = context;
		mMusicFileShelfManager = new MusicFileShelfManager(mContext);
		mPlayMusicHistoryList = new ArrayList();
		updatePlayMusicHistoryList();
	}

	@Override
	public int getCount() {
		return mPlayMusicHistoryList == null ? 0
				: mPlayMusicHistoryList.size();
	}

	@Override
	public Cache getItem(int position) {
		// Positions at or past the end give null rather than an exception.
		return mPlayMusicHistoryList == null
				|| mPlayMusicHistoryList.size() <= position ? null
				: (Cache) mPlayMusicHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public OnItemSubViewClickListener getOnItemSubViewClickListener() {
		return mOnItemSubViewClickListener;
	}

	public void refresh() {
		this.notifyDataSetChanged();
		if (mOnDataChangedListener != null) {
			mOnDataChangedListener.onDataChanged(mPlayMusicHistoryList);
		}
	}

	/**
	 * Ring, progress and download controls are always hidden for history rows. Only the play
	 * button changes: it looks active while playing or resumed, is disabled while loading, and
	 * looks normal otherwise.
	 */
	protected void renderStatus(PlayMusicHistory history,
			ViewHolder holder) {
		if (history == null || holder == null) {
			return;
		}
		holder.musicSetAsRing.setVisibility(View.GONE);
		holder.progress.setVisibility(View.GONE);
		holder.musicDownloadOptions.setVisibility(View.GONE);
		holder.musicDelete.setVisibility(View.VISIBLE);
		if (history.getPlayStatue() == IBinderMusicFileService.MESSAGE_PLAYMUSIC_PLAYING || history.getPlayStatue() == IBinderMusicFileService.MESSAGE_PLAYMUSIC_RESUME) {
			holder.musicPlay.setVisibility(View.VISIBLE);
			holder.musicPlay.setBackgroundResource(R.drawable.music_play_statue_hover);
			holder.musicPlay.setEnabled(true);
		}else if(history.getPlayStatue() == IBinderMusicFileService.MESSAGE_PLAYMUSIC_LOADING){
			// we have added a loading statue during playMusicFile is process
			// so it should be careful
			holder.musicPlay.setVisibility(View.VISIBLE);
			holder.musicPlay.setBackgroundResource(R.drawable.music_play_statue_icon_selector);
			holder.musicPlay.setEnabled(false);
		}else{
			holder.musicPlay.setVisibility(View.VISIBLE);
			holder.musicPlay.setBackgroundResource(R.drawable.music_play_statue_icon_selector);	
			holder.musicPlay.setEnabled(true);
		}
	}

	protected void renderText(Cache file, ViewHolder holder) {
		if (file == null || holder == null) {
			return;
		}
		// Assumes every item is a history record; any other Cache type throws a ClassCastException
		// here.
		PlayMusicHistory history = (PlayMusicHistory) file;
		holder.song_name.setText(history.getSong_name());
		holder.singer.setText(history.getSinger());
		holder.type.setText(Utils.getMusicTypeDisplayInfos(history.getType()));
		// The status line appears only while loading, with a fixed loading message; in every other
		// state it is hidden and emptied.
		if (history.getPlayStatue() == IBinderMusicFileService.MESSAGE_PLAYMUSIC_PLAYING || history.getPlayStatue() == IBinderMusicFileService.MESSAGE_PLAYMUSIC_RESUME) {
			holder.musicFileDownloadInfo.setVisibility(View.GONE);
			holder.musicFileDownloadInfo.setText("");
		}else if(history.getPlayStatue() == IBinderMusicFileService.MESSAGE_PLAYMUSIC_LOADING){
			holder.musicFileDownloadInfo.setVisibility(View.VISIBLE);
			holder.musicFileDownloadInfo.setText("正在加载...");
		}else{
			holder.musicFileDownloadInfo.setVisibility(View.GONE);
			holder.musicFileDownloadInfo.setText("");
		}

	}

	public void setOnDataChangedListener(OnDataChangedListener listener) {
		mOnDataChangedListener = listener;
	}

	public void setOnItemSubViewClickListener(
			OnItemSubViewClickListener onItemSubViewClickListener) {
		mOnItemSubViewClickListener = onItemSubViewClickListener;

	}

	/**
	 * Checks no storage state and clears everything before adding the loaded records, so the list
	 * always matches the last load.
	 */
	public synchronized void updatePlayMusicHistoryList() {
		List historyList = mMusicFileShelfManager.loadMusicHistoryList();
		if (mPlayMusicHistoryList == null) {
			mPlayMusicHistoryList = new ArrayList();
		}
		mPlayMusicHistoryList.clear();
		mPlayMusicHistoryList.addAll(historyList);
		this.refresh();
	}

	public synchronized void updatePlayMusicState(String musicFilePath,
			int statue) {
		updatePlayMusicState(musicFilePath, statue, false);
	}
	
	public synchronized void updatePlayMusicState(String musicFilePath,
			int statue, boolean isAll) {
		// A null or empty path without isAll changes nothing and skips the refresh.
		if (mPlayMusicHistoryList != null
				&& (isAll || !TextUtils.isEmpty(musicFilePath))) {
			PlayMusicHistory history = null;
			for (Object cache : mPlayMusicHistoryList) {
					history = (PlayMusicHistory) cache;
					// The matching path gets the new state and every other record is set to stop,
					// so at most one record shows as playing; isAll gives the state to all of
					// them.
					if (history != null
							&& (history.getFilePath().equals(musicFilePath) || isAll)) {
						history.setPlayStatue(statue);
					} else {
						history.setPlayStatue(IBinderMusicFileService.MESSAGE_PLAYMUSIC_STOP);
					}
			}
			this.refresh();
		}
	}

	/**
	 * Caches one row's child views so the render methods can update them directly.
	 */
	public static class ViewHolder {

		public TextView song_name;
		
		public TextView singer;

		public TextView type;
		
		public TextView musicFileDownloadInfo;
		
		public ImageView musicDelete;
		
		public ImageView musicMenuToggle;
		
		public ImageView musicCheckIcon;
		
		public ImageView musicSetAsRing;
		
		public Button musicPlay;
		
		public ImageView musicDownloadOptions;
		
		public ProgressBar progress;
		
		public View menu;

	}

}
