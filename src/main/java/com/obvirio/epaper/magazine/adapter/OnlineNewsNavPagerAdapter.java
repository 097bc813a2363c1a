/*
 * Builds each page of a news navigation pager as a controller whose view is tagged with the
 * controller itself, so later calls can recover the controller from the stored page views.
 * Listeners held by the adapter are copied into each controller when its page is created, so they
 * must be set before pages are built; changing them afterwards does not reach pages that already
 * exist. onDestory walks the page indexes and passes teardown to each controller it can recover.
 */
package com.obvirio.epaper.magazine.adapter;

import android.app.Activity;
import android.view.View;

import com.obvirio.epaper.widget.controller.OnlineNewsViewPagerItemController;

public class OnlineNewsNavPagerAdapter extends BaseNavArrayListPagerAdapter {

	OnlineNewsViewPagerItemController.OnOnlineNewsViewPagerItemControllerHeaderOperateListener mHeaderOperateListener;
	OnlineNewsViewPagerItemController.OnOnlineNewsViewPagerItemControllerOperateListener mOperateListener;

	public OnlineNewsNavPagerAdapter(Activity context) {
		super(context);
	}

	@Override
	public View createViewItem(int position) {
		// Each page gets its own controller; the tag on its view links back to it for
		// getController and onDestory.
		OnlineNewsViewPagerItemController controller = new OnlineNewsViewPagerItemController(mContext, null, true);
		controller.setmOperateListener(mOperateListener == null ? null : mOperateListener);
		controller.setHeaderOperateListener(mHeaderOperateListener == null ? null : mHeaderOperateListener);
		controller.getView().setTag(controller);

		// Loading starts as soon as the page is built, keyed by the page position.
		controller.loadFirstData(position, false);
		return controller.getView();
	}

	public OnlineNewsViewPagerItemController getController(int index) {
		// Returns null when the index is past the stored views, the slot is empty, or its tag is
		// not a controller.
		if (this.mPageViews != null && index < mPageViews.length) {
			View view = mPageViews[index];
			if (view != null && view.getTag() instanceof OnlineNewsViewPagerItemController) {
				return (OnlineNewsViewPagerItemController) view.getTag();
			}
		}

		return null;
	}

	public OnlineNewsViewPagerItemController.OnOnlineNewsViewPagerItemControllerHeaderOperateListener getHeaderOperateListener() {
		return mHeaderOperateListener;
	}

	public OnlineNewsViewPagerItemController.OnOnlineNewsViewPagerItemControllerOperateListener getmOperateListener() {
		return mOperateListener;
	}

	public void onDestory() {

		OnlineNewsViewPagerItemController controller = null;
		int size = getCount();
		for (int i = 0; i < size; i++) {
			controller = getController(i);
			if (controller != null) {
				controller.onDestory();
			}
		}

	}

	public void setHeaderOperateListener(OnlineNewsViewPagerItemController.OnOnlineNewsViewPagerItemControllerHeaderOperateListener headerOperateListener) {
		this.mHeaderOperateListener = headerOperateListener;
	}

	public void setmOperateListener(OnlineNewsViewPagerItemController.OnOnlineNewsViewPagerItemControllerOperateListener mOperateListener) {
		this.mOperateListener = mOperateListener;
	}

}
