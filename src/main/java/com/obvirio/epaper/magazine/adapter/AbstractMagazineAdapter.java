/*
 * Serves as the base list adapter over a raw List. Count, item and id come from mMagList, with a
 * null list counting as empty, and subclasses supply getView.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.obvirio.epaper.magazine.ConfigManager;

import java.util.List;

public abstract class AbstractMagazineAdapter extends BaseAdapter {

	protected Context mContext;

	protected List mMagList;

	protected ConfigManager mConfigManager;

	public AbstractMagazineAdapter(Context context) {
		super();
		mContext = context;
		// Each adapter builds its own ConfigManager from the context it receives.
		mConfigManager = new ConfigManager(mContext);
	}

	public int getCount() {
		return mMagList == null ? 0 : mMagList.size();
	}

	public Object getItem(int position) {
		return mMagList == null ? null : mMagList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public List getmMagList() {
		return mMagList;
	}

	public void setmMagList(List mMagList) {
		this.mMagList = mMagList;
	}

}
