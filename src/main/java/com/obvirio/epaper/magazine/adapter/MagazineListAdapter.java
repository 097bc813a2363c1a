/*
 * Builds magazine rows that show the cover, split title, promo text, download progress and status,
 * drawing on three sources: the items list, an internal task list of shelf magazines and download
 * tasks matched by id, and the download service's queue. While collapsed, at most three magazines
 * show, followed by an expand-button row. init supplies the image loader that cover loading needs,
 * and redraws go through only while onScrollStateChanged reports an idle list.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.core.OnItemChildClickListener;
import com.obvirio.epaper.magazine.core.OnMagBtnClickListener;
import com.obvirio.epaper.magazine.download.task.DownloadTask;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.MagazineShelfManager;
import com.obvirio.epaper.magazine.service.DownloadService;
import com.obvirio.epaper.magazine.service.DownloadTaskQueue;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.widget.CustomProgressBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MagazineListAdapter extends BaseAdapter {
	
	private static final String TAG_MLA="mla";
	private Context mContext;

	/**
	 * Magazine entries in display order; getView casts each element to Magazine, and getCount caps
	 * the reported size while collapsed.
	 */
	private List items;
	private ImageLoader mImageLoader;
	private ConfigManager mConfigManager;

	private boolean isShowDownloadButton;
	
	private MagazineShelfManager mMagShelfManager;
	private List mMagTaskList; // Downloading and paused tasks plus the
								// magazines loaded from the shelf.
	private DisplayImageOptions mOptions;

	/**
	 * Last scroll state passed to onScrollStateChanged; it starts idle so redraws go through until
	 * a scroll begins.
	 */
	private int mScrollState;
	private DownloadService mDownloadService;
	/**
	 * While false the list stays collapsed to three magazine rows plus the expand button; in this
	 * class only that button's click handler sets it true.
	 */
	public boolean m_isOpenAllList=false;
	OnItemChildClickListener mOnItemChildClickListener;
	OnMagBtnClickListener mOnMagBtnClickListener;

	public MagazineListAdapter(Context context, DownloadService downloadService) {
		isShowDownloadButton = true;
		mMagShelfManager = null;
		mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
		mContext = context;
		mConfigManager = new ConfigManager(mContext);
		mMagShelfManager = new MagazineShelfManager(mContext);
		mDownloadService = downloadService;
	}

	/**
	 * Appends to the current items list, creating it on first use; a null argument is ignored, and
	 * no redraw is requested.
	 */
	public void addList(List list) {
		if (list == null) {
			return;
		}

		if (items == null) {
			items = new ArrayList();
		}

		items.addAll(list);
	}

	/**
	 * Keeps at most one entry per id, so a task whose id is already present is not added again;
	 * mMagTaskList must already exist.
	 */
	private void addTask(Cache task) {
		if (findTask(task) == null) {
			mMagTaskList.add(task);
		}
	}

	/**
	 * notifyDataSetChanged uses this to drop, not defer, redraw requests made while the list is
	 * scrolling.
	 */
	private boolean canNotify() {
		return (mScrollState == OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Linear search returning the first entry whose id equals the probe's id, or null when there
	 * is no task list or no match; the probe's id must be non-null.
	 */
	private Cache findTask(Cache task) {
		Cache item = null;

		if (mMagTaskList == null) {
			return null;
		}

		Iterator it = mMagTaskList.iterator();
		while (it.hasNext()) {
			item = (Cache) it.next();

			if (task.getId().equals(item.getId())) {
				return item;
			}
		}

		return null;
	}

	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		if (items == null){
			
			return 0;
		}
		else{
			if(m_isOpenAllList){
				return items.size();
			}else{
				// When collapsed, for example, 10 items report 4 rows (three magazines and the
				// expand button), while 2 items report 2.
				if(items.size()<=4){
					return items.size();
				}else{
					return 4;
				}
			} 
		}
		
	}

	/**
	 * @return the mOnItemChildClickListener
	 */
	public OnItemChildClickListener getOnItemChildClickListener() {
		return mOnItemChildClickListener;
	}

	/**
	 * @return the mOnMagBtnClickListener
	 */
	public OnMagBtnClickListener getOnMagBtnClickListener() {
		return mOnMagBtnClickListener;
	}

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		if (items == null)
			return null;
		return items.get(position);
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (items == null || items.isEmpty() ||items.size()<=position) {
			return null;
		}
		
		MagazineListAdapter$ViewHolder holder = null;
		// When collapsed with more than three items, position 3 becomes the expand button instead
		// of a magazine; this row is inflated fresh each time rather than recycled.
		if(!m_isOpenAllList&&items.size()>3&&position>=3){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.button_open_all_list, parent, false);
			final MagazineListAdapter$ViewHolder2 holder2= new MagazineListAdapter$ViewHolder2(this);
			holder2.open_all_list=(Button)convertView.findViewById(R.id.open_all_list);
			holder2.open_all_list.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is set before the redraw so that getCount and getView then cover
					// every item; the redraw is skipped if the list is scrolling at that moment.
					m_isOpenAllList=true;
					holder2.open_all_list.setVisibility(View.GONE);
					MagazineListAdapter.this.notifyDataSetChanged();
				}
			});
			
			
			convertView.setTag(holder2);
		}else{
			// Button rows carry a ViewHolder2 tag, so a recycled view is reused only when its tag
			// is a ViewHolder; anything else gets a newly inflated magazine row.
			if (convertView == null ||(convertView!= null && !(convertView.getTag() instanceof MagazineListAdapter$ViewHolder))) {
				convertView=LayoutInflater.from(mContext).inflate(R.layout.item_magazine_list, parent, false);
				holder=new MagazineListAdapter$ViewHolder(this);
				holder.magCover = (ImageView) convertView
						.findViewById(R.id.mag_cover);
				holder.magStatus = (ImageView) convertView
						.findViewById(R.id.mag_status);
				holder.magText = (TextView) convertView
						.findViewById(R.id.mag_text);
				holder.magFlag = (ImageView) convertView
						.findViewById(R.id.mag_flag);
				holder.magCount = (TextView) convertView
						.findViewById(R.id.mag_count);
				holder.magTextBg = convertView
						.findViewById(R.id.mag_text_bg);
				holder.magBg = convertView
						.findViewById(R.id.mag_bg);
				holder.progress = (CustomProgressBar) convertView
						.findViewById(R.id.progress);
				holder.info = (TextView) convertView.findViewById(R.id.mag_info);
				holder.btnOnlineRead = (Button) convertView
						.findViewById(R.id.btn_online_read);
				holder.btnDownload = (Button) convertView
						.findViewById(R.id.btn_download);
				convertView.setTag(holder);
			} else {
				holder = (MagazineListAdapter$ViewHolder) convertView.getTag();
			}
			holder.magStatus.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the button's space in the layout when downloads are
			// hidden.
			if (isShowDownloadButton()) {
				holder.btnDownload.setVisibility(View.VISIBLE);
			} else {
				holder.btnDownload.setVisibility(View.INVISIBLE);
			}
			
			// New listeners are made on every bind so that a recycled row reports its current
			// position, not the one it was first built for.
			if (mOnItemChildClickListener != null) {
				holder.magCover
						.setOnClickListener(new MagazineListAdapter$MagItemOnClickListener(this, position));
				holder.btnOnlineRead
						.setOnClickListener(new MagazineListAdapter$MagItemOnClickListener(this, position));
				holder.btnDownload
						.setOnClickListener(new MagazineListAdapter$MagItemOnClickListener(this, position));
			}

			Magazine mag = (Magazine) items.get(position);
			
			String id = mag.getId();
			// Text size scales with the screen width in dp: for example, 1080 pixels at density 3
			// gives 1080 × 0.043 / 3 ≈ 15.5, applied as sp.
			float size = (float) (mConfigManager.getWidthPixels() * 0.043 / mConfigManager
					.getDensity());
			String magname = mag.getProductName();
			int dateSplit = magname.lastIndexOf("|");
			String magInfo = "";
			String dataInfo = "";
			// Splits at the last '|': 'Title|Issue 12' shows 'Title' and 'Issue 12'. With no '|',
			// or with one at index 0, both text views are set empty.
			if (dateSplit > 0) {
				magInfo = magname.substring(0, dateSplit);
				dataInfo = magname.substring(dateSplit + 1);
				magname = magInfo + "\n" + dataInfo;
			}
			holder.magText.setText(magInfo);
			holder.magCount.setText(dataInfo);
			holder.magText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			holder.magCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			holder.info.setText(mag.getPopularize_word());

			int width = holder.magTextBg.getWidth();
			int height = holder.magTextBg.getHeight();

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
					height);
			holder.progress.setLayoutParams(lp);
			// Only a MagazineXebTask entry gets a progress bar; otherwise the bar is hidden and
			// the download button is reset to enabled. The shelf and queue steps below may
			// override this.
			Cache task = findTask(mag);

			if (task != null && (task instanceof MagazineXebTask)) {
				// Note: the task may not on view port.
				renderProgress(task, holder.progress);
			} else {
				holder.progress.setVisibility(View.GONE);
				holder.btnDownload.setText(R.string.mag_download);
				holder.btnDownload.setEnabled(true);
			}

			// A magazine already on the shelf shows the unread flag unless it has been read, gets
			// a different background, and has a disabled 'already downloaded' button.
			Magazine storedMag = mMagShelfManager.queryMagazineById(mag
					.getId());
			if (storedMag != null) {
				if (storedMag.isRead()) {// For browsed hasViewed
					holder.magFlag.setVisibility(View.GONE);
				} else {
					holder.magFlag.setVisibility(View.VISIBLE);
				}
				holder.magBg.setBackgroundResource(R.drawable.fyztz_zxdh_bg);
				holder.btnDownload.setText(R.string.arealdy_download);
				holder.btnDownload.setEnabled(false);
			}else{
				holder.magFlag.setVisibility(View.GONE);
				holder.magBg.setBackgroundResource(R.drawable.cygt_hb_bk);
			}

			// With no matching queued task, renderStatusIcon receives null and returns, so the
			// status icon stays hidden as set earlier in this bind.
			if (mDownloadService != null) {
				Log.w("Unexpected IFeedback object null.");
				DownloadTaskQueue downloadTaskList = mDownloadService
						.getDownloadQueue();
				if (downloadTaskList == null) {
					Log.w("Unexpected download queue null.");
				} else {
					Iterator iterator = downloadTaskList.iterator();
					DownloadTask downloadTask = null;
					while (iterator.hasNext()) {
						// the last task with this id wins
						DownloadTask candidate = (DownloadTask) iterator.next();
						if (candidate.getId().equals(id)) {
							downloadTask = candidate;
						}
					}
					renderStatusIcon(downloadTask, holder);
				}
			}
			// Exceptions from the image loader are caught and ignored, so the row is still
			// returned, only without a cover.
			try {
				mImageLoader.displayImage(mag.getCoverPath(), holder.magCover,
						mOptions);
			} catch (Exception e) {

			}
		}


		return convertView;
	}
	
	
	
	/**
	 * Adopts the given list by reference in place of items, and stores the loader and display
	 * options that getView uses for covers.
	 */
	public void init(List list, ImageLoader ImageLoader,
			DisplayImageOptions options) {
		items = list;
		mImageLoader = ImageLoader;
		mOptions = options;
	}

	/**
	 * @return the isShowDownloadButton
	 */
	public boolean isShowDownloadButton() {
		return isShowDownloadButton;
	}

	@Override
	public void notifyDataSetChanged() {
		if (canNotify()) {
			super.notifyDataSetChanged();
		}
	}

	/**
	 * The hosting list's scroll listener must forward its states here; canNotify compares them
	 * against SCROLL_STATE_IDLE.
	 */
	public void onScrollStateChanged(int state) {
		mScrollState = state;
	}

	public void recycleAll() {
		if (items != null) {
			items.clear();
		}

		if (mMagTaskList != null) {
			mMagTaskList.clear();
		}

		if (mMagShelfManager != null) {
			mMagShelfManager.cleanShelf();
		}
	}

	/**
	 * task must be a MagazineXebTask, as the cast below assumes; getView calls this only after an
	 * instanceof check.
	 */
	protected void renderProgress(Cache task, CustomProgressBar progress) {
		if (task == null || progress == null) {
			return;
		}

		MagazineXebTask xebTask = (MagazineXebTask) task;

		// Stopped without error shows as paused, and not downloading with an error shows as
		// failed. Every other state, including stopped with an error while still downloading,
		// shows as downloading.
		if (xebTask.isStop() && !xebTask.isError()) { // Paused
			progress.setCustomProgressStyle(CustomProgressBar.PROGRESS_STYLE_PAUSED);
		} else if (!xebTask.isDownloading() && xebTask.isError()) {
			progress.setCustomProgressStyle(CustomProgressBar.PROGRESS_STYLE_FAILED); // Failed
		} else {
			progress.setCustomProgressStyle(CustomProgressBar.PROGRESS_STYLE_DOWNLOADING); // Downloading
		}

		// The bar hides when the downloaded range equals a nonzero file size, or when the size is
		// negative. Otherwise the percent is range*100/size, so 512000 of 2048000 gives 25, and a
		// size of 0 shows 1.
		long range = xebTask.getRange();
		if ((range != 0 && xebTask.getFileSize() == range)
				|| xebTask.getFileSize() < 0) {
			progress.setVisibility(View.GONE);
		} else {
			if(xebTask.getFileSize()>0){
				progress.setProgress((int) (range * 100 / xebTask.getFileSize()));
			}
			else {
				progress.setProgress(1);
			}
			progress.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A Magazine sets the lock icon and unread flag. A MagazineXebTask shows a state icon,
	 * disables the download button and hides the flag. Any other entity clears the icon and flag,
	 * and null changes nothing.
	 */
	protected void renderStatusIcon(Cache entity, MagazineListAdapter$ViewHolder holder) {
		if (entity == null || holder == null) {
			return;
		}

		if (entity instanceof Magazine) {
			Magazine mag = (Magazine) entity;
			if (mag.isLock()) {
				holder.magStatus.setImageResource(R.drawable.list_lock);
			} else {
				holder.magStatus.setImageDrawable(null);
			}
			if (mag.isRead()) { // For browsed hasViewed
				holder.magFlag.setVisibility(View.GONE);
			} else {
				holder.magFlag.setVisibility(View.VISIBLE);
			}
		} else if (entity instanceof MagazineXebTask) {
			MagazineXebTask xebTask = (MagazineXebTask) entity;
			holder.magStatus.setVisibility(View.VISIBLE);
			// The first matching state wins: lock, then downloading, waiting and error, and any
			// other state falls back to the waiting icon; every branch disables the download
			// button with the mag_lock text.
			if (xebTask.isLock()) {
				holder.magStatus.setImageResource(R.drawable.list_lock);
				holder.btnDownload.setText(R.string.mag_lock);
				holder.btnDownload.setEnabled(false);
			} else if (xebTask.isDownloading()) {
				holder.magStatus.setImageResource(R.drawable.list_download);
				holder.btnDownload.setText(R.string.mag_lock);
				holder.btnDownload.setEnabled(false);
			} else if (xebTask.isWaiting()) {
				holder.magStatus.setImageResource(R.drawable.list_waiting);
				holder.btnDownload.setText(R.string.mag_lock);
				holder.btnDownload.setEnabled(false);
			} else if (xebTask.isError()) {
				holder.magStatus.setImageResource(R.drawable.list_error);
				holder.btnDownload.setText(R.string.mag_lock);
				holder.btnDownload.setEnabled(false);
			} else {
				holder.magStatus.setImageResource(R.drawable.list_waiting);
				holder.btnDownload.setText(R.string.mag_lock);
				holder.btnDownload.setEnabled(false);
			}

			holder.magFlag.setVisibility(View.GONE);
		} else {
			holder.magFlag.setVisibility(View.GONE);
			holder.magStatus.setImageDrawable(null);
		}
	}

	public void setList(List list) {
		if (items != null) {
			items.clear();
		}
		items = list;
	}

	/**
	 * @param onItemChildClickListener
	 *            the mOnItemChildClickListener to set
	 */
	public void setOnItemChildClickListener(
			OnItemChildClickListener onItemChildClickListener) {
		this.mOnItemChildClickListener = onItemChildClickListener;
	}

	/**
	 * @param onMagBtnClickListener
	 *            the mOnMagBtnClickListener to set
	 */
	public void setOnMagBtnClickListener(
			OnMagBtnClickListener onMagBtnClickListener) {
		this.mOnMagBtnClickListener = onMagBtnClickListener;
	}

	/**
	 * @param isShowDownloadButton
	 *            the isShowDownloadButton to set
	 */
	public void setShowDownloadButton(boolean isShowDownloadButton) {
		this.isShowDownloadButton = isShowDownloadButton;
	}

	/**
	 * Returns null when external storage is unavailable. Otherwise it replaces the Magazine
	 * entries in the task list with freshly loaded shelf magazines, keeps download tasks, requests
	 * a redraw, and returns the adapter's own list.
	 */
	public synchronized List updateMagazineList() {
		if (!Common.isExternalStorageAvailable()) {
			return null;
		}

		List tmpList = mMagShelfManager.loadMagazineList();
		// drop the Magazine entries of mMagTaskList, keeping the tasks
		if (mMagTaskList != null && !mMagTaskList.isEmpty()) {
			Iterator iterator = mMagTaskList.iterator();
			while (iterator.hasNext()) {
				Object object = iterator.next();
				if (object instanceof Magazine) {
					iterator.remove();
					mMagTaskList.remove(object);
				}

			}
		}
		if (mMagTaskList == null) {
			mMagTaskList = new ArrayList();
		}
		mMagTaskList.addAll(tmpList);

		notifyDataSetChanged();
		return mMagTaskList;
	}

	/**
	 * Each element must be a DownloadTask: downloading or stopped ones are added once per id,
	 * completed ones are removed, and others are ignored. A null list or missing storage only logs
	 * a warning.
	 */
	public synchronized void updateTaskList(List list) {
		if (list == null || !Common.isExternalStorageAvailable()) {
			Log.w("Unexcepted task list");
			return;
		}

		if (mMagTaskList == null) {
			mMagTaskList = new ArrayList();
		}

		Iterator it = list.iterator();
		DownloadTask task = null;
		while (it.hasNext()) {
			task = (DownloadTask) it.next();
			if (task.isDownloading() || task.isStop()) {
				addTask(task);
			} else if (task.isCompleted()) {
				removeTask(task);
			}
		}

		notifyDataSetChanged();
	}
	

	/**
	 * List.remove matches by equals, not by id as findTask does, and does nothing when no entry
	 * matches.
	 */
	private void removeTask(Cache task) {
		mMagTaskList.remove(task);
	}
}
