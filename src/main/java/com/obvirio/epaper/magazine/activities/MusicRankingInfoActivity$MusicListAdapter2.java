/*
 * Backs the song list with the activity's shared mMusicInfoList of MusicFile objects, binding each
 * row's number, title and singer and a download button. getView stores the last bound holder in
 * viewHolder, which lvButtonListener reads to tell which button was clicked before calling
 * DownloadItem or EditItem. currentPosition, toggled by the activity on long click, selects the
 * single row whose line view is shown.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.entity.MusicFile;

import java.util.List;

public class MusicRankingInfoActivity$MusicListAdapter2 extends BaseAdapter {
	final MusicRankingInfoActivity activity;
	private int pos = -1;

	private List mp3Infos;

	private MusicFile mp3Info;
	private Context context;

	/**
	 * Overwritten on every getView call, so it always refers to the last row bound.
	 */
	MusicRankingInfoActivity$MusicListAdapter2$ViewHolder viewHolder = null;
	boolean mCanDelete = false;

	/**
	 * -1 means no row shows its line.
	 */
	public int currentPosition = -1;

	// 只显示数据，不支持删除
	public MusicRankingInfoActivity$MusicListAdapter2(MusicRankingInfoActivity activity,Context context, List mp3Infos) {
		super();
		this.activity = activity;
		this.context = context;
		this.mp3Infos = mp3Infos;
		mCanDelete = false;
	}

	public MusicRankingInfoActivity$MusicListAdapter2(MusicRankingInfoActivity activity,Context context, List mp3Infos, boolean canDelete) {
		super();
		this.activity = activity;
		this.context = context;
		this.mp3Infos = mp3Infos;
		mCanDelete = canDelete;
	}

	private boolean isMusicFree(String price) {
		if (TextUtils.isEmpty(price)) {
			return true;
		}
		return price.equals("0.00");
	}

	/**
	 * Hands the MusicFile at that position to the main activity's download routine.
	 */
	public void DownloadItem(int msg) {
		App.getApp().getMainActivity().DownloadMusic((MusicFile) mp3Infos.get(msg));
	}
	

	/**
	 * Clears the highlighted row and opens the playlist dialog for that row; the context must be a
	 * MusicRankingInfoActivity or the cast fails.
	 */
	public void EditItem(int ent) {
		currentPosition = -1;
		((MusicRankingInfoActivity)context).ChangeMusicView(ent);
		
	}

	public void removeItem(int ent) {
		
	}

	@Override
	public int getCount() {
		return mp3Infos.size();
	}

	public MusicFile getItemInfo(int postion) {
		return (MusicFile) mp3Infos.get(postion);
	}

	
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the MusicFile; getItemInfo gives the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 

		 if (convertView == null) {
			 viewHolder = new MusicRankingInfoActivity$MusicListAdapter2$ViewHolder(this);
			// Inflated without a parent, so layout params declared on the row's root in XML are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.music_list_item2, null);
			viewHolder.musicTitle = (TextView) convertView.findViewById(R.id.music_title);
			viewHolder.musicArtist = (TextView) convertView.findViewById(R.id.music_desc);
			viewHolder.musicDuration = (TextView) convertView.findViewById(R.id.music_price);
			viewHolder.line = convertView.findViewById(R.id.line);
			
			viewHolder.ImageDownload = (Button) convertView.findViewById(R.id.music_loading);
		    viewHolder.ImageDelete = (Button) convertView.findViewById(R.id.music_remove);
		   
			viewHolder.ImageEidt = (Button) convertView.findViewById(R.id.music_edit);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MusicRankingInfoActivity$MusicListAdapter2$ViewHolder) convertView.getTag();
		}

		mp3Info = (MusicFile) mp3Infos.get(position);
		// Numbering is 1-based: position 0 shows "1. " before the song name.
		String num=String.valueOf(position+1);
		viewHolder.musicTitle.setText(num+". "+mp3Info.getSong_name());
		viewHolder.musicArtist.setText(mp3Info.getSinger());
		viewHolder.musicDuration.setText(mp3Info.getDurl());
		
		// The durl text is set, but the view stays hidden.
		viewHolder.musicDuration.setVisibility(View.GONE);
		// Listeners are recreated on every bind because a recycled row may now stand for a
		// different position.
		viewHolder.ImageEidt.setOnClickListener(new MusicRankingInfoActivity$MusicListAdapter2$lvButtonListener(this,position));
		viewHolder.ImageDownload.setOnClickListener(new MusicRankingInfoActivity$MusicListAdapter2$lvButtonListener(this,position));
		viewHolder.ImageDelete.setVisibility(View.GONE);
		viewHolder.ImageDownload.setVisibility(View.GONE);
		
		// The download button appears only for songs that are not local files.
		if (!mp3Info.isLocalFile()) {
			viewHolder.ImageDownload.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ImageDownload.setVisibility(View.GONE);
		}
		 
		if ( position == currentPosition ) {
			viewHolder.line.setVisibility(View.VISIBLE);
		} else {
			viewHolder.line.setVisibility(View.GONE);
		}

		return convertView;
	}

}
