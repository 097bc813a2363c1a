/*
 * Full-width category popup anchored to the top of the parent's window whose list rows report
 * clicks to the caller's listener. The adapter is kept in a field so that setSelectedByName can
 * mark a row, refresh it and scroll to it, and an optional callback runs each time the popup
 * actually opens. The Menu key closes it while it is showing.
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
import com.obvirio.epaper.magazine.adapter.MagPopupViewAdapter;

/**
 * 杂志分类窗口
 */
public class MagPopupView extends PopupWindow {
	private View custom_content;
	private View mParent;
	private ListView mListView;
	/**
	 * Set only through setAdapter; setSelectedByName does nothing while it is null.
	 */
	private MagPopupViewAdapter mAdapter;
	private onShowListener mOnShowListener;

	public MagPopupView(Context context, View parent,
			final OnItemClickListener listener) {
		super(context);

		mParent = parent;

		LayoutInflater mInflater = LayoutInflater.from(context);
		custom_content = mInflater.inflate(R.layout.mag_popup_view, null);
		custom_content.setFocusableInTouchMode(true);
		custom_content.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Unlike the other popups, only Menu while showing dismisses; every other key is
				// left unconsumed.
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& MagPopupView.this.isShowing()) {
					dismiss();
					return true;
				}
				return false;
			}

		});

		mListView = (ListView) custom_content.findViewById(R.id.mag_content_list);
		mListView.setOnItemClickListener(listener);

		setContentView(custom_content);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.mag_category));
		setFocusable(true);
		update();
	}

	public MagPopupViewAdapter getAdapter() {
		if (mListView == null) {
			return null;
		}
		return (MagPopupViewAdapter) mListView.getAdapter();
	}

	public void setAdapter(MagPopupViewAdapter adapter) {
		if (mListView != null) {
			mListView.setAdapter(adapter);
			// The adapter is stored only when the list exists, so mAdapter always matches the
			// list's own adapter.
			mAdapter = adapter;
		}
	}

	public void setOnShowListener(onShowListener onShowListener) {
		mOnShowListener = onShowListener;
	}

	/**
	 * Marks the named row in the adapter, redraws the list so the mark shows, then scrolls to the
	 * position the adapter reports for that name.
	 */
	public void setSelectedByName(String name) {
		if (mAdapter != null) {
			mAdapter.setSelectedByName(name);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mAdapter.getSelectedPosition(name));
		}
	}

	/**
	 * The show callback runs only when this call actually opens the popup, not when it is already
	 * visible.
	 */
	public void showMagContentView(int x, int y) {
		if (this != null && !isShowing()) {
			showAtLocation(mParent, Gravity.TOP, x, y);
			if (mOnShowListener != null) {
				mOnShowListener.onShow();
			}
		}
	}

	/**
	 * Callback invoked right after the popup is shown, for example to update the tab that opened
	 * it.
	 */
	public interface onShowListener {
		public void onShow();
	}
}
