/*
 * Backs a music shelf list whose rows mix downloaded songs (MusicFile) and download tasks
 * (MusicFileTask) in one shared list. The constructor loads the downloaded songs at once.
 * updateMusicFileList and updateTaskList each replace only their own kind of entry and leave the
 * other kind in place, so they can be called in either order. updatePlayMusicState marks which
 * song is playing, and the render methods read an entry's type and state to set up one row's views
 * through a ViewHolder. Every update that changes the list ends in refresh, which redraws the rows
 * and passes the list to an optional listener.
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
import com.obvirio.epaper.magazine.download.task.DownloadTask;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.MusicFileShelfManager;
import com.obvirio.epaper.magazine.service.IBinderMusicFileService;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseMusicFileShelfAdapter extends BaseAdapter {

	protected Context mContext;
	protected MusicFileShelfManager mMusicFileShelfManager;
	/**
	 * Mixed list of Cache entries. The list handed to the constructor is kept by reference, so the
	 * updates below change the caller's list; a null list is replaced with a new one on the first
	 * update that gets past its checks.
	 */
	protected List mMusicFileList;
	protected List mMusicFileBak;

	private OnDataChangedListener mOnDataChangedListener;
	public OnItemSubViewClickListener mOnItemSubViewClickListener;
	
	/**
	 * Read only by updateTaskList: when false, tasks that are currently downloading are left out
	 * of the list.
	 */
	private boolean isAddDownloadingTask = true;
	/**
	 * Read only by updateTaskList: when false, no download task is added at all.
	 */
	private boolean isAddDownloadTask = true;


	/**
	 * Loads downloaded songs right away, so the list is filled before the first row is drawn; no
	 * listener can be set yet, so only the adapter itself is notified.
	 */
	public BaseMusicFileShelfAdapter(Context context, List fileList) {

		this.mContext = context;
		mMusicFileShelfManager = new MusicFileShelfManager(mContext);
		this.mMusicFileList = fileList;

		isAddDownloadingTask = true;
		
		updateMusicFileList();
	}

	public BaseMusicFileShelfAdapter(Context context, List fileList,
			boolean isAddDownloadingTask) {
		// The chained constructor has already run the first load, so the flags set after it only
		// affect later updateTaskList calls.
		this(context, fileList);
		this.isAddDownloadingTask = isAddDownloadingTask;
	}

	public BaseMusicFileShelfAdapter(Context context, List fileList,
			boolean isAddDownloadingTask, boolean isAddDownloadTask) {
		this(context, fileList);
		this.isAddDownloadingTask = isAddDownloadingTask;
		this.isAddDownloadTask = isAddDownloadTask;
	}

	@Override
	public int getCount() {
		return mMusicFileList == null ? 0 : mMusicFileList.size();
	}

	@Override
	public Cache getItem(int position) {
		// Positions at or past the end give null instead of throwing, so callers must check the
		// result.
		return mMusicFileList == null || mMusicFileList.size() <= position ? null
				: (Cache) mMusicFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public OnItemSubViewClickListener getOnItemSubViewClickListener() {
		return mOnItemSubViewClickListener;
	}

	/**
	 * Redraws the rows first, then hands the listener the same list object, not a copy.
	 */
	public void refresh() {
		this.notifyDataSetChanged();
		if (mOnDataChangedListener != null) {
			mOnDataChangedListener.onDataChanged(mMusicFileList);
		}
	}

	/**
	 * Empty hook; subclasses that show a check mark override it.
	 */
	protected void renderCheckIcon(Cache[] magFiles,
			ViewHolder holder) {
	}

	/**
	 * Picks the bar's drawable from the task state and its level from bytes received over total
	 * size; anything that is not a task hides the bar.
	 */
	protected void renderProgress(Cache file, ProgressBar progressBar) {
		if (file == null || progressBar == null) {
			return;
		}
		if (file instanceof MusicFileTask) {
			MusicFileTask task = (MusicFileTask) file;
			// Stopped without an error shows the pause look, and an error while not downloading
			// shows the error look; every other state, including waiting, shows the downloading
			// look.
			if (task.isStop() && !task.isError()) {
				progressBar.setProgressDrawable(mContext.getResources()
						.getDrawable(R.drawable.progress_magshelf_pause));
			} else if (!task.isDownloading() && task.isError()) {
				progressBar.setProgressDrawable(mContext.getResources()
						.getDrawable(R.drawable.progress_magshelf_error));
			} else {
				progressBar.setProgressDrawable(mContext.getResources()
						.getDrawable(R.drawable.progress_magshelf_downloading));
			}
			// Integer percentage: for example, a range of 512 with a size of 2048 gives 100 * 512
			// / 2048 = 25. The size check keeps the division away from zero, and a size of zero or
			// less hides the bar.
			if (task.getFileSize() > 0) {
				progressBar.setProgress((int) (100 * task.getRange() / task
						.getFileSize()));

				progressBar.setVisibility(View.VISIBLE);

			} else if (task.getFileSize() == task.getRange()) { // 下载完成
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.GONE);
			}

		} else {
			progressBar.setVisibility(View.GONE);

		}
	}

	/**
	 * Sets the visibility and icons of the row's buttons by entry type: songs get play, ring and
	 * delete controls, while tasks get download options, a disabled-looking play button and the
	 * progress bar.
	 */
	protected void renderStatus(Cache file, ViewHolder holder) {
		if (file == null || holder == null) {
			return;
		}
		if (file instanceof MusicFile) {
			MusicFile music = (MusicFile) file;
			holder.musicFileDownloadInfo.setText("");
			holder.progress.setVisibility(View.GONE);
			holder.musicDownloadOptions.setVisibility(View.GONE);
			holder.musicSetAsRing.setVisibility(View.VISIBLE);
			holder.musicDelete.setVisibility(View.VISIBLE);
			// Playing and resumed share one look, and the ring button is hidden while the song
			// plays.
			if (music.getPlayStatue() == IBinderMusicFileService.MESSAGE_PLAYMUSIC_PLAYING || music.getPlayStatue() == IBinderMusicFileService.MESSAGE_PLAYMUSIC_RESUME) {
				holder.musicPlay.setVisibility(View.VISIBLE);
				holder.musicPlay.setBackgroundResource(R.drawable.music_play_statue_hover);
				holder.musicSetAsRing.setVisibility(View.INVISIBLE);
				holder.musicPlay.setEnabled(true);
				holder.musicFileDownloadInfo.setText("");
			}else if(music.getPlayStatue() == IBinderMusicFileService.MESSAGE_PLAYMUSIC_LOADING){
				// we have added a loading statue during playMusicFile is process
				// so it should be careful
				holder.musicPlay.setVisibility(View.VISIBLE);
				holder.musicPlay.setBackgroundResource(R.drawable.music_play_statue_icon_selector);
				holder.musicSetAsRing.setVisibility(View.GONE);
				holder.musicPlay.setEnabled(false);
				holder.musicFileDownloadInfo.setText(R.string.status_info_playing_music_loading);
			}else{
				holder.musicPlay.setVisibility(View.VISIBLE);
				holder.musicPlay.setBackgroundResource(R.drawable.music_play_statue_icon_selector);	
				holder.musicSetAsRing.setVisibility(View.VISIBLE);
				holder.musicPlay.setEnabled(true);
				holder.musicFileDownloadInfo.setText("");
			}
		} else if (file instanceof MusicFileTask) {
			MusicFileTask task = (MusicFileTask) file;
			holder.musicDownloadOptions.setVisibility(View.VISIBLE);
			holder.musicSetAsRing.setVisibility(View.GONE);
			holder.musicDelete.setVisibility(View.VISIBLE);
			holder.musicPlay.setVisibility(View.VISIBLE);
			holder.musicPlay.setBackgroundResource(R.drawable.music_play_statue_disabled);
			holder.progress.setVisibility(View.VISIBLE);
			
			// Text and icon follow the first flag that holds, in the order downloading, waiting,
			// error, stop; if none holds, both keep what the recycled row showed before.
			if (task.isDownloading()) {
				holder.musicFileDownloadInfo.setText(R.string.status_info_downloading);
				holder.musicDownloadOptions.setImageResource(R.drawable.mag_download_statue_hover);
			}else if (task.isWaiting()) {
				holder.musicFileDownloadInfo.setText(R.string.status_info_download_waiting);
				holder.musicDownloadOptions.setImageResource(R.drawable.mag_download_statue_icon_selector);
			}else if (task.isError()) {
				holder.musicFileDownloadInfo.setText(R.string.status_info_download_error);
				holder.musicDownloadOptions.setImageResource(R.drawable.mag_download_statue_icon_selector);
			}else if (task.isStop()) {
				holder.musicFileDownloadInfo.setText(R.string.status_info_download_pause);
				holder.musicDownloadOptions.setImageResource(R.drawable.mag_download_statue_icon_selector);
			}
		}
	}

	/**
	 * Fills in the name, the singer and a display label for the type code, reading the same three
	 * fields from either kind of entry.
	 */
	protected void renderText(Cache file, ViewHolder holder) {
		if (file == null || holder == null) {
			return;
		}
		if (file instanceof MusicFile) {
			MusicFile music = (MusicFile) file;
			holder.song_name.setText(music.getSong_name());
			holder.singer.setText(music.getSinger());
			// 显示歌曲类型
			holder.type.setText(Utils.getMusicTypeDisplayInfos(music.getType()));
		} else if (file instanceof MusicFileTask) {
			MusicFileTask task = (MusicFileTask) file;
			holder.song_name.setText(task.getSong_name());
			holder.singer.setText(task.getSinger());
			// 显示歌曲类型
			holder.type.setText(Utils.getMusicTypeDisplayInfos(task.getType()));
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
	 * Runs only when external storage is available; otherwise the list and the views stay as they
	 * are, with no refresh.
	 */
	public synchronized void updateMusicFileList() {

		if (Common.isExternalStorageAvailable()) {
			List musicFiles = mMusicFileShelfManager.loadMusicFileList();
			// Drops every downloaded song but keeps download tasks, so tasks keep their places and
			// the freshly loaded songs go after them.
			if (mMusicFileList != null && !mMusicFileList.isEmpty()) {
				Iterator it = mMusicFileList.iterator();
				while (it.hasNext()) {
					Cache cache = (Cache) it.next();
					if (cache instanceof MusicFile) {
						it.remove();
						mMusicFileList.remove(cache);
					}
				}
			}

			if (mMusicFileList == null) {
				mMusicFileList = new ArrayList();
			}
			mMusicFileList.addAll(musicFiles);
			this.refresh();
		}

	}

	public synchronized void updatePlayMusicState(String musicFilePath,
			int statue) {
		updatePlayMusicState(musicFilePath, statue, false);
	}
	
	/**
	 * Gives the matching path the new state and sets every other song to stop, so at most one song
	 * shows as playing; with isAll, every song gets the state. A null or empty path without isAll
	 * does nothing, not even a refresh.
	 */
	public synchronized void updatePlayMusicState(String musicFilePath,
			int statue, boolean isAll) {
		if (mMusicFileList != null
				&& (isAll || !TextUtils.isEmpty(musicFilePath))) {
			// Download tasks are skipped and carry no play state.
			for (Cache cache : (List<Cache>) mMusicFileList) {
				if (cache instanceof MusicFile) {
					MusicFile file = (MusicFile) cache;
					if (file != null
							&& (file.getFilePath().equals(musicFilePath) || isAll)) {
						file.setPlayStatue(statue);
					} else {
						file.setPlayStatue(IBinderMusicFileService.MESSAGE_PLAYMUSIC_STOP);
					}
				}
			}
			this.refresh();
		}
	}

	/**
	 * Replaces all download tasks in the list with the given ones, filtered by the two flags;
	 * downloaded songs are left alone.
	 */
	public synchronized void updateTaskList(List tasks, boolean force) {

		// A null list or missing storage leaves the list unchanged and skips the refresh.
		if (tasks == null || !Common.isExternalStorageAvailable()) {
			Log.w("Unexcepted music file task list");
			return;
		}
		if (mMusicFileList != null && !mMusicFileList.isEmpty()) {
			Iterator it = mMusicFileList.iterator();
			while (it.hasNext()) {
				Cache cache = (Cache) it.next();
				if (cache instanceof MusicFileTask) {
					it.remove();
					mMusicFileList.remove(cache);
				}
			}
		}

		if (mMusicFileList == null) {
			mMusicFileList = new ArrayList();
		}

		// With force set, no task is added back, so the call only clears the tasks and refreshes.
		if (!force) {
			Iterator i = tasks.iterator();
			DownloadTask o = null;
			while (i.hasNext()) {
				o = (DownloadTask) i.next();
				// This flag blocks every task, so the loop adds nothing when it is false.
				if (!isAddDownloadTask) {
					Log.i("It does not need add download task");
					continue;
				}
				// Only downloading tasks are filtered here; waiting, stopped and failed tasks are
				// still added.
				if (o.isDownloading()
						&& !isAddDownloadingTask) {
					Log.i("It does not need add downloading task");
					continue;
				}
				mMusicFileList.add(o);
			}

		}

		this.refresh();

	}

	/**
	 * Holds one row's child views so the render methods can set them without looking them up
	 * again.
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
