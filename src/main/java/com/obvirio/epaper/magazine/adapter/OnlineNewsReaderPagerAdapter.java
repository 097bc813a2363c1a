/*
 * Builds each reader page from the OnlineNewsInfo at that position: a new controller whose web
 * view loads the entry's URL, with the controller stored as the view's tag. List elements must be
 * OnlineNewsInfo, or the cast in createViewItem fails.
 */
package com.obvirio.epaper.magazine.adapter;

import android.app.Activity;
import android.view.View;

import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.widget.controller.OnlineNewsReadViewPagerItemController;

public class OnlineNewsReaderPagerAdapter extends ArrayListPagerAdapter {

	ConfigManager mConfigManager;

	public OnlineNewsReaderPagerAdapter(Activity context) {
		super(context);
		this.mContext = context;
		mConfigManager = new ConfigManager(mContext);

	}

	@Override
	public View createViewItem(int position) {

		OnlineNewsInfo entity = (OnlineNewsInfo) getList().get(position);
		OnlineNewsReadViewPagerItemController controller = new OnlineNewsReadViewPagerItemController(
				mContext, null, true);
		controller.getWebViewControler().loadUrl(entity.getUrl());
		controller.getView().setTag(controller);

		return controller.getView();
	}

}
