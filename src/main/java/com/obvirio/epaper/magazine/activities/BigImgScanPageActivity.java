/*
 * Shows a swipeable full-screen gallery of image URLs passed in the launching intent, with a page
 * counter, a title, and buttons to go back, save, share or set the current image as wallpaper.
 * initView reads the "title", "urls" and 1-based "index" extras, builds the adapter and wires the
 * page-change and click listeners. Actions on the current page find its view by a tag equal to the
 * pager position, and use the bitmap only once the placeholder drawable has been replaced. Saving
 * runs in an AsyncTask whose result triggers a media scan, and onDestroy cancels that task and any
 * open dialog. The adapter's concise-mode callback animates the top and bottom bars.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.BigImgScanPageAdapter;
import com.obvirio.epaper.magazine.adapter.BigImgScanPageAdapter.OnSwitchConciseModeListener;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.DialogUtils;
import com.obvirio.epaper.magazine.utils.ExpandAnimation;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.sharesdk.onekeyshare.ShareManager;
import com.obvirio.epaper.widget.TouchImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class BigImgScanPageActivity extends BaseActivity implements
		OnPageChangeListener, OnClickListener, OnSwitchConciseModeListener {

	private View mTopView;
	private View mBottomView;
	private ImageButton mIbReturn;
	private ImageButton mIbDownload;
	private ImageButton mIbShare;
	private ImageButton mIbWallPaper;
	private TextView mTvPageIndex;
	private TextView mTvContentTitle;
	private ViewPager mViewPager;
	private BigImgScanPageAdapter mAdapter;
	/**
	 * initView appends the URL count, so with 12 URLs this becomes "%1$s/12" and page 3 formats as
	 * "3/12".
	 */
	private String mFormatPageIndexString = "%1$s/";
	private Dialog mCurrentDialog;
	private ShareManager mShareManager;
	private MyDownloadTask mDownloadTask;
	/**
	 * Created lazily on the first download click, before any MyDownloadTask runs, since
	 * doInBackground dereferences it.
	 */
	LocalFileManager mLocalFileManager;

	/**
	 * Saves one Bitmap off the main thread and returns the saved file's full path, or null when
	 * saving failed.
	 */
	class MyDownloadTask extends AsyncTask<Bitmap, Void, String> {

		private String mTitle;
		private String mDes;
		private String fileName;

		/**
		 * In onClick the title is the current page's URL, so ".../img/cover.jpg" yields the name
		 * "cover.jpg".
		 */
		public MyDownloadTask(String title, String des) {
			this.mTitle = title;
			this.mDes = des;

			// Take the file name from the last path segment up to and including ".jpg"
			int i = mTitle.lastIndexOf('/');
			// A slash at index 0 or no slash at all skips extraction, and the timestamp name below
			// is used.
			if (i > 0) {
				int j = mTitle.indexOf(".jpg", i + 1);
				// Requires at least one character between the slash and ".jpg", so "/x/.jpg" also
				// falls back to a timestamp name.
				if (j > i + 1) {
					fileName = mTitle.substring(i + 1, j + 4);
				}
			}

			if (TextUtils.isEmpty(fileName)) {
				fileName = System.currentTimeMillis() + ".jpg";
			}

		}

		@Override
		protected String doInBackground(Bitmap... params) {
			// The path is built only when saveBitmapToSdcard reports success, so a null result
			// means failure to onPostExecute.
			String returnFilePath = null;
			boolean saveSuccess;
			saveSuccess = mLocalFileManager.saveBitmapToSdcard(params[0],
					mLocalFileManager.getPath("key_image"), fileName);

			if (saveSuccess) {
				returnFilePath = mLocalFileManager
						.getPath("key_image")
						+ File.separatorChar
						+ fileName;
			}

			return returnFilePath;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				// The media scanner broadcast makes the new file visible to gallery apps.
				Uri uri = Uri.parse("file://" + result);
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				sendBroadcast(intent);
				ToastUtil
						.ToastShort(BigImgScanPageActivity.this, R.string.save_img_success);
			} else {
				ToastUtil
						.ToastShort(BigImgScanPageActivity.this, R.string.save_img_error);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Returns null when there is no view tagged with the current position, when that view is not
	 * an ImageView, or when it still shows the placeholder.
	 */
	private Bitmap getLoadedBimap() {
		if (mViewPager != null) {
			View view = mViewPager
					.findViewWithTag(mViewPager.getCurrentItem());

			if (view instanceof ImageView) {
				ImageView imageView = (ImageView) view;

				Drawable d = imageView.getDrawable();

				// The adapter's placeholder drawable means the real image has not loaded yet
				boolean useLocal = getResources().getDrawable(
						R.drawable.img_default_bg)
						.getConstantState() == d.getConstantState();

				return useLocal ? null : ((BitmapDrawable) d).getBitmap();
			}
		}

		return null;
	}

	/**
	 * Out-of-range positions simply find no view, so callers can pass current±1 without bounds
	 * checks.
	 */
	private void resetMyLastPage(int index) {
		if (mViewPager != null) {
			View v = mViewPager.findViewWithTag(index);

			if (v instanceof TouchImageView) {
				TouchImageView view = (TouchImageView) v;
				if (view.isZoomed()) {
					view.resetZoom();
				}
			}
		}
	}

	private void startExpandAnimation(View view, boolean collapse) {
		if (view != null) {
			// Cancelling the running animation first stops rapid toggles from stacking, and
			// fillAfter keeps the bar in its end state after 200 ms.
			Animation oriAni = view.getAnimation();

			if (oriAni != null) {
				oriAni.cancel();
			}

			Animation animation = new ExpandAnimation(view, collapse);
			animation.setFillAfter(true);
			animation.setDuration(200);
			view.startAnimation(animation);
		}
	}

	void initView() {
		setContentView(R.layout.activity_big_img_scan);
		mIbReturn = (ImageButton) findViewById(R.id.ib_article_reader_return);
		mIbReturn.setOnClickListener(this);
		mIbDownload = (ImageButton) findViewById(R.id.ib_article_reader_download);
		mIbDownload.setOnClickListener(this);
		mIbShare = (ImageButton) findViewById(R.id.ib_article_reader_share);
		mIbShare.setOnClickListener(this);
		mIbWallPaper = (ImageButton) findViewById(R.id.ib_article_reader_wallpaper);
		mIbWallPaper.setOnClickListener(this);
		mTopView = findViewById(R.id.fl_article_reader_top);
		mBottomView = findViewById(R.id.fl_article_reader_bottom);
		mTvPageIndex = (TextView) findViewById(R.id.tv_article_reader_page_index);
		mTvContentTitle = (TextView) findViewById(R.id.tv_article_reader_content_title);
		String strTitle = getIntent().getStringExtra("title");
		mTvContentTitle.setText(strTitle);

		mViewPager = (ViewPager) findViewById(R.id.vp_article_reader_contents);
		mViewPager.setOnPageChangeListener(BigImgScanPageActivity.this);

		ArrayList<String> urls = getIntent().getStringArrayListExtra("urls");
		// Assumes the "urls" extra is present.
		mFormatPageIndexString += urls.size();

		mAdapter = new BigImgScanPageAdapter(BigImgScanPageActivity.this, urls);

		int index = getIntent().getIntExtra("index", 0);
		// The extra is 1-based. The default 0 becomes -1 and fails the range check, so the pager
		// stays on page one and the counter stays empty until a page is selected.
		index -= 1;

		mViewPager.setAdapter(mAdapter);
		if (index >= 0 && index < urls.size()) {
			mTvPageIndex.setText(String.format(mFormatPageIndexString,
					(index + 1)));
			mViewPager.setCurrentItem(index);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_article_reader_download
				|| v.getId() == R.id.ib_article_reader_share
				|| v.getId() == R.id.ib_article_reader_wallpaper) {
			// Offline, wallpaper still works if the current image is already loaded. Download and
			// share always show the network error dialog, which is kept so onDestroy can cancel
			// it.
			if (!Common.checkNetWorkState(this)) {
				if (v.getId() == R.id.ib_article_reader_wallpaper) {
					Bitmap bmp = getLoadedBimap();
					if (bmp == null) {
						mCurrentDialog = DialogUtils.showNetErrorDialog(this);
						return;
					}
				} else {
					mCurrentDialog = DialogUtils.showNetErrorDialog(this);
					return;
				}
			}
		}

		switch (v.getId()) {
		case R.id.ib_article_reader_return:
			finish();
			break;
		case R.id.ib_article_reader_download:
			String title = (String) mAdapter.getItem(mViewPager
					.getCurrentItem());

			Bitmap bmp = getLoadedBimap();
			if (bmp == null) {
				ToastUtil.ToastShort(this, R.string.wallpaper_load);
				return;
			}

			if (mLocalFileManager == null)
				mLocalFileManager = new LocalFileManager(BigImgScanPageActivity.this);

			// Only the latest save is tracked, so an unfinished earlier save is cancelled before a
			// new one starts.
			if (mDownloadTask != null && !mDownloadTask.isCancelled()) {
				mDownloadTask.cancel(true);
				mDownloadTask = null;
			}

			mDownloadTask = new MyDownloadTask(title, title);
			mDownloadTask.execute(bmp);

			break;
		case R.id.ib_article_reader_share:
			String url = (String) mAdapter.getItem(mViewPager
					.getCurrentItem());

			String text = getIntent().getStringExtra("title");
			String context_url = getIntent().getStringExtra("url");

			// Missing extras become empty strings so the formatted share text never contains
			// "null".
			if (text == null) {
				text = "";
			}

			if (context_url == null) {
				context_url = "";
			}

			String shareText = getString(R.string.share_magazine_img, text,
					context_url);

			// Shares the page URL as the image together with the launching article URL.
			// mShareManager is set in onCreate after initView.
			mShareManager.shareCustomContent(shareText,
					mTvContentTitle.getText().toString(), null, url,
					context_url);
			break;
		case R.id.ib_article_reader_wallpaper:
			Bitmap loadedBmp = getLoadedBimap();
			if (loadedBmp == null) {
				ToastUtil.ToastShort(this, R.string.wallpaper_load);
				return;
			}

			boolean isSuc = false;

			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(this);
			// setBitmap runs synchronously on the main thread. An IOException leaves isSuc false
			// and shows the failure toast.
			try {
				wallpaperManager.setBitmap(loadedBmp);
				isSuc = true;
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (isSuc) {
				ToastUtil.ToastShort(this, R.string.wallpaper_setting_success);
			} else {
				ToastUtil.ToastShort(this, R.string.wallpaper_setting_failed);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application's activity list before the views are built.
		App.getApp().addActivity(this);
		initView();
		mShareManager = new ShareManager(BigImgScanPageActivity.this);
	}

	@Override
	protected void onDestroy() {
		if (mDownloadTask != null && !mDownloadTask.isCancelled()) {
			mDownloadTask.cancel(true);
			mDownloadTask = null;
		}

		if (mCurrentDialog != null) {
			mCurrentDialog.cancel();
			mCurrentDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		// As a drag begins, the neighbouring pages are un-zoomed so they slide in at normal scale.
		if (position == ViewPager.SCROLL_STATE_DRAGGING) {
			resetMyLastPage(mViewPager.getCurrentItem() + 1);
			resetMyLastPage(mViewPager.getCurrentItem() - 1);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		// Pager positions are 0-based, while the counter shows 1-based numbers.
		mTvPageIndex.setText(String
				.format(mFormatPageIndexString, (index + 1)));

	}

	@Override
	public void onSwitchConciseMoode() {
		startExpandAnimation(mTopView, true);
		startExpandAnimation(mBottomView, false);
	}

}
