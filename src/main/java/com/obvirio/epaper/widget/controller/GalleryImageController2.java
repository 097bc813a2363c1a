/*
 * Drives a Gallery backed by a GalleryImageAdapter that holds news entities, plus a title and time
 * line taken from the list's first entry. initView creates the adapter, binds it and configures
 * the Gallery. setData then replaces the adapter's contents and refreshes it. setOnClickListener
 * puts an outside listener on the Gallery and the title only; the time line gets none.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.GalleryImageAdapter;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo.OnlineNewsResultInfo;

import java.util.ArrayList;

/**
 * 图片与标题的控制器
 */
public class GalleryImageController2 extends ViewBaseController {

	private Gallery mBigImage;
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	private OnBigImageClickListener mOnBigImageClickListener;
	private TextView mTitle;
	private TextView mTime_title;
    GalleryImageAdapter mFilterAdapter;
	
	
	/**
	 * When needLoadDefaultLayout is false, the base receives -1 instead of the default item layout
	 * id.
	 */
	public GalleryImageController2(Activity activity, View parentView, boolean needLoadDefaultLayout) {
		super(activity, parentView, R.id.ll_txtimage_container,
				needLoadDefaultLayout ? R.layout.layout_txtimage_gallaryitem : -1);
	}

	@Override
	protected void initView() {
		mBigImage = (Gallery) mView.findViewById(R.id.iv_image_top_gallaryitem);
        // The adapter exists only after initView, so setData called earlier would hit a null
        // mFilterAdapter.
        mFilterAdapter = new GalleryImageAdapter(mActivity);
        mBigImage.setAdapter(mFilterAdapter);

		mTitle = (TextView) mView.findViewById(R.id.tv_title_header_gallaryitem);
		mTime_title = (TextView) mView.findViewById(R.id.tv_time_header_gallaryitem);

        // Starts the selection at position 3 and uses 1500 ms for the Gallery's settle animation;
        // the fading edge length of 0 later removes the faded edges.
        mBigImage.setSelection(3);
        mBigImage.setAnimationDuration(1500);
        mBigImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {

            }
        });
        mBigImage.setFadingEdgeLength(0);
	}


	@Override
	public void setBackgroundResource(int resId) {
		mBigImage.setBackgroundResource(resId);
		mBigImage.setVisibility(View.VISIBLE);

	}

	/**
	 * A null list changes nothing. Otherwise the adapter's list is cleared, refilled and
	 * refreshed. An empty list empties the gallery but keeps the old title and time. The first
	 * element is cast to OnlineNewsResultInfo, so any other type throws ClassCastException.
	 */
	public void setData(ArrayList list) {

		if (list != null) {
            mFilterAdapter.getList().clear();
            mFilterAdapter.getList().addAll(list);
            mFilterAdapter.refresh();
			if (!list.isEmpty()) {
				mTitle.setText(((OnlineNewsResultInfo)list.get(0)).getTitle());
				mTime_title.setText(((OnlineNewsResultInfo)list.get(0)).getPubTime());
			}
		}
	}

	public void setOnBigImageClickListener(OnBigImageClickListener listener) {
		this.mOnBigImageClickListener = listener;
	}

	public void setOnClickListener(OnClickListener listener) {

		mBigImage.setOnClickListener(listener);
		mTitle.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
	}

	public interface OnBigImageClickListener {
		void onBigImageClicked(View view);
	}

}
