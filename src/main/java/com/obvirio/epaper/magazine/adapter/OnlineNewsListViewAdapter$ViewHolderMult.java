/*
 * Caches the three image views plus the title and time views of a multi-image news row, filled
 * once per inflation by the list adapter.
 */
package com.obvirio.epaper.magazine.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class OnlineNewsListViewAdapter$ViewHolderMult {

	final OnlineNewsListViewAdapter adapter;
	ImageView mBigImage1;
	ImageView mBigImage2;
	ImageView mBigImage3;
	TextView mTitle;
	TextView mTime_title;
	
	OnlineNewsListViewAdapter$ViewHolderMult(OnlineNewsListViewAdapter adapter){
		this.adapter = adapter;
	}
}
