/*
 * Shelf adapter for the music play history, where each row shows a track's text, its status and an
 * expandable action menu. At most one row shows its menu, tracked by mShowMenuPosition, with -1
 * meaning none. getView builds or recycles a row and sets the menu state. It then fills the row
 * through the base class's render methods and sends taps on play, menu toggle, delete and download
 * options to the shared sub-view listener, each with an action string naming the button. resetMenu
 * and updateShowMenuPosition let callers change the open row from outside.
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
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.PlayMusicHistory;

public class PlayMusicHistoryShelfAdapter extends BasePlayMusicHistoryShelfAdapter
{

	/**
	 * Position of the row whose menu is open, or -1 when every menu is hidden.
	 */
	int mShowMenuPosition = -1;

	public PlayMusicHistoryShelfAdapter(Context context)
	{
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		View view = convertView;
		// No row is built when the history list is missing, empty or shorter than the position,
		// and null is returned.
		if (mPlayMusicHistoryList == null || mPlayMusicHistoryList.isEmpty() || mPlayMusicHistoryList.size() <= position)
		{
			view = null;
		}else{
			ViewHolder holder;
			if(view == null){
				view = LayoutInflater.from(mContext).inflate(R.layout.layout_playmusichistory_item, parent, false);
	
				holder = new ViewHolder();
				holder.musicFileDownloadInfo = (TextView) view.findViewById(R.id.play_history_item_music_download_info);
				holder.musicPlay = (Button) view.findViewById(R.id.play_history_item_music_play);
				holder.musicSetAsRing = (ImageView) view.findViewById(R.id.play_history_item_music_set_as_ring);
				holder.song_name = (TextView) view.findViewById(R.id.play_history_item_music_song_name);
				holder.singer = (TextView) view.findViewById(R.id.play_history_item_music_singer);
				holder.type = (TextView) view.findViewById(R.id.play_history_item_music_type);
	
				holder.musicMenuToggle = (ImageView) view.findViewById(R.id.play_history_item_music_menu_toggle);
				holder.menu = view.findViewById(R.id.play_history_item_menu);
				holder.musicDownloadOptions = (ImageView) view.findViewById(R.id.play_history_item_music_download_options);
				holder.musicDelete = (ImageView) view.findViewById(R.id.play_history_item_music_delete);
				holder.progress = (ProgressBar) view.findViewById(R.id.play_history_item_music_download_progress);
				
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			
			// Checked on every bind, not just on inflate, so a recycled row shows or hides its
			// menu and icon to match its new position.
			if (mShowMenuPosition == position)
			{
				holder.menu.setVisibility(View.VISIBLE);
				holder.musicMenuToggle.setImageResource(R.drawable.icon_hidden_menu);

			}
			else
			{
				holder.menu.setVisibility(View.GONE);
				holder.musicMenuToggle.setImageResource(R.drawable.icon_show_menu);
			}

			// Entries are read as Cache and then cast to PlayMusicHistory for rendering, so the
			// list must hold PlayMusicHistory objects.
			Cache cache = (Cache) mPlayMusicHistoryList.get(position);

			renderStatus((PlayMusicHistory) cache, holder);
			renderText((PlayMusicHistory) cache, holder);

			// These final copies let the anonymous listeners pass the row view and parent to the
			// callback.
			final View _view = view;
			final ViewGroup _parent = parent;
			holder.musicPlay.setOnClickListener(new ItemSubViewOnClick(view, position, parent)
			{
				@Override
				public void onClick(View v)
				{
					if (mOnItemSubViewClickListener != null)
					{
						mOnItemSubViewClickListener.onItemSubViewClick(v, position, _view, _parent, "play");
					}
				}
			});

			holder.musicMenuToggle.setOnClickListener(new ItemSubViewOnClick(view, position, parent)
			{
				@Override
				public void onClick(View v)
				{
					if (mOnItemSubViewClickListener != null)
					{
						// Marks this row as the open one only when a listener is set. Nothing is
						// redrawn here, so the new menu state appears only when getView runs
						// again.
						mShowMenuPosition = position;
						mOnItemSubViewClickListener.onItemSubViewClick(v, position, _view, _parent, "menu_toggle");
					}
				}
			});

			holder.musicDelete.setOnClickListener(new ItemSubViewOnClick(view, position, parent)
			{
				@Override
				public void onClick(View v)
				{
					if (mOnItemSubViewClickListener != null)
					{
						mOnItemSubViewClickListener.onItemSubViewClick(v, position, _view, _parent, "delete");
					}
				}
			});

			holder.musicDownloadOptions.setOnClickListener(new ItemSubViewOnClick(view, position, parent)
			{
				@Override
				public void onClick(View v)
				{
					if (mOnItemSubViewClickListener != null)
					{
						mOnItemSubViewClickListener.onItemSubViewClick(v, position, _view, _parent, "download_options");
					}
				}
			});
		}

		return view;
	}

	/**
	 * Closes every menu on the next redraw, because no position matches -1.
	 */
	public void resetMenu()
	{
		mShowMenuPosition = -1;
	}

	/**
	 * Opens the menu of the given row on the next redraw and closes any other.
	 */
	public void updateShowMenuPosition(int position)
	{
		mShowMenuPosition = position;
	}
}
