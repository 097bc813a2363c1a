/*
 * Holds the five views of one plain news row, so that a recycled row can be refilled without
 * repeated view lookups.
 */
package com.obvirio.epaper.magazine.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class OnlineNewsListViewAdapter$ViewHolder {

	final OnlineNewsListViewAdapter adapter;
	public ImageView image;
	public TextView title;
	public TextView subTitle;
	public TextView category;
	public TextView time_title;

	OnlineNewsListViewAdapter$ViewHolder(OnlineNewsListViewAdapter adapter) {
		this.adapter = adapter;
	}
}
