/*
 * Shows a shelf of music entries, each either a MusicFileTask or a MusicFile, with name fields,
 * status, a progress bar for tasks only, and per-row buttons. Each button click is forwarded to
 * the inherited mOnItemSubViewClickListener along with an action string: "play", "ring",
 * "menu_toggle", "delete" or "download_options". Filtering replaces mMusicFileList with a matching
 * subset, while mMusicFileBak keeps the full list. At most one row shows its option menu, the one
 * whose position equals mShowMenuPosition.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.subItem.ItemSubViewOnClick;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.log.Log;

import java.util.ArrayList;
import java.util.List;

public class MusicFileShelfAdapter extends BaseMusicFileShelfAdapter {

	/**
	 * A value of -1 means no row shows its menu. Any other value is the index, in the current
	 * list, of the row whose menu is open.
	 */
	int mShowMenuPosition = -1;

	public MusicFileShelfAdapter(Context context, List musicFileList) {
		super(context, musicFileList);
	}

	public void addFilter(String input){
		// The full list is saved only on the first call. Each later filter therefore searches that
		// saved list, not the previous result: typing "ab" after "a" scans every entry again.
		if (mMusicFileBak == null) {
			mMusicFileBak = mMusicFileList;
		}

		// A null or empty input restores the full list.
		if (input == null || input.equals("")) {
			mMusicFileList = mMusicFileBak;
			return;
		} else {
			mMusicFileList = new ArrayList();
			// Matching is a case-insensitive substring test on the song name. For example, the
			// input "Love" matches "my love song". Entries of any other type are logged and left
			// out of the result.
			for (Cache cache : (List<Cache>) mMusicFileBak) {
				if (cache instanceof MusicFileTask) {
					MusicFileTask task = (MusicFileTask) cache;
					if (task.getSong_name().toLowerCase().contains(input.toLowerCase())) {
						mMusicFileList.add(task);
					}
				} else if (cache instanceof MusicFile) {
					MusicFile task = (MusicFile) cache;
					if (task.getSong_name().toLowerCase().contains(input.toLowerCase())) {
						mMusicFileList.add(task);
					}
				} else {
					Log.w("Unexpect object");
				}
			}
		}
	}

	/**
	 * Restores the full list only when a filter has saved one. The backup itself is kept, so later
	 * filters reuse it.
	 */
	public void clearFilter() {
		if (mMusicFileBak != null) {
			mMusicFileList = mMusicFileBak;
		}
	}
	
	@Override
	public Cache getItem(int position) {
		return mMusicFileList == null ? null : (Cache) mMusicFileList
				.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// When the list is missing or empty, or the position is out of range, this returns null
		// instead of a row.
		if (mMusicFileList == null || mMusicFileList.isEmpty()
				|| mMusicFileList.size() <= position) {
			return null;
		}

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.music_file_shelf_list_item, parent, false);
			holder = new ViewHolder();

			// 下载状态
			holder.musicFileDownloadInfo = (TextView) convertView
					.findViewById(R.id.music_file_download_info);

			// 播放按钮
			holder.musicPlay = (Button) convertView.findViewById(R.id.music_play);

			// 设为来电按钮
			holder.musicSetAsRing = (ImageView) convertView
					.findViewById(R.id.music_set_as_ring);

			// 歌名
			holder.song_name = (TextView) convertView
					.findViewById(R.id.music_song_name);

			// 歌手
			holder.singer = (TextView) convertView
					.findViewById(R.id.music_singer);

			// 文件类型
			holder.type = (TextView) convertView
					.findViewById(R.id.music_type);

			// 菜单切换
			holder.musicMenuToggle = (ImageView) convertView
					.findViewById(R.id.music_menu_toggle);

			// 菜单
			holder.menu = convertView
					.findViewById(R.id.music_option_menu);

			// 下载选项按钮
			holder.musicDownloadOptions = (ImageView) convertView
					.findViewById(R.id.music_option_download);

			// 删除按钮
			holder.musicDelete = (ImageView) convertView
					.findViewById(R.id.music_option_delete);

			// 下载进度条
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.music_download_progress);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 显示对应的菜单
		if(mShowMenuPosition == position){
			// Both branches set the menu's visibility and the toggle's icon, so a recycled view
			// never shows another row's menu state.
			holder.menu.setVisibility(View.VISIBLE);
			holder.musicMenuToggle.setImageResource(R.drawable.more_menu_hide);
		}else{
			holder.menu.setVisibility(View.GONE);
			holder.musicMenuToggle.setImageResource(R.drawable.more_menu_show);
		}
		
		// 歌名,歌手,文件类型
		Cache cache = (Cache) mMusicFileList.get(position);
		renderText(cache, holder);

		// 状态
		renderStatus(cache, holder);

		// 进度条
		if (cache instanceof MusicFileTask) {
			// Stored files hide the bar explicitly, so a view recycled from a task row does not
			// keep showing that task's progress.
			renderProgress(cache, holder.progress);
		} else {
			holder.progress.setVisibility(View.GONE);
		}

		/* 播放 */
		holder.musicPlay.setOnClickListener(new ItemSubViewOnClick(convertView,
				position, parent) {
			// A fresh listener is attached on every bind, so the captured position always matches
			// the row currently in this recycled view. That position indexes mMusicFileList as it
			// is now, which may be the filtered list.
			@Override
			public void onClick(View v) {
				if (mOnItemSubViewClickListener != null) {
					// 对应的subItemView被点击
					mOnItemSubViewClickListener.onItemSubViewClick(v, position,
							this.convertView, this.parent, "play");
				}
			}
		});

		/* 设置铃声 */
		holder.musicSetAsRing
				.setOnClickListener(new ItemSubViewOnClick(convertView,
						position, parent) {
					@Override
					public void onClick(View v) {
						if (mOnItemSubViewClickListener != null) {
							// 对应的subItemView被点击
							mOnItemSubViewClickListener
									.onItemSubViewClick(v, position,
											this.convertView, this.parent, "ring");
						}
					}
				});

		/* 显示/隐藏菜单 */
		holder.musicMenuToggle
				.setOnClickListener(new ItemSubViewOnClick(convertView,
						position, parent) {
					@Override
					public void onClick(View v) {
						// mShowMenuPosition is updated only when a listener is registered. Tapping
						// the row that is already open leaves the value unchanged, and the adapter
						// does not redraw itself, so closing the menu relies on resetMenu or
						// updateShowMenuPosition.
						if (mOnItemSubViewClickListener != null) {
							// 更新显示菜单的位置
							mShowMenuPosition = position;
							// 对应的subItemView被点击
							mOnItemSubViewClickListener.onItemSubViewClick(v,
									position, this.convertView, this.parent,
									"menu_toggle");
						}
					}
				});

		/* 删除 */
		holder.musicDelete
				.setOnClickListener(new ItemSubViewOnClick(convertView,
						position, parent) {
					@Override
					public void onClick(View v) {
						if (mOnItemSubViewClickListener != null) {
							// 对应的subItemView被点击
							mOnItemSubViewClickListener.onItemSubViewClick(v,
									position, this.convertView, this.parent,
									"delete");
						}
					}
				});

		/* 下载选项 */
		holder.musicDownloadOptions
				.setOnClickListener(new ItemSubViewOnClick(convertView,
						position, parent) {
					@Override
					public void onClick(View v) {
						if (mOnItemSubViewClickListener != null) {
							// 对应的subItemView被点击
							mOnItemSubViewClickListener.onItemSubViewClick(v,
									position, this.convertView, this.parent,
									"download_options");
						}
					}
				});

		return convertView;
	}

	/**
	 * With -1, no position matches, so every menu is hidden the next time its row is drawn.
	 */
	public void resetMenu() {
		this.mShowMenuPosition = -1;
	}

	/**
	 * This lets callers choose which row's menu is open. A position outside the list's range
	 * leaves every menu hidden.
	 */
	public void updateShowMenuPosition(int position){
		this.mShowMenuPosition = position;
	}

}
