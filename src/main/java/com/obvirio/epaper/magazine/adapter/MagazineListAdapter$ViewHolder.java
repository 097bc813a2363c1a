/*
 * Holds the child views of one magazine row, looked up once when getView inflates
 * item_magazine_list and stored as that row's tag, so binding a recycled row skips the lookups.
 */
package com.obvirio.epaper.magazine.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvirio.epaper.widget.CustomProgressBar;

public class MagazineListAdapter$ViewHolder {
	/** Field declaration of parent */
	final MagazineListAdapter adapter;

	ImageView magCover;
	ImageView magStatus;
	TextView magText;
	ImageView magFlag;
	TextView magCount;
	View magTextBg;
	View magBg;
	TextView info;
	CustomProgressBar progress;
	Button btnOnlineRead; // 在线阅读
	Button btnDownload; // 下载
	
	public MagazineListAdapter$ViewHolder( MagazineListAdapter adapter) {
		this.adapter = adapter;
	}
}
