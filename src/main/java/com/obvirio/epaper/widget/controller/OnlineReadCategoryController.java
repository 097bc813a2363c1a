/*
 * Builds the catalogue screen for online reading: a header with a back button and a title, above a
 * grid of catalogue entries. Back taps and grid taps go to a single
 * OnOnlineReadCategoryClickListener; a grid tap passes the tapped entry and its grid position.
 * After construction the caller fills the grid with setCategory and the title with setTitle.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obvirio.epaper.R;
import com.obvirio.epaper.magazine.adapter.OnlineReadCategoryAdapter;
import com.obvirio.epaper.magazine.api.entity.OnlineReaderResultInfo.OnlineReaderCatalogItemResultInfo;

import java.util.ArrayList;

/**
 * 在线阅读的目录页：头部（返回、标题）和目录网格，点击目录项回调其序号。
 */
public class OnlineReadCategoryController extends ViewBaseController {

	public interface OnOnlineReadCategoryClickListener {
		void OnOnlineReadCategoryClick(OnlineReaderCatalogItemResultInfo resultinfo, int index);

		void OnBackClick();
	}

	HeaderController headerController;
	GridView gv_category;
	OnlineReadCategoryAdapter mAdapter;
	OnOnlineReadCategoryClickListener mOnOnlineReadCategoryClickListener;

	public OnlineReadCategoryController(Activity activity) {
		// Because no parent is given, the base always inflates the online_read_category layout.
		super(activity, R.id.online_read_category, R.layout.online_read_category);
	}

	@Override
	protected void initView() {
		headerController = new HeaderController(mActivity, mView, R.id.header, -1);
		headerController.setLeft1BackgroundResource(R.drawable.selector_return);
		// Only the left button is handled, as back; right-button and title taps are ignored.
		headerController.setOnHeaderClickListener(new HeaderController.OnHeaderClickListener() {

			@Override
			public void onLeft1Clicked(View v) {
				if (mOnOnlineReadCategoryClickListener != null)
					mOnOnlineReadCategoryClickListener.OnBackClick();
			}

			@Override
			public void onRight1Clicked(View v) {
			}

			@Override
			public void onRight2Clicked(View v) {
			}

			@Override
			public void onTitleClicked(View v) {
			}
		});

		gv_category = (GridView) mView.findViewById(R.id.gv_online_read_category);
		mAdapter = new OnlineReadCategoryAdapter(mActivity);
		gv_category.setAdapter(mAdapter);
		gv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnOnlineReadCategoryClickListener != null) {
					// No header rows are added to the grid, so the click position indexes the
					// adapter directly and is passed on as the catalogue index.
					mOnOnlineReadCategoryClickListener.OnOnlineReadCategoryClick(
							(OnlineReaderCatalogItemResultInfo) mAdapter.getItem(position), position);
				}
			}
		});
	}

	public void setOnOnlineReadCategoryClickListener(OnOnlineReadCategoryClickListener listener) {
		mOnOnlineReadCategoryClickListener = listener;
	}

	public void setTitle(String title) {
		headerController.setTitle(title);
	}

	public void setCategory(ArrayList<OnlineReaderCatalogItemResultInfo> list) {
		mAdapter.setList(list);
	}
}
