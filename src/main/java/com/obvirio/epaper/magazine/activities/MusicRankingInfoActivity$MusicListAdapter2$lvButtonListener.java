/*
 * Routes a click on a row button to the adapter action for the row position fixed when the row was
 * bound.
 */
package com.obvirio.epaper.magazine.activities;

import android.view.View;

class MusicRankingInfoActivity$MusicListAdapter2$lvButtonListener implements View.OnClickListener {
	final MusicRankingInfoActivity$MusicListAdapter2  adapter;
	private int position;

	MusicRankingInfoActivity$MusicListAdapter2$lvButtonListener(MusicRankingInfoActivity$MusicListAdapter2  adapter,int pos) {
		super();
		this.adapter = adapter;
		position = pos;
	}

	@Override
	public void onClick(View v) {
		
		int vid = v.getId();
		// Compares against ids from the adapter's most recently bound holder; this works because
		// every row inflates the same layout, so button ids match across rows.
		if (vid == this.adapter.viewHolder.ImageDelete.getId()) {
		   this.adapter.removeItem(position);
		} else if (vid == this.adapter.viewHolder.ImageDownload.getId()) {
			this.adapter.DownloadItem(position);
		} else if (vid == this.adapter.viewHolder.ImageEidt.getId()) {
			this.adapter.EditItem(position);
		} 
	}

}
