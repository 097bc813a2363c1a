/*
 * Caches the title and count text views of one list_music_menu_item row for reuse in
 * MyAdapter.getView.
 */
package com.obvirio.epaper.magazine.activities;

import android.widget.TextView;

class MusicRankingInfoActivity$MyAdapter$ViewHolder{
	final MusicRankingInfoActivity$MyAdapter adapter;
	
	
	MusicRankingInfoActivity$MyAdapter$ViewHolder(MusicRankingInfoActivity$MyAdapter adapter) {
		super();
		this.adapter = adapter;
	}
	public TextView contentTV;
    public TextView number;
}
