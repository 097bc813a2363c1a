/*
 * Holds the cached views of one music ranking row; the adapter fills only the image, the title and
 * the attr_img badge.
 */
package com.obvirio.epaper.magazine.adapter;

import android.widget.ImageView;
import android.widget.TextView;

//view holder
class OnlineMusicRankingListViewAdapter$ViewHolder {
    final OnlineMusicRankingListViewAdapter adapter;
    public ImageView image;
    public TextView title;
    public TextView subTitle;
    public TextView attr;
    public TextView category;
    public TextView comment;
    public ImageView attr_img;
    OnlineMusicRankingListViewAdapter$ViewHolder(OnlineMusicRankingListViewAdapter adapter){
        this.adapter = adapter;
    }
}
