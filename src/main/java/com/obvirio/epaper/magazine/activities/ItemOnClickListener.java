/*
 * Sends a tap on a playlist row's button back to the activity by type (1 download, 2 delete, 3
 * edit) for the stored position, then clears the long-press highlight.
 */
package com.obvirio.epaper.magazine.activities;

import android.view.View;

class ItemOnClickListener implements View.OnClickListener{
	final MyAdapter adapter;
	int mType=0;
	int position;
	public ItemOnClickListener(MyAdapter adapter,int type,int position){
		this.adapter = adapter;
		this.position = position;
		this.mType = type;
	}
	
	@Override
	public void onClick(View v) {
		if(this.mType==1){
		this.adapter.activity.DownloadMusicMenu(this.position);	
		}else if(this.mType==2){
			this.adapter.activity.DelMusicMenu(this.position);	
		}else if(this.mType==3){
			this.adapter.activity.EditMusicMenu(this.position);	
		}
		this.adapter.activity.currentPosition = -1;
	}

}
