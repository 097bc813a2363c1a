/*
 * Builds the reading screen for one issue: a header, a ViewPager of pages from
 * OnlineReadContentPagerAdapter, and a four-button bottom bar. Every header and bottom-bar tap
 * goes to one OnOnlineReadContentClickListener, so the owning screen decides what catalogue,
 * share, subscribe and download do. The owner calls setData with the page list, setPageChange to
 * jump to a catalogue entry, and getCurItem to find the page on screen. setOlderStatus switches
 * the header's right button according to the subscription state.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obvirio.epaper.R;
import com.obvirio.epaper.magazine.adapter.OnlineReadContentPagerAdapter;
import com.obvirio.epaper.magazine.entity.OnlineReadWebPageInfo;

import java.util.ArrayList;

/**
 * 在线阅读的正文页：头部（返回、标题、未订阅时的“订阅”按钮），每个目录项一页的 ViewPager，
 * 底部四个按钮（目录、分享、订阅、下载）。
 */
public class OnlineReadContentController extends ViewBaseController {

	public interface OnOnlineReadContentClickListener {
		void OnBackClick();

		void onJumpToOrder();

		void onBottomer1Clicked();

		void onBottomer2Clicked();

		void onBottomer3Clicked();

		void onBottomer4Clicked();
	}

	HeaderController headerController;
	BottomerController bottomerController;
	ViewPager vp_content;
	OnlineReadContentPagerAdapter mAdapter;
	OnOnlineReadContentClickListener mOnOnlineReadContentClickListener;

	public OnlineReadContentController(Activity activity) {
		super(activity, R.id.online_read_content, R.layout.online_read_content);
	}

	@Override
	protected void initView() {
		headerController = new HeaderController(mActivity, mView, R.id.header, -1);
		headerController.setLeft1BackgroundResource(R.drawable.selector_return);
		// The left button is back and the right button is the subscribe shortcut; right-2 and
		// title taps are ignored.
		headerController.setOnHeaderClickListener(new HeaderController.OnHeaderClickListener() {

			@Override
			public void onLeft1Clicked(View v) {
				if (mOnOnlineReadContentClickListener != null)
					mOnOnlineReadContentClickListener.OnBackClick();
			}

			@Override
			public void onRight1Clicked(View v) {
				if (mOnOnlineReadContentClickListener != null)
					mOnOnlineReadContentClickListener.onJumpToOrder();
			}

			@Override
			public void onRight2Clicked(View v) {
			}

			@Override
			public void onTitleClicked(View v) {
			}
		});

		vp_content = (ViewPager) mView.findViewById(R.id.vp_online_read_content);
		mAdapter = new OnlineReadContentPagerAdapter(mActivity);
		vp_content.setAdapter(mAdapter);

		// The bottom bar is found inside this screen's view. Slots 1 to 4 are set up as catalogue,
		// share, subscribe and download, matching onBottomer1Clicked to onBottomer4Clicked.
		bottomerController = new BottomerController(mActivity, mView, false);
		bottomerController.setBtn1Icon(R.drawable.online_read_bottom_category);
		bottomerController.setBtn1Text(R.string.online_read_category);
		bottomerController.setBtn2Icon(R.drawable.online_read_bottom_share);
		bottomerController.setBtn2Text(R.string.online_read_share);
		bottomerController.setBtn3Icon(R.drawable.online_read_bottom_order);
		bottomerController.setBtn3Text(R.string.subscribe_not);
		bottomerController.setBtn4Icon(R.drawable.online_read_bottom_download);
		bottomerController.setBtn4Text(R.string.mag_download);
		bottomerController.setOnClickListener(new BottomerController$OnBottomererClickListener() {

			@Override
			public void onBottomer1Clicked(View v) {
				if (mOnOnlineReadContentClickListener != null)
					mOnOnlineReadContentClickListener.onBottomer1Clicked();
			}

			@Override
			public void onBottomer2Clicked(View v) {
				if (mOnOnlineReadContentClickListener != null)
					mOnOnlineReadContentClickListener.onBottomer2Clicked();
			}

			@Override
			public void onBottomer3Clicked(View v) {
				if (mOnOnlineReadContentClickListener != null)
					mOnOnlineReadContentClickListener.onBottomer3Clicked();
			}

			@Override
			public void onBottomer4Clicked(View v) {
				if (mOnOnlineReadContentClickListener != null)
					mOnOnlineReadContentClickListener.onBottomer4Clicked();
			}
		});
	}

	public void setOnOnlineReadContentClickListener(OnOnlineReadContentClickListener listener) {
		mOnOnlineReadContentClickListener = listener;
	}

	public void setTitle(String title) {
		headerController.setTitle(title);
	}

	/**
	 * 每个目录项一页，页序与目录序相同。
	 */
	public void setData(ArrayList<OnlineReadWebPageInfo> list) {
		mAdapter.setList(list);
		// Setting the adapter again after its list changes makes the pager drop its existing pages
		// and build them again from the new list.
		vp_content.setAdapter(mAdapter);
	}

	/**
	 * 翻到第 index 页（目录中的第 index 项）
	 */
	public void setPageChange(int index) {
		// Jumps without the scroll animation; index must be a valid page index.
		vp_content.setCurrentItem(index, false);
	}

	/**
	 * 当前显示的页，没有数据时为 null。
	 */
	public OnlineReadWebPageInfo getCurItem() {
		if (mAdapter.getCount() == 0) {
			return null;
		}
		// Uses the pager's current item as the adapter index, so the result follows both user
		// swipes and setPageChange.
		return (OnlineReadWebPageInfo) mAdapter.getItem(vp_content.getCurrentItem());
	}

	/**
	 * 订阅状态：未订阅时头部显示“订阅”按钮，点击转到订购页。
	 */
	public void setOlderStatus(boolean subscribed) {
		if (subscribed) {
			// The button is looked up in the whole screen view, which finds the header's right
			// button.
			mView.findViewById(R.id.btn_right_1).setVisibility(View.GONE);
		} else {
			headerController.setRight1Text(R.string.subscribe_not);
		}
	}
}
