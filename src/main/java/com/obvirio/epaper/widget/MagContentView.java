/*
 * Popup that shows a list of contents entries across the full width at the top of the parent's
 * window; a click goes to the listener given in the constructor, and the caller supplies the
 * adapter and can scroll to the row being read. The Menu key closes it, as does any key the
 * content view receives while the popup is not showing.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obvirio.epaper.R;
import com.obvirio.epaper.magazine.adapter.MagReaderContentAdapter;

/**
 * 目录页
 */
public class MagContentView extends PopupWindow {
	private View custom_content;
	private View mParent;
	private ListView listView;

	public MagContentView(Context context, View parent,
			final OnItemClickListener listener) {
		super(context);

		mParent = parent;

		LayoutInflater mInflater = LayoutInflater.from(context);
		custom_content = mInflater.inflate(R.layout.mag_reader_content, null);
		custom_content.setFocusableInTouchMode(true);
		custom_content.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Dismisses and consumes the key on Menu, or on any key once the popup is no
				// longer showing; other keys pass on.
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						|| !MagContentView.this.isShowing()) {
					dismiss();
					return true;
				}
				return false;
			}

		});

		listView = (ListView) custom_content
				.findViewById(R.id.mag_reader_content_list);
		// Row clicks go straight to the caller's listener; the popup does not dismiss itself on a
		// click.
		listView.setOnItemClickListener(listener);

		setContentView(custom_content);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.mag_category));
		// Focusable so that the inflated content can take key events and the key listener above
		// runs.
		setFocusable(true);
		update();
	}
	//目录适配器
	public MagReaderContentAdapter getMagContentAdapter() {
		if (listView == null) {
			return null;
		}
		// Null until setMagConentAdapter has been called; the cast assumes only that adapter type
		// was set.
		return (MagReaderContentAdapter) listView.getAdapter();
	}
	//目录适配器
	public void setMagConentAdapter(MagReaderContentAdapter adapter) {
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}

	public void showMagContentView(int x, int y) {
		// Shows only when not already showing, so repeated calls do not stack popups; x and y
		// offset it from the top of the parent's window.
		if (this != null && !isShowing()) {
			showAtLocation(mParent, Gravity.TOP, x, y);
		}
	}

	public boolean isShown() {
		return isShowing();
	}

	public void show() {
		showMagContentView(0, 0);
	}

	/**
	 * 选中并滚动到第 position 行（当前阅读的页）
	 */
	public void setCurrentItem(int position) {
		if (listView != null) {
			listView.setSelection(position);
		}
	}
}
