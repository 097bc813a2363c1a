/*
 * Caches the image, title and time views of a big-image news row; a new instance is built each
 * time such a row is drawn.
 */
package com.obvirio.epaper.magazine.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class OnlineNewsListViewAdapter$ViewHolderBig {

	final OnlineNewsListViewAdapter adapter;
	ImageView mBigImage;
	TextView mTitle;
	TextView mTime_title;
	
	OnlineNewsListViewAdapter$ViewHolderBig(OnlineNewsListViewAdapter adapter){
		this.adapter = adapter;
	}
}
