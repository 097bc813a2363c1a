/*
 * Shows the magazines held by MagazineShelfManager in a grid and opens a reader for the one
 * tapped. onCreate must run initData, initView and loadData in that order: initData builds the
 * image options and shelf manager, initView creates the grid and adapter, and loadData then fills
 * both. The activity keeps mList, which the click listener indexes, while the adapter keeps its
 * own copy for drawing, so loadData sets both from the same rows. Each cell draws its cover
 * through the activity's shared mImageLoader and mOptions.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.IAsyncTaskHandler;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.mag.MagazineShelfManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.widget.AutoLoadCallBack;

import java.util.ArrayList;
import java.util.List;

public class MyMagezineRankingActivity extends BaseActivity implements IAsyncTaskHandler,
		AutoLoadCallBack {

	static class ViewHolder2 {
		public TextView addbt;
		public ImageView image;
		public ImageView imageFlag;

		public TextView text;

	}

	/**
	 * Grid adapter that copies the list it is given, so later changes to the caller's list don't
	 * show until setList is called again.
	 */
	static class MagezineInfoOrderedAdapter extends BaseAdapter {

		String mFlag;

		private final LayoutInflater mInflater;

		List mMagazineList;
		final MyMagezineRankingActivity activity;

		public MagezineInfoOrderedAdapter(MyMagezineRankingActivity act, Context context) {

			activity = act;
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			mMagazineList = new ArrayList();
		}

		@Override
		public int getCount() {
			return mMagazineList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMagazineList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mMagazineList.size();
		}

		/**
		 * A recycled cell reuses the ViewHolder2 stored in its tag, so findViewById runs only when
		 * a new cell is inflated.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Magazine mag = (Magazine) mMagazineList.get(position);
			ViewHolder2 holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.magazine_ordered_display_item, parent,
						false);

				holder = new ViewHolder2();
				holder.text = (TextView) convertView.findViewById(R.id.subject_text);
				holder.image = (ImageView) convertView.findViewById(R.id.subject_icon);
				holder.imageFlag = (ImageView) convertView.findViewById(R.id.subject_flag);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder2) convertView.getTag();
			}

			holder.text.setText(mag.getProductName());
			String urlImg = mag.getCoverPath();
			if (urlImg != null && !urlImg.startsWith("file://")) {
				urlImg = "file://" + urlImg;
			}
			activity.mImageLoader.displayImage(urlImg, holder.image, activity.mOptions);
			
			// The flag shows only when getSubcribed() returns 0 and is hidden for any other value;
			// INVISIBLE rather than GONE keeps the cell's layout the same in both cases.
			if (mag.getSubcribed() == 0){
				holder.imageFlag.setVisibility(View.VISIBLE);
				
			}
			else{
				holder.imageFlag.setVisibility(View.INVISIBLE);
				
			}
			return convertView;
		}

		/**
		 * Clearing first makes a repeated call replace the rows instead of appending to them;
		 * notifyDataSetChanged then redraws the grid.
		 */
		public void setList(List lst) {
			mMagazineList.clear();
			mMagazineList.addAll(lst);
			notifyDataSetChanged();
		}

	}

	private static final String TAG_MSA = "msa";

	MagezineInfoOrderedAdapter listAdapter;

	List mList = new ArrayList();

	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	private MagazineShelfManager mMagazineShelfManager;

	private TextView m_tvLoadMore = null;

	private String url;

	private MagPrefs mMagPrefs;

	@SuppressWarnings("unused")
	private int m_totalItemNum = 0;

	int mPageID = 0;

	protected DisplayImageOptions mOptions;

	protected DisplayImageOptions mPagerOptions;

	private GridView mSubjectGrid;

	/**
	 * True while a task exists and is pending or running; a null task counts as not loading.
	 */
	private boolean isTaskInLoading(AsyncTask task) {
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
			return true;
		else
			return false;
	}

	private void launchToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, AccountManagementActivity.class);
		startActivity(intent);
	}

	/**
	 * Picks the reader by the magazine's type: "1" opens XebMagazineReaderActivity, any other
	 * value including null opens XebPaperReaderActivity. The id travels under key_read_mag_ID and
	 * the reader is started with request code 99.
	 */
	final void readerMagById(Magazine mag) {
		Intent intent = new Intent();
		intent.setClass(this, XebMagazineReaderActivity.class);
		if ("1".equals(mag.getvType()))
			intent.setClass(this, XebMagazineReaderActivity.class);
		else
			intent.setClass(this, XebPaperReaderActivity.class);
		Bundle myBundle = new Bundle();
		myBundle.putString("key_read_mag_ID", mag.getId());
		intent.putExtras(myBundle);
		startActivityForResult(intent, 99);
	}

	@Override
	public void handleResult(AsyncTaskResult arg0) {

	}

	public void initData() {
		mMagPrefs = new MagPrefs(this);

		// Loading, empty-uri and failed covers all show the same default cover; RGB_565 uses two
		// bytes per pixel instead of four for ARGB_8888, giving up alpha.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_bigmag_cover)
				.showImageForEmptyUri(R.drawable.default_bigmag_cover).showImageOnFail(R.drawable.default_bigmag_cover)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		mPagerOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

		mMagazineShelfManager = new MagazineShelfManager(getApplicationContext());
	}

	public void initView() {

		setContentView(R.layout.myranking);

		mSubjectGrid = (GridView) findViewById(R.id.gridview);
		Button bt_back = (Button) findViewById(R.id.bt_menu_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listAdapter = new MagezineInfoOrderedAdapter(this, this);
		mSubjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The size check skips a click on a position the list does not hold, e.g. position
				// 5 when mList has 5 items.
				if (mList != null && mList.size() > position) {
					Magazine mag = (Magazine) mList.get(position);
					readerMagById(mag);
				}
			}
		});

	}

	/**
	 * Reads the shelf on the calling thread; because mList and the adapter get the same rows, a
	 * click at position n opens the magazine drawn in cell n.
	 */
	public void loadData() {
		mList = mMagazineShelfManager.loadMagazineList();
		listAdapter.setList(mList);
		listAdapter.notifyDataSetChanged();
		mSubjectGrid.setAdapter(listAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		App.getApp().addMapActivityList(MyMagezineRankingActivity.class.getName(), this);

		initData();
		initView();
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Stops the image loader's running and pending display tasks when this screen is
		// destroyed.
		mImageLoader.stop();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onScrollBottom() {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
