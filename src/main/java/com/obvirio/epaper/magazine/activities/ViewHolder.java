/*
 * Caches one list row's child views so MyAdapter finds them only once per inflated row.
 */
package com.obvirio.epaper.magazine.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class ViewHolder{
	final MyAdapter adapter;
	public ViewHolder(MyAdapter adapter){
		this.adapter = adapter;
	}
	public TextView contentTV;
	public Button downBnt;
	public Button delBnt;
	public Button editBnt;
    public TextView number;
    public View line;
}
