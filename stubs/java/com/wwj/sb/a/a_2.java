// Stand-in for com.wwj.sb.a.a_2, the playlist adapter of a bundled music-player module
// (obfuscated name): one row per song (MusicFile) with its name and singer; c is the row
// marked by a long press (-1 for none), shown on another background.
package com.wwj.sb.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvirio.epaper.magazine.entity.MusicFile;

import java.util.List;

public class a_2 extends BaseAdapter {

	/** the marked row, -1 for none */
	public int c = -1;

	private final Context context;

	private final List list;

	private final boolean isFullScreen;

	public a_2(Context context, List list, boolean isFullScreen) {
		this.context = context;
		this.list = list;
		this.isFullScreen = isFullScreen;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			view.setPadding(pad, pad, pad, pad);
			// light text on the full-screen player's dark page, dark text elsewhere
			view.setTextColor(isFullScreen ? 0xFFFFFFFF : 0xFF222222);
		}
		MusicFile file = (MusicFile) list.get(position);
		view.setText(file.getSong_name() + " - " + file.getSinger());
		view.setBackgroundColor(position == c ? 0x6633B5E5 : 0x00000000);
		return view;
	}
}
