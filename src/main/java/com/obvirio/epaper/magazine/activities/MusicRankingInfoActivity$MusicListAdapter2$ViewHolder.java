/*
 * Caches the views of one music_list_item2 row so getView can rebind a recycled row without
 * repeating findViewById lookups.
 */
package com.obvirio.epaper.magazine.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MusicRankingInfoActivity$MusicListAdapter2$ViewHolder {
	final MusicRankingInfoActivity$MusicListAdapter2 adapter;

	public TextView musicTitle;
	public TextView musicArtist;
	public TextView musicDuration;
	public Button ImageDownload;
	public Button ImageEidt;
	public Button ImageDelete;
	public View line;

	public MusicRankingInfoActivity$MusicListAdapter2$ViewHolder(MusicRankingInfoActivity$MusicListAdapter2 adapter) {
		super();
		this.adapter = adapter;
	}

}
