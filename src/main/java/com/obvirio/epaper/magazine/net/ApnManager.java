/*
 * Keeps a context and answers one question with a constant, so every caller of isCmwapDefaultApn
 * gets false.
 */
package com.obvirio.epaper.magazine.net;

import android.content.Context;

/**
 * Tells whether the preferred mobile access point is cmwap (the wap gateway).
 */
public class ApnManager {

	private Context mContext;

	public ApnManager(Context context) {
		mContext = context;
	}

	/**
	 * No access point table is read here, so the default access point never counts as cmwap.
	 */
	public boolean isCmwapDefaultApn() {
		return false;
	}
}
