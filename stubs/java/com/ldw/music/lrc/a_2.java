// Stand-in for com.ldw.music.lrc.a_2, the lyric list adapter of a bundled lyric module
// (obfuscated name): one row per timed line (e), the current line shown in another colour.
package com.ldw.music.lrc;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class a_2 extends BaseAdapter {

	private static final int COLOR_NORMAL = 0xFF999999;

	private static final int COLOR_CURRENT = 0xFF33B5E5;

	private final Context context;

	private List list = new ArrayList();

	private int current = -1;

	public a_2(Context context) {
		this.context = context;
	}

	/** Sets the lines to show. */
	public void a(List list) {
		this.list = list;
	}

	/** Sets the index of the current line (-1 for none). */
	public void a(int index) {
		current = index;
	}

	@Override
	public int getCount() {
		return list.size();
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
			view.setGravity(Gravity.CENTER);
			int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
			view.setPadding(pad, pad, pad, pad);
		}
		view.setText(String.valueOf(list.get(position)));
		view.setTextColor(position == current ? COLOR_CURRENT : COLOR_NORMAL);
		return view;
	}
}
