/*
 * Holds the views of one saved-item row, so the adapter looks them up once when the row is
 * inflated and reuses them when the row view is recycled.
 */
package com.obvirio.epaper.magazine.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class OnlineCollectInfoViewAdapter$ViewHolder {
	final OnlineCollectInfoViewAdapter adapter;
	public ImageView image;
	public TextView title;
	public TextView subTitle;
	public TextView attr;
	public TextView category;
	public TextView comment;
	public ImageView attr_img;
	public Button ImageDelete;
	public View line;
	OnlineCollectInfoViewAdapter$ViewHolder(OnlineCollectInfoViewAdapter adapter){
		this.adapter = adapter;
	}
}
