/*
 * Tag of the expand-button row that takes the fourth position while the magazine list is
 * collapsed.
 */
package com.obvirio.epaper.magazine.adapter;

import android.widget.Button;

public class MagazineListAdapter$ViewHolder2 {
	/** Field declaration of parent */
	final MagazineListAdapter adapter;

	Button open_all_list;

	public MagazineListAdapter$ViewHolder2( MagazineListAdapter adapter) {
		this.adapter = adapter;
	}

	
}
