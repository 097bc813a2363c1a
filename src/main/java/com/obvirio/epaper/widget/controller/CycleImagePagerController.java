/*
 * Shows a list of CycleImgPagerInfo as a swipeable image carousel. The PagerAdapter inflates one
 * image page per entry and loads its picture through ImageLoader. Page selections arrive through
 * the indicator's listener hook and update the title text and the change listener. A main-thread
 * Handler can advance pages on a timer, which setAutoFlow starts or stops. The adapter, the click
 * handlers and onPageSelected all read the same mList, which setData replaces while also notifying
 * the adapter and the indicator.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.R;
import com.obvirio.epaper.magazine.entity.CycleImgPagerInfo;
import com.obvirio.epaper.widget.CirclePageIndicator;

import java.util.ArrayList;

/**
 * 图片轮播：ViewPager 每页一张图，下方圆点指示当前页，可显示当前页标题，可自动播放。
 */
public class CycleImagePagerController extends ViewBaseController implements ViewPager.OnPageChangeListener {

	/**
	 * Delay in milliseconds between automatic page advances, and also before the first advance
	 * after setAutoFlow(true).
	 */
	static final long AUTO_FLOW_SPAN = 4000L;

	ViewPager vp_cycle;
	TextView tv_info;
	CirclePageIndicator indicator;
	ArrayList<CycleImgPagerInfo> mList = new ArrayList<CycleImgPagerInfo>();
	DisplayImageOptions mOptions;
	CycleImagePagerController$OnCycleImagePagerClickListener mOnCycleImagePagerClickListener;
	CycleImagePagerController$OnCycleImagePagerChangeListener mOnCycleImagePagerChangeListener;

	/**
	 * Bound to the main looper, so the runnable always touches the ViewPager on the UI thread.
	 */
	final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Advances one page and wraps: with 3 pages and page 2 showing, (2 + 1) % 3 = 0 returns to the
	 * first page. It reposts itself every time, so it keeps running until setAutoFlow removes it.
	 * With an empty list it only waits another span.
	 */
	final Runnable mAutoFlowRunnable = new Runnable() {
		@Override
		public void run() {
			if (mList.size() > 0) {
				vp_cycle.setCurrentItem((vp_cycle.getCurrentItem() + 1) % mList.size());
			}
			mHandler.postDelayed(this, AUTO_FLOW_SPAN);
		}
	};

	final PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = mActivity.getLayoutInflater().inflate(R.layout.cycle_img_pager_item, container, false);
			ImageView image = (ImageView) view.findViewById(R.id.iv_cycle_img_pager_item);
			ImageLoader.getInstance().displayImage(mList.get(position).getImg(), image, mOptions);
			// position is fixed when the page is built; it stays correct because getItemPosition
			// forces every page to be rebuilt when the data changes.
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnCycleImagePagerClickListener != null) {
						mOnCycleImagePagerClickListener.OnCycleImagePagerClick(position, mList.get(position).t);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	};

	public CycleImagePagerController(Activity activity, View parent, boolean needInflate) {
		super(activity, parent, R.id.cycle_img_pager, needInflate ? R.layout.cycle_img_pager : -1);
		// initView runs inside the super constructor, before mAdapter is assigned, so the pager is
		// wired here.
		vp_cycle.setAdapter(mAdapter);
		indicator.setViewPager(vp_cycle);
		// Page changes reach this controller through the indicator's listener hook, not through a
		// listener registered directly on the pager.
		indicator.setOnPageChangeListener(this);
	}

	@Override
	protected void initView() {
		vp_cycle = (ViewPager) mView.findViewById(R.id.vp_cycle_img_pager);
		tv_info = (TextView) mView.findViewById(R.id.tv_cycle_img_pager_title);
		indicator = (CirclePageIndicator) mView.findViewById(R.id.cpi_cycle_img_pager);
		// Loading, an empty URI and a load error all show the same placeholder. RGB_565 uses 2
		// bytes per pixel instead of 4, at the cost of transparency.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_bg).showImageForEmptyUri(R.drawable.img_default_bg)
				.showImageOnFail(R.drawable.img_default_bg).resetViewBeforeLoading(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setData(ArrayList<CycleImgPagerInfo> list) {
		// The list is kept by reference, not copied.
		mList = list;
		mAdapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
		if (mList.size() > 0) {
			vp_cycle.setCurrentItem(0, false);
			// Called directly so the title and the change listener reflect page 0 even when the
			// pager was already on page 0 and raises no selection event. With an empty list
			// neither step runs, so the previous title stays.
			onPageSelected(0);
		}
	}

	public void setShowInfo(boolean show) {
		tv_info.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setAutoFlow(boolean autoFlow) {
		// Always removes any pending run first, so repeated calls never stack several timers.
		mHandler.removeCallbacks(mAutoFlowRunnable);
		if (autoFlow) {
			mHandler.postDelayed(mAutoFlowRunnable, AUTO_FLOW_SPAN);
		}
	}

	public void setmOnCycleImagePagerClickListener(CycleImagePagerController$OnCycleImagePagerClickListener listener) {
		mOnCycleImagePagerClickListener = listener;
	}

	public void setmOnCycleImagePagerChangeListener(CycleImagePagerController$OnCycleImagePagerChangeListener listener) {
		mOnCycleImagePagerChangeListener = listener;
	}

	@Override
	public void onPageSelected(int position) {
		// position must index mList; it comes either from the pager or from setData, and both are
		// bounded by the list size.
		tv_info.setText(mList.get(position).getTitle());
		if (mOnCycleImagePagerChangeListener != null) {
			mOnCycleImagePagerChangeListener.OnCycleImagePagerChange(position, mList.get(position).t);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
