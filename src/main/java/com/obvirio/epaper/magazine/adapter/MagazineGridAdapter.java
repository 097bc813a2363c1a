/*
 * Backs a grid of magazine covers. getView binds each Magazine in items to a recycled row, setting
 * its title and count, cover image, backgrounds, unread flag, progress bar and status icon. A
 * second list, mMagTaskList, mixes download tasks and shelf magazines, and rows find their entry
 * in it by id. updateTaskList and updateMagazineList rebuild that list under the adapter lock and
 * then redraw. init must run before rows are drawn, because getView uses the image loader and
 * options it stores.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class MagazineGridAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Rows to show, each cast to Magazine in getView; it is the caller's own list object, so
	 * clearing it empties theirs.
	 */
	private List items;
	
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	
	private ConfigManager mConfigManager;
	
	/**
	 * Cache entries searched by id in findTask; created lazily by the update methods, so it is
	 * null until one runs.
	 */
	private List mMagTaskList;
	private MagazineShelfManager mMagShelfManager = null;
	
	private DownloadService mDownloadService;
	
	/**
	 * Package-visible so the click helper classes read it at click time, picking up a listener set
	 * after the row was bound.
	 */
	OnItemChildClickListener mOnShelfItemClickListener;
	
	OnMagBtnClickListener mOnMagBtnClickListener;
	
	public MagazineGridAdapter(Context context, DownloadService service) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mConfigManager = new ConfigManager(mContext);
		this.mMagShelfManager = new MagazineShelfManager(mContext);
		this.mDownloadService = service;
	}
	
	/**
	 * Must run before getView draws a row: the loader and options are used there without a null
	 * check.
	 */
	public void init(List list, ImageLoader imageLoader, DisplayImageOptions options) {
		items = list;
		mImageLoader = imageLoader;
		mOptions = options;
	}
	
	/**
	 * Empties all three collections but keeps the references, so the adapter can be filled again.
	 */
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
	

	public OnItemChildClickListener getOnShelfItemClickListener() {
		return mOnShelfItemClickListener;
	}

	public void setOnShelfItemClickListener(OnItemChildClickListener onClickListener) {
		this.mOnShelfItemClickListener = onClickListener;
	}	

	public OnMagBtnClickListener getOnMagBtnClickListener() {
		return mOnMagBtnClickListener;
	}

	public void setOnMagBtnClickListener(OnMagBtnClickListener onClickListener) {
		this.mOnMagBtnClickListener = onClickListener;
	}
	
	/**
	 * Clears the old list object before swapping; no redraw is triggered here.
	 */
	public void setList(List list) {
		if (items != null) {
			items.clear();
		} 
		items = list;
	}
	
	/**
	 * Appends in place, creating the backing list on first use; a null argument is ignored.
	 */
	public void addList(List list) {
		if (list != null) {
			if (items == null) {
				items = new ArrayList();
			}
			
			items.addAll(list);
		}
	}
	
	public class ViewHolder {
		ImageView magCover;
		TextView magText;
		TextView magCount;
		ImageView magStatus;
		CustomProgressBar progress;
		
		ImageView magFlag;
		
		View magTextBg;
		View magBg;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final View v;
		if (items == null || items.isEmpty() || items.size() <= position) {
			return null;
		}
			
		// Only a fresh row is inflated and given a holder; a recycled row brings its holder from
		// the tag.
		if (convertView == null) {
			v = mInflater.inflate(R.layout.mag_grid_item, parent, false);
			
			holder = new ViewHolder();
			holder.magCover = (ImageView)v.findViewById(R.id.mag_cover);
			holder.magStatus = (ImageView)v.findViewById(R.id.mag_status);
			holder.magText = (TextView)v.findViewById(R.id.mag_text);
			holder.magFlag = (ImageView)v.findViewById(R.id.mag_flag);
			holder.magCount = (TextView)v.findViewById(R.id.mag_count);
			holder.magTextBg = (View)v.findViewById(R.id.mag_text_bg);
			
			holder.magBg = (View)v.findViewById(R.id.mag_item);
			holder.progress = (CustomProgressBar)v.findViewById(R.id.progressbar);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder)v.getTag();
		}
		// Reset on every bind because recycled rows keep the last row's state; only
		// renderStatusIcon's task branch shows it again.
		holder.magStatus.setVisibility(View.GONE);		
		
		// A new listener is made on each bind so the click carries this row's current position.
		if (mOnShelfItemClickListener != null) {
			holder.magCover.setOnClickListener(new MagItemOnClickListener(this, position));
		} 
		
		Magazine temp = (Magazine) items.get(position);
		final String magId = temp.getId();
		
		int screenWidth = mConfigManager.getWidthPixels();
		// Text size scales with screen width: 1080 px at density 3.0 gives 1080 * 0.043 / 3 =
		// 15.48 sp.
		float magCountTextSize = (float)(screenWidth * 0.043 / mConfigManager.getDensity());
		String magCountTextString = "";
		
		String mProductName = temp.getProductName();
		String mProductMagName = "";
		// Split at the last bar: "Title|12" gives title "Title" and count "12"; with no bar, or
		// one only at index 0, both stay empty.
		int flagPosition = mProductName.lastIndexOf("|");
		
		if (flagPosition > 0) {
			mProductMagName = mProductName.substring(0, flagPosition);
			magCountTextString = mProductName.substring(flagPosition+1);
			String mProductNameTextString = mProductMagName + "\n" + magCountTextString;
		}
		
		holder.magText.setText(mProductMagName);
		holder.magCount.setText(magCountTextString);
		holder.magText.setTextSize(TypedValue.COMPLEX_UNIT_SP, magCountTextSize);
		holder.magCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, magCountTextSize);

		mImageLoader.displayImage(temp.getCoverPath(), holder.magCover, mOptions);
		
		int width = holder.magTextBg.getWidth();
		int height = holder.magTextBg.getHeight();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		// A new row is not laid out yet and measures 0; its progress bar keeps the layout's size.
		if (width > 0) {
			holder.progress.setLayoutParams(params);
		}
		
		MagazineXebTask task = null;
		// Only a MagazineXebTask with this id gets a progress bar; anything else hides it.
		Cache cache = findTask(temp);
		if (cache != null && cache instanceof MagazineXebTask) {
			task = (MagazineXebTask) cache;
			renderProgress(task, holder.progress);
		}else{
			holder.progress.setVisibility(View.GONE); 
		}
		
		Magazine shelfMag = null;
		// Shelf entries get shelf backgrounds and an unread flag; others get the plain border and
		// no flag.
		shelfMag = mMagShelfManager.queryMagazineById(temp.getId());
		if (shelfMag != null) {
			holder.magTextBg.setBackgroundResource(R.drawable.mag_text_bg);
			holder.magBg.setBackgroundResource(R.drawable.mag_item_bg);
			if (shelfMag.isRead()) {
				holder.magFlag.setVisibility(View.GONE);
			} else {
				holder.magFlag.setVisibility(View.VISIBLE);
			}
		} else {
			holder.magFlag.setVisibility(View.GONE); 
			holder.magTextBg.setBackgroundResource(R.drawable.mag_item_bg);
			holder.magBg.setBackgroundResource(R.drawable.mag_item_border);
		}
		
		if (mDownloadService != null) {
			Log.w("Unexpected IFeedback object null.");

			DownloadTaskQueue mQueue = mDownloadService.getDownloadQueue();
			if (mQueue == null) {
				Log.w("Unexpected download queue null.");
			}

			DownloadTask downloadTask = null;
			// Scans the whole queue, so when ids repeat the last match is the one rendered.
			for (DownloadTask t : (Iterable<DownloadTask>) mQueue) {
				if (t.getId().equals(magId)) {
					downloadTask = t;
				}
			}
			renderStatusIcon(downloadTask, holder);
			
			return v;
		}
	
		return v;
	}
	
	/**
	 * Linear search by id, returning the first match, or null when the list is missing or has
	 * none.
	 */
	private Cache findTask(Cache temp) {
		if (mMagTaskList != null) {
			for (Object item : mMagTaskList) {
				Cache cache = (Cache) item;
				if (temp.getId().equals(cache.getId())) {
					return cache;
				}
			}
		}
		return null;
	}
	
	protected void renderProgress(Cache cache, CustomProgressBar view) {
		if (cache == null || view == null) {
			return;
		}
		
		MagazineXebTask task = (MagazineXebTask) cache;
		
		// Style is picked in order: stopped without error is paused, error while not downloading
		// is failed, everything else is downloading.
		if (task.isStop() && !task.isError()) {
			view.setCustomProgressStyle(CustomProgressBar.PROGRESS_STYLE_PAUSED);
		} else if(!task.isDownloading() && task.isError()){
			view.setCustomProgressStyle(CustomProgressBar.PROGRESS_STYLE_FAILED);
		} else {
			view.setCustomProgressStyle(CustomProgressBar.PROGRESS_STYLE_DOWNLOADING);
		}
		
		long range = task.getRange();
		
		// Equal nonzero range and size, or a negative size, hides the bar; otherwise range 250 of
		// size 1000 gives 250 * 100 / 1000 = 25 percent, computed in long before the int cast, and
		// a zero size shows 1.
		if ((range != 0 && task.getFileSize() == range) || task.getFileSize() < 0) {
			view.setVisibility(View.GONE);
		}else{
			if(task.getFileSize() > 0){
				view.setProgress((int)((range * 100) / (task.getFileSize())));
			}else{
				view.setProgress(1);
			}
			view.setVisibility(View.VISIBLE);
		}
		
	}		

	protected void renderStatusIcon(Cache cache, ViewHolder holder) {
		if (cache == null || holder == null) {
            return;
		}
		
		// Plain magazines show a lock image or none, plus the unread flag; their status view stays
		// hidden from getView's reset.
		if (cache instanceof Magazine) {
			Magazine mag = (Magazine) cache;
			
			boolean lockFlag = mag.isLock();
			if (lockFlag) {
				holder.magStatus.setImageResource(R.drawable.lock);
			} else {
				holder.magStatus.setImageDrawable(null);
			}	
			
			boolean readFlag = mag.isRead();
			if (readFlag) {
				holder.magFlag.setVisibility(View.GONE);
			} else {
				holder.magFlag.setVisibility(View.VISIBLE);
			}
			
			
		} else if (cache instanceof MagazineXebTask) {
			MagazineXebTask task = (MagazineXebTask) cache;
			
			Log.d("=====================task==============");
			Log.d("task name = " + task.getProductName());
			Log.d("isDownloading = " + task.isDownloading());
			Log.d("isError = " + task.isError());
			Log.d("isLock = " + task.isLock());
			Log.d("isRead = " + task.isRead());
			Log.d("isStop = " + task.isStop());
			Log.d("isWaiting = " + task.isWaiting());
			Log.d("isCompleted = " + task.isCompleted());
			
			holder.magStatus.setVisibility(View.VISIBLE);
			
			// The first matching state wins, lock ahead of downloading, waiting, error and stop;
			// waiting and stopped share the pause image.
			if (task.isLock()) {
				holder.magStatus.setImageResource(R.drawable.lock);
			} else if (task.isDownloading()) {
				holder.magStatus.setImageResource(R.drawable.download);
			} else if(task.isWaiting()){
				holder.magStatus.setImageResource(R.drawable.pause);
			} else if (task.isError()) {
				holder.magStatus.setImageResource(R.drawable.error);
			} else if (task.isStop()) {
				holder.magStatus.setImageResource(R.drawable.pause);
			}

				
			holder.magFlag.setVisibility(View.GONE);
			
		} else { // Cache only
			holder.magFlag.setVisibility(View.GONE);
			holder.magStatus.setImageDrawable(null);
		}
		
	}	
	
	/**
	 * Skips a cache whose id is already listed, keeping one entry per id; the list must already
	 * exist.
	 */
	private void addTask(Cache cache) {
		Cache temp = findTask(cache);
		if (temp == null) {
			mMagTaskList.add(cache);
		}
	}
	
	/**
	 * Removes by the list's equals comparison, not by the id match addTask uses.
	 */
	private void removeTask(Cache cache) {
		mMagTaskList.remove(cache);
	}	
	

	/**
	 * Synchronized with updateMagazineList because both change mMagTaskList; a null list or
	 * missing external storage changes nothing.
	 */
	public synchronized void updateTaskList(List taskList) {
		if (taskList == null || !Common.isExternalStorageAvailable()) {
			Log.w("Unexcepted task list");
			return;
		}
		
		if (mMagTaskList == null) {
			mMagTaskList = new ArrayList();
		}
		
		DownloadTask temp = null;
		for (Iterator iter = taskList.iterator(); iter.hasNext();) {
			temp = (DownloadTask) iter.next();
			// Downloading or stopped tasks are kept once each, completed ones dropped; tasks in
			// any other state stay as they were.
			if (temp.isDownloading() || temp.isStop()) {
				addTask(temp);
			} else {
				if(temp.isCompleted()){
					removeTask(temp);
				}
				
			}
		}
		
		this.notifyDataSetChanged();

	}

	public synchronized  List updateMagazineList() {
		if (!Common.isExternalStorageAvailable()) {
			return null;
		}		
		List list = mMagShelfManager.loadMagazineList();
		// Drops every Magazine but keeps download tasks, so the shelf reload below replaces the
		// magazines instead of duplicating them.
		if (mMagTaskList != null && !mMagTaskList.isEmpty()) {
			Cache temp = null;
			for (Iterator iter = mMagTaskList.iterator(); iter.hasNext();) {
				temp = (Cache) iter.next();
				if (temp instanceof Magazine) {
					iter.remove();
					mMagTaskList.remove(temp);
				}
			}
		}
		
		if (mMagTaskList == null) {
			mMagTaskList = new ArrayList();
		}
		
		mMagTaskList.addAll(list);
		this.notifyDataSetChanged();		
		
		// Returns the adapter's own list, not a copy, so the caller sees later updates.
		return mMagTaskList;
	}
	
	
}
