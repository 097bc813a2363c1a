/*
 * Runs as an Android service that holds two download queues, one of magazine tasks and one of
 * music-file tasks, each served by at most one active download handler at a time. Queues are
 * filled by callers through addTaskList/addMusicFileTask* or reloaded from their CachePersistence,
 * and handlers report back through the IDownloadListener methods, which dispatch by task type to
 * completion, error, progress and break-point logic. That logic removes finished tasks, moves them
 * to a shelf manager, retries failures up to RETRY_TIMES, and then starts the next queued task.
 * Every state change reaches remote clients as an (event, result) pair through notifyDataChanged,
 * while a QueryTimer, rescheduled by broadcast actions, drives periodic task queries. The same
 * service also fronts music playback through MusicServiceManager and forwards its play events to
 * the same callbacks and a notification.
 */
package com.obvirio.epaper.magazine.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obvirio.epaper.file.FileUtil;
import com.obvirio.epaper.magazine.db.CachePersistence;
import com.obvirio.epaper.magazine.db.DatabaseHelper.MagazineTaskColumns;
import com.obvirio.epaper.magazine.db.DatabaseHelper.MusicFileTaskColumns;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.db.MagazineTaskPersistence;
import com.obvirio.epaper.magazine.db.MusicFileTaskPersistence;
import com.obvirio.epaper.magazine.download.AbstractDownloadHandler;
import com.obvirio.epaper.magazine.download.DownloadMusicFileHandler;
import com.obvirio.epaper.magazine.download.DownloadXebPaperHandler;
import com.obvirio.epaper.magazine.download.IDownloadListener;
import com.obvirio.epaper.magazine.download.task.DownloadTask;
import com.obvirio.epaper.magazine.download.task.ITaskStatus;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.MagStatReportManager;
import com.obvirio.epaper.magazine.mag.MagazineShelfManager;
import com.obvirio.epaper.magazine.mag.MusicFileShelfManager;
import com.obvirio.epaper.magazine.mag.PaperShelfUtil;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.util.Iterator;
import java.util.List;

public class DownloadService extends Service implements IDownloadListener, IBinderMusicFileService,
		IBinderService, IFeedback, IMusicFileFeedback, IPlayMusicListener, IReceiverAction {
	
	/**
	 * Tag passed to the two-argument Log calls; most other log lines here use the single-argument
	 * form and carry no tag.
	 */
	private static final String TAG_DOWNLOAD = "ds";
	
	/**
	 * Application context, assigned in onCreate; handlers, persistence objects, managers and
	 * network checks all use it, so it is null before onCreate runs.
	 */
	private Context mContext;
	
	/**
	 * Query timer created in onCreate with this service as its listener; the broadcast receiver
	 * and refreshQueryTask reschedule it and log an error instead when it is still null.
	 */
	QueryTimer timer;
	
	/**
	 * Playback manager created in onCreate and recreated on demand by getMusicManager, play/pause
	 * and stopMusic if it is ever null.
	 */
	MusicServiceManager mMusicServiceManager;
	
	/**
	 * In-process binder handed out by onBind for both IBinderService actions; it gives the client
	 * this service instance directly.
	 */
	private Binder mBindler;

	protected static final int MODE_AUTO = 1;
	
	protected static final int MODE_MANUAL = 2;
	
	/**
	 * Limit on a task's failure count: a failed task is retried while getFailureTimes() is below
	 * 5, so at 4 it retries and at 5 the queue moves to the next task.
	 */
	protected final int RETRY_TIMES = 5;
	
	/**
	 * True from the moment startTask creates a magazine handler until releaseDownloadHandler or
	 * stopTask of the active task clears it; it keeps the magazine queue to one running handler.
	 * The music queue has no such flag and relies on mMusicFileDownloadHandler being null instead.
	 */
	private boolean mIsStarted = false;
	
	/**
	 * Gates the automatic move to the next magazine task; nothing in this class assigns it after
	 * this initializer, so those checks depend only on mIsStarted.
	 */
	private int mode = MODE_AUTO;
	
	/**
	 * Receives each completed magazine task through addMagazine; a false return sends the task
	 * down the failure path.
	 */
	private MagazineShelfManager mMagShelfManager;
	
	private MusicFileShelfManager mMusicFileShelfManager;
	
	/**
	 * Collects a report per finished task, with 0 passed on success and 1 on failure; several
	 * paths recreate it if it is null.
	 */
	private MagStatReportManager mMagStatReportManager;
	
	/**
	 * Active magazine handler, created in startTask and released (then nulled) when a download
	 * completes, fails, breaks or terminates.
	 */
	private AbstractDownloadHandler mDownloadHandler;
	
	/**
	 * Active music-file handler; startMusicFileTask only creates a new one when this is null, so
	 * it must be released before the next music task can begin.
	 */
	private AbstractDownloadHandler mMusicFileDownloadHandler;
	
	/**
	 * Magazine queue, created lazily by addTaskList or retrieveTaskQueue; retrieveTaskQueue
	 * replaces it with a fresh object whenever it is null or empty.
	 */
	private DownloadTaskQueue queue;
	
	private DownloadMusicFileTaskQueue musicfilequeue;
	
	/**
	 * Magazine task store used to rebuild the queue; retrieveTaskQueue also synchronizes on it
	 * around open, query and close.
	 */
	private CachePersistence persistence;
	
	private CachePersistence musicfilepersistence;
	
	/**
	 * Remote callbacks registered through the IRemoteService stub; notifyDataChanged broadcasts to
	 * them and onDestroy kills the list.
	 */
	final RemoteCallbackList mCallbacks 
			= new RemoteCallbackList();
	
	/**
	 * Handles the five actions registered in onCreate: order and login success reschedule the
	 * query timer, download.start runs a query at once and reschedules, music.stop pauses
	 * playback, and musictask.stop stops the downloading music task.
	 */
	private BroadcastReceiver mTimerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
			Log.d(TAG_DOWNLOAD, "Time receiver action = " + action);
			// An intent without an action matches none of the branches, so it is logged and
			// dropped here.
			if (TextUtils.isEmpty(action)) {
				Log.e(TAG_DOWNLOAD, "Receiver action is null.");
				return;
			}
			if (action.equals("com.obvirio.epaper.magazine.action.order.succeed")) {
				if (timer == null) {
					Log.e(TAG_DOWNLOAD, "action order succeed " + " query timer is null");
					return;
				}
				timer.schedule(QueryTimer.DEFAULT_INTERVAL, false, false);
			} else if (action.equals("com.obvirio.epaper.magazine.action.login.succeed")) {
				if (timer == null) {
					Log.e(TAG_DOWNLOAD, "action login succeed " + " query timer is null");
					return;
				}
				timer.schedule(QueryTimer.DEFAULT_INTERVAL, false, false);
			} else if (action.equals("com.obvirio.epaper.magazine.action.download.start")) {
				boolean notifyCallback = false;
				Bundle extras = intent.getExtras();
				if (extras != null) {
					// Bundle.getBoolean yields false when the key is absent, so a missing extra
					// means the query result is not reported to callbacks.
					notifyCallback = extras.getBoolean("notifyCallback");
				}
				if (timer == null) {
					Log.e("action download task start " + " query timer is null");
					return;
				}
				// The immediate query runs first and the periodic schedule is then restarted from
				// the default interval.
				timer.startQueryDownloadTask(notifyCallback);
				timer.schedule(QueryTimer.DEFAULT_INTERVAL, false, false);
			} else if (action.equals("com.obvirio.epaper.magazine.action.music.stop")) {
				stopMusic();
			} else if (action.equals("com.obvirio.epaper.magazine.action.musictask.stop")) {
				stopMusicFileTaskQueue();
			}
		}
	};
	
	/**
	 * Only registration is exposed; null callbacks are ignored. Both IRemoteService actions in
	 * onBind return this one stub, so magazine and music clients share the list and receive every
	 * event from both queues and playback.
	 */
	private final IRemoteService.Stub mBinderRemoteService = new IRemoteService.Stub(){

		@Override
		public void registerCallback(IRemoteServiceCallback cb)
				throws RemoteException {
			if(cb != null){
				mCallbacks.register(cb);
			}
		}

		@Override
		public void unregisterCallback(IRemoteServiceCallback cb)
				throws RemoteException {
			if(cb != null){
				mCallbacks.unregister(cb);
			}
		}
		
	};
	
	/**
	 * Lock around notifyDataChanged: RemoteCallbackList allows only one
	 * beginBroadcast/finishBroadcast pair at a time, so concurrent notifications from handler and
	 * timer threads must be serialized.
	 */
	Object obj = new Object();
	
	public class DownloadBinder extends Binder {

		public DownloadService getService(){
			return DownloadService.this;
		}
	}
	
	/**
	 * Copies only the named fields from src into dst by comparing each name with a
	 * MusicFileTaskColumns constant's toString(); for example {"range","status"} copies just range
	 * and status. Unknown names are skipped, and fields must be non-null because its length is
	 * read directly, so callers handle the null case themselves.
	 */
	private void copyDownloadMusicFileTaskFields(String[] fields, MusicFileTask src, MusicFileTask dst){
		if (src == null || dst == null) {
			Log.w("The src or dest musicfiletask is null while update the download xeb paper task field");
			return;
		}
		for(int i=0; i<fields.length; i++){
			String field = fields[i];
			
			if(field.equals(MusicFileTaskColumns.id.toString())){
				dst.setId(src.getId());
			}else if(field.equals(MusicFileTaskColumns.url.toString())){
				dst.setUrl(src.getUrl());
			}else if(field.equals(MusicFileTaskColumns.createTaskTime.toString())){
				dst.setCreateTaskTime(src.getCreateTaskTime());
			}else if(field.equals(MusicFileTaskColumns.startDownloadTime.toString())){
				dst.setStartDownloadTime(src.getStartDownloadTime());
			}else if(field.equals(MusicFileTaskColumns.finishDownloadTime.toString())){
				dst.setFinishDownloadTime(src.getFinishDownloadTime());
			}else if(field.equals(MusicFileTaskColumns.failureTimes.toString())){
				dst.setFailureTimes(src.getFailureTimes());
			}else if(field.equals(MusicFileTaskColumns.speed.toString())){
				dst.setSpeed(src.getSpeed());
			}else if(field.equals(MusicFileTaskColumns.status.toString())){
				dst.setStatus(src.getStatus());
			}else if(field.equals(MusicFileTaskColumns.filePath.toString())){
				dst.setFilePath(src.getFilePath());
			}else if(field.equals(MusicFileTaskColumns.range.toString())){
				dst.setRange(src.getRange());
			}else if(field.equals(MusicFileTaskColumns.fileSize.toString())){
				dst.setFileSize(src.getFileSize());
			}else if(field.equals(MusicFileTaskColumns.songid.toString())){
				dst.setSongid(src.getSongid());
			}else if(field.equals(MusicFileTaskColumns.song_name.toString())){
				dst.setSong_name(src.getSong_name());
			}else if(field.equals(MusicFileTaskColumns.singer.toString())){
				dst.setSinger(src.getSinger());
			}else if(field.equals(MusicFileTaskColumns.song_preview_url.toString())){
				dst.setSong_preview_url(src.getSong_preview_url());
			}else if(field.equals(MusicFileTaskColumns.song_page_url.toString())){
				dst.setSong_page_url(src.getSong_page_url());
			}else if(field.equals(MusicFileTaskColumns.copyright.toString())){
				dst.setCopyright(src.getCopyright());
			}else if(field.equals(MusicFileTaskColumns.contentid.toString())){
				dst.setContentid(src.getContentid());
			}else if(field.equals(MusicFileTaskColumns.type.toString())){
				dst.setType(src.getType());
			}else if(field.equals(MusicFileTaskColumns.limittime.toString())){
				dst.setLimit(src.getLimit());
			}
		}
	}
	
	/**
	 * Same field-by-field copy for magazine tasks using MagazineTaskColumns; fields must be
	 * non-null, unknown names are ignored, and the lock column is read with isLock.
	 */
	private void copyDownloadXebPaperTaskFields(String[] fields, MagazineXebTask src, MagazineXebTask dst){
		if (src == null || dst == null) {
			Log.w("The src or dest task is null while update the download xeb paper task field");
			return;
		}
		for(int i=0; i<fields.length; i++){
			String field = fields[i];
			
			if(field.equals(MagazineTaskColumns.id.toString())){
				dst.setId(src.getId());
			}else if(field.equals(MagazineTaskColumns.url.toString())){
				dst.setUrl(src.getUrl());
			}else if(field.equals(MagazineTaskColumns.magazineName.toString())){
				dst.setMagazineName(src.getMagazineName());
			}else if(field.equals(MagazineTaskColumns.productName.toString())){
				dst.setProductName(src.getProductName());
			}else if(field.equals(MagazineTaskColumns.productId.toString())){
				dst.setProductId(src.getProductId());
			}else if(field.equals(MagazineTaskColumns.filePath.toString())){
				dst.setFilePath(src.getFilePath());
			}else if(field.equals(MagazineTaskColumns.productDate.toString())){
				dst.setProductDate(src.getProductDate());
			}else if(field.equals(MagazineTaskColumns.description.toString())){
				dst.setDescription(src.getDescription());
			}else if(field.equals(MagazineTaskColumns.createTaskTime.toString())){
				dst.setCreateTaskTime(src.getCreateTaskTime());
			}else if(field.equals(MagazineTaskColumns.startDownloadTime.toString())){
				dst.setStartDownloadTime(src.getStartDownloadTime());
			}else if(field.equals(MagazineTaskColumns.finishDownloadTime.toString())){
				dst.setFinishDownloadTime(src.getFinishDownloadTime());
			}else if(field.equals(MagazineTaskColumns.failureTimes.toString())){
				dst.setFailureTimes(src.getFailureTimes());
			}else if(field.equals(MagazineTaskColumns.fileSize.toString())){
				dst.setFileSize(src.getFileSize());
			}else if(field.equals(MagazineTaskColumns.pubTime.toString())){
				dst.setPubTime(src.getPubTime());
			}else if(field.equals(MagazineTaskColumns.price.toString())){
				dst.setPrice(src.getPrice());
			}else if(field.equals(MagazineTaskColumns.lock.toString())){
				dst.setLock(src.isLock());
			}else if(field.equals(MagazineTaskColumns.range.toString())){
				dst.setRange(src.getRange());
			}else if(field.equals(MagazineTaskColumns.speed.toString())){
				dst.setSpeed(src.getSpeed());
			}else if(field.equals(MagazineTaskColumns.status.toString())){
				dst.setStatus(src.getStatus());
			}
		}
	}
	
	/**
	 * Looks for a queued music task with the same id by linear scan. A null task counts as
	 * present, so add paths skip it, while a null queue counts as absent; queued items with null
	 * ids never match.
	 */
	private boolean existMusicFileTask(DownloadTask task) {
		if (null == task) {
			return true;
		}
		if (musicfilequeue == null) {
			Log.w("The download music file queue is null");
			return false;
		}
		if (!musicfilequeue.isEmpty()) {
			Iterator iterator = musicfilequeue.iterator();
			while (iterator.hasNext()) {
				DownloadTask item = (DownloadTask) iterator.next();
				if (item != null && item.getId() != null) {
					if (item.getId().equals(task.getId())) {
						return true;
					}
				} 
			}
		}
		return false;
	}
	
	/**
	 * Magazine counterpart of existMusicFileTask with the same id matching: null task reports
	 * true, null queue reports false.
	 */
	private boolean existTask(DownloadTask task) {
		if (null == task) {
			return true;
		}
		if (queue == null) {
			Log.w("The download queue is null");
			return false;
		}
		if (!queue.isEmpty()) {
			Iterator iterator = queue.iterator();
			while (iterator.hasNext()) {
				DownloadTask item = (DownloadTask) iterator.next();
				if (item != null && item.getId() != null) {
					if (item.getId().equals(task.getId())) {
						return true;
					}
				} 
			}
		}
		return false;
	}

	/**
	 * Runs after a magazine handler reports success. The handler is released first so mIsStarted
	 * is false and startNextTask can create a new handler; the task is then either dropped as a
	 * duplicate, failed because the shelf rejected it, or removed from the queue as done.
	 */
	private void onDownloadCompletedForMagazineXebTask(DownloadTask task) {
		this.releaseDownloadHandler();
		if (null == mMagShelfManager) {
			Log.e("unexcepted paper shelf manager null");
			return ;
		}
		// A duplicate found by PaperShelfUtil is removed from the queue, its downloaded file is
		// deleted, and the queue advances without adding it to the shelf.
		if (PaperShelfUtil.isDuplicatedTask((MagazineXebTask) task, this)) {
			if (queue != null && !queue.isEmpty()) {
				queue.remove(task);
				FileUtil.deleteFile(((MagazineXebTask) task).getFilePath());
				this.notifyDataChanged(MESSAGE_UPDATE_TASK_AND_PAPER, -1);
			}
			if (mode == MODE_AUTO && !mIsStarted) {
				this.startNextTask();
			}
			Log.w("check the duplicated download the paper");
			return ;
		}
		if (mMagStatReportManager == null) {
			mMagStatReportManager = new MagStatReportManager(mContext);
		}
		// When the shelf rejects the task, its file is deleted and size and range reset to 0 with
		// failure status, so a later restart downloads from the beginning; the task itself stays
		// in the queue.
		if (!mMagShelfManager.addMagazine((MagazineXebTask) task)) {
			FileUtil.deleteFile(((MagazineXebTask) task).getFilePath());
			((MagazineXebTask) task).setFileSize(0L);
			((MagazineXebTask) task).setRange(0L);
			((MagazineXebTask) task).setStatus(ITaskStatus.STATUS_FAILURE);
			this.notifyDataChanged(MESSAGE_ADD_TASD_ERROR, -1);
			mMagStatReportManager.addReportTask((MagazineXebTask) task, 1);
			
			this.startNextTask();
		} else {
			MagazineXebTask xeb = (MagazineXebTask) task;
			// isEmpty stays true when there is no queue to remove from, and otherwise reflects
			// whether this removal emptied the queue; the notification update receives it.
			boolean isEmpty = true;
			if (queue != null && !queue.isEmpty()) {
				queue.remove(task);
				this.notifyDataChanged(MESSAGE_UPDATE_TASK_AND_PAPER, -1);
				isEmpty = queue.size() == 0;
			}
			NotificationManagerImpl.getInstance(this).updateXebDownload(xeb, isEmpty);
			
			if (mMagStatReportManager == null) {
				mMagStatReportManager = new MagStatReportManager(DownloadService.this);
			}
			mMagStatReportManager.addReportTask((MagazineXebTask) task, 0);
			if (mode == MODE_AUTO && !mIsStarted) {
				this.startNextTask();
			}
		}
	}
	
	/**
	 * Music counterpart of the magazine completion path: release the handler, drop duplicates
	 * already in the database, or hand the file to the music shelf. Every branch past the
	 * null-shelf check ends by starting the next music task.
	 */
	private void onDownloadCompletedForMusicTask(DownloadTask task) {
		this.releaseMusicFileDownloadHandler();
		if (null == mMusicFileShelfManager) {
			Log.e("unexcepted music shelf manager null");
			return ;
		}
		
		// A task already recorded in the database is removed, its new file deleted, and the next
		// task started without touching the shelf.
		if (new DownloadMusicFileTaskManager(this).isExistMusicFileInDb((MusicFileTask)task)) {
			if (musicfilequeue != null && !musicfilequeue.isEmpty()) {
				musicfilequeue.remove(task);
				FileUtil.deleteFile(((MusicFileTask) task).getFilePath());
				this.notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_TASK_AND_PAPER, -1);
			}
			this.startNextMusicFileTask();
			Log.w("check the duplicated download the paper");
			return ;
		}
		
		// Shelf rejection resets size and range to 0 and marks failure so a restart begins from
		// scratch, then reports failure with 1.
		if (!mMusicFileShelfManager.addMusicFile((MusicFileTask) task)) {
			FileUtil.deleteFile(((MusicFileTask) task).getFilePath());
			((MusicFileTask) task).setFileSize(0L);
			((MusicFileTask) task).setRange(0L);
			((MusicFileTask) task).setStatus(ITaskStatus.STATUS_FAILURE);
			this.notifyDataChanged(MESSAGE_MUSICFILE_ADD_TASD_ERROR, -1);
			
			if (mMagStatReportManager == null) {
				mMagStatReportManager = new MagStatReportManager(DownloadService.this);
			}
			mMagStatReportManager.addReportTask((MusicFileTask) task, 1);
			
			this.startNextMusicFileTask();
		} else {
			if (musicfilequeue != null && !musicfilequeue.isEmpty()) {
				musicfilequeue.remove(task);
				this.notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_TASK_AND_PAPER, -1);
			}
			
			if (mMagStatReportManager == null) {
				mMagStatReportManager = new MagStatReportManager(DownloadService.this);
			}
			mMagStatReportManager.addReportTask((MusicFileTask) task, 0);
			this.startNextMusicFileTask();
		}
	}
	
	/**
	 * Handles a failed magazine download. Error code 1008 deletes the task and its file and
	 * advances; any other code keeps the task, stores its progress fields, and retries the same
	 * task if it has failed fewer than RETRY_TIMES times and the network is up. Example: failure
	 * count 3 with network retries; count 5 starts the next task instead.
	 */
	private void onDownloadErrorForMagazineTask(DownloadTask task, int error) {
		NotificationManagerImpl.getInstance(this).clearCurNotification();
		if (mMagStatReportManager == null) {
			mMagStatReportManager = new MagStatReportManager(mContext);
		}
		mMagStatReportManager.addReportTask((MagazineXebTask) task, 1);
		if (error == 1008) {
			// delTask removes the task from the queue and deletes its file before the handler is
			// released.
			this.delTask(task);
			this.notifyDataChanged(MESSAGE_DOWNLOAD_ERROR, error);
			this.releaseDownloadHandler();
			if (mode == MODE_AUTO && !mIsStarted) {
				this.startNextTask();
			}
		} else {
			Log.i("The task download failure task id (" + task.getId() + ")");
			// Progress fields from the handler's task are copied into the queued entry so the
			// retry can resume from the stored range.
			this.updateTask(task, new String[] {
				MagazineTaskColumns.range.toString(), MagazineTaskColumns.status.toString(),
				MagazineTaskColumns.startDownloadTime.toString(), MagazineTaskColumns.fileSize.toString(), 
				MagazineTaskColumns.failureTimes.toString()});
			this.notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
			// Release must come before startTask, since startTask only builds a new handler when
			// mIsStarted is false; otherwise the retry would just mark the task waiting.
			this.releaseDownloadHandler();
			this.notifyDataChanged(MESSAGE_DOWNLOAD_ERROR, error);
			if (task.getFailureTimes() < RETRY_TIMES) {
				if (Common.checkNetWorkState(mContext)) {
					this.startTask(task);
				} else {
					// Without network nothing is started, so the magazine queue stays idle until a
					// restart call or broadcast starts it again.
					Log.w("netword is not available, not try.");
				}
			} else {
				Log.i("The task retry times is super than the limit number");
				if (mode == MODE_AUTO && !mIsStarted) {
					this.startNextTask();
				}
			}
		}
	}
	
	/**
	 * Music counterpart of onDownloadErrorForMagazineTask with the same 1008 and retry rules, but
	 * it always advances without checking mode.
	 */
	private void onDownloadErrorForMusicFileTask(DownloadTask task, int error) {
		if (mMagStatReportManager == null) {
			mMagStatReportManager = new MagStatReportManager(mContext);
		}
		mMagStatReportManager.addReportTask((MusicFileTask) task, 1);
		if (error == 1008) {
			this.delMusicFileTask(task);
			this.notifyDataChanged(MESSAGE_MUSICFILE_DOWNLOAD_ERROR, error);
			this.releaseMusicFileDownloadHandler();
			this.startNextMusicFileTask();
		} else {
			Log.i("The musicfiletask download failure music file task id (" + task.getId() + ")");
			this.updateMusicFileTask(task, new String[] {
				MusicFileTaskColumns.range.toString(), MusicFileTaskColumns.status.toString(),
				MusicFileTaskColumns.startDownloadTime.toString(), MusicFileTaskColumns.fileSize.toString(),
				MusicFileTaskColumns.failureTimes.toString()});
			this.notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK, -1);
			// Clearing the handler field first lets startMusicFileTask create a fresh handler for
			// the retry.
			this.releaseMusicFileDownloadHandler();
			this.notifyDataChanged(MESSAGE_MUSICFILE_DOWNLOAD_ERROR, error);
			if (task.getFailureTimes() < RETRY_TIMES) {
				if (Common.checkNetWorkState(mContext)) {
					this.startMusicFileTask(task);
				} else {
					Log.w("netword is not available, not try.");
				}
			} else {
				Log.i("The musicfiletask retry times is super than the limit number");
				this.startNextMusicFileTask();
			}
		}
	}
	
	/**
	 * Clears mIsStarted even when no handler exists, so the next startTask always creates a new
	 * handler.
	 */
	private void releaseDownloadHandler() {
		mIsStarted = false;
		if (mDownloadHandler != null) {
			mDownloadHandler.release();
			mDownloadHandler = null;
		}
	}
	
	private void releaseMusicFileDownloadHandler() {
		if (mMusicFileDownloadHandler != null) {
			mMusicFileDownloadHandler.release();
			mMusicFileDownloadHandler = null;
		}
	}
	
	/**
	 * Requires a non-null musicfilequeue; when nextTask returns null, startMusicFileTask logs and
	 * does nothing.
	 */
	private void startNextMusicFileTask() {
		Log.i("start next musicfiletask");
		DownloadTask next = musicfilequeue.nextTask();
		this.startMusicFileTask(next);
	}
	
	/**
	 * Requires a non-null queue; a null next task makes startTask log and return.
	 */
	private void startNextTask() {
		Log.i("start next task");
		DownloadTask next = queue.nextTask();
		this.startTask(next);
	}
	
	/**
	 * Updates the queued music task whose id matches task: with null fields the whole instance
	 * replaces it, otherwise only the named fields are copied into the queued item. Nothing
	 * happens for a null task, an empty queue or an id not in the queue.
	 */
	private void updateMusicFileTask(DownloadTask task, String[] fields) {
		if (null == task) {
			Log.w("the musicfile task that will be update is null");
			return ;
		}
		if (musicfilequeue == null || musicfilequeue.isEmpty()) {
			Log.w("the download musicfile queue is empty while update the task");
			return ;
		}
		DownloadTask item = null;
		
		if (!this.existMusicFileTask(task)) {
			Log.w("the muisc task that will be update is not exist in download queue");
			return;
		}
		
		for (int index = 0; index < musicfilequeue.size(); index++) {
			item = (DownloadTask) musicfilequeue.get(index);
			if (item != null && item.getId() != null) {
				if (item.getId().equals(task.getId())) {
					if (null == fields) {
						//update the total task instance 
						musicfilequeue.set(index, task);
					} else {
						// Both sides must be MusicFileTask before the cast in the field copy.
						if (!(item instanceof MusicFileTask)) {
							Log.w("Unexcepted Download MusicFileTask type");
							return ;
						}
						if (!(task instanceof MusicFileTask)) {
							Log.w("Unexcepted Download MusicFileTask type");
							return ;
						}
						//update the task fields which you specified
						this.copyDownloadMusicFileTaskFields(fields, (MusicFileTask)task, (MusicFileTask)item);
					}
					musicfilequeue.set(index, task);
					break;
				} 
			}
		}
	}
	
	/**
	 * Applies each listed task to every queued music item with the same id; the inner loop has no
	 * break, so all matches are updated. Queued items and their ids are not null-checked here, and
	 * a type mismatch stops processing of the rest of the list.
	 */
	private void updateMusicFileTasks(List taskList, String[] fields) {
		if (null == taskList) {
			Log.w("The musicfiletask list that will be update is null");
			return ;
		}
		if (musicfilequeue == null || musicfilequeue.isEmpty()) {
			Log.w("The download musicfilequeue is empty while update the task list");
			return ;
		}
		
		DownloadTask task = null, item = null;
		Iterator iterator = taskList.iterator();
		
		while (iterator.hasNext()) {
			task = (DownloadTask) iterator.next();
			for (int index = 0; index < musicfilequeue.size(); index++) {
				item = (DownloadTask) musicfilequeue.get(index);
				if (item.getId().equals(task.getId())) {
					if (!(task instanceof MusicFileTask)) {
						Log.w("Unexcepted Download MusicFileTask type");
						return ;
					}
					if (!(item instanceof MusicFileTask)) {
						Log.w("Unexcepted Download MusicFileTask type");
						return ;
					}
					if (null == fields) {
						//update the total task instance 
						musicfilequeue.set(index, task);
						Log.i("update the total musicfiletask to queue success");
					} else {
						//update the task fields which you specified
						this.copyDownloadMusicFileTaskFields(fields, (MusicFileTask)task, (MusicFileTask)item);
						Log.i("update the download musicfiletask specified fields to queue success , the task is (" + item.getId() + ")");
					}
				}
			}
		}
	}
	
	/**
	 * Magazine counterpart of updateMusicFileTask: matching is by id, null fields replaces the
	 * whole entry, otherwise the named MagazineTaskColumns fields are copied.
	 */
	private void updateTask(DownloadTask task, String[] fields) {
		if (null == task) {
			Log.w("the task that will be update is null");
			return ;
		}
		if (queue == null || queue.isEmpty()) {
			Log.w("the download queue is empty while update the task");
			return ;
		}
		DownloadTask item = null;
		
		if (!this.existTask(task)) {
			Log.w("the task that will be update is not exist in download queue");
			return;
		}
		
		for (int index = 0; index < queue.size(); index++) {
			item = (DownloadTask) queue.get(index);
			if (item != null && item.getId() != null) {
				if (item.getId().equals(task.getId())) {
					if (null == fields) {
						//update the total task instance 
						queue.set(index, task);
					} else {
						// Both sides must be MagazineXebTask before copyDownloadXebPaperTaskFields
						// casts them.
						if (!(item instanceof MagazineXebTask)) {
							Log.w("Unexcepted Download Task type");
							return ;
						}
						if (!(task instanceof MagazineXebTask)) {
							Log.w("Unexcepted Download Task type");
							return ;
						}
						//update the task fields which you specified
						this.copyDownloadXebPaperTaskFields(fields, (MagazineXebTask) task, (MagazineXebTask) item);
					}
					queue.set(index, task);
					break;
				} 
			}
		}
	}
	
	/**
	 * Sets the lock flag on the given task and copies just that column into the queued entry with
	 * the same id, then notifies clients. Membership is checked with queue.contains, so the task
	 * must also be equal to a queued element.
	 */
	private void updateTaskLockStatus(DownloadTask task, boolean status, boolean updateToPersistence) {
		if (null == task) {
			Log.w("The task that will change lock status is null");
			return ;
		}
		if (queue == null || !queue.contains(task)) {
			Log.w("The download task list don't contains the task while change the task lock status");
			return ;
		}
		if (!(task instanceof MagazineXebTask)) {
			Log.w("Unexcepted task type that will change the lock status");
			return ;
		}
		MagazineXebTask xeb = (MagazineXebTask) task;
		xeb.setLock(status);
		this.updateTask(xeb, new String[] {MagazineTaskColumns.lock.toString()});
		this.notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
	}
	
	/**
	 * Magazine counterpart of updateMusicFileTasks: every queued item with a matching id is
	 * updated, items must have non-null ids, and a type mismatch ends processing of the remaining
	 * list.
	 */
	private void updateTasks(List taskList, String[] fields) {
		if (null == taskList) {
			Log.w("The task list that will be update is null");
			return ;
		}
		if (queue == null || queue.isEmpty()) {
			Log.w("The download queue is empty while update the task list");
			return ;
		}
		
		DownloadTask task = null, item = null;
		Iterator iterator = taskList.iterator();
		
		while (iterator.hasNext()) {
			task = (DownloadTask) iterator.next();
			for (int index = 0; index < queue.size(); index++) {
				item = (DownloadTask) queue.get(index);
				if (item.getId().equals(task.getId())) {
					if (!(task instanceof MagazineXebTask)) {
						Log.w("Unexcepted Download Task type");
						return ;
					}
					if (!(item instanceof MagazineXebTask)) {
						Log.w("Unexcepted Download Task type");
						return ;
					}
					if (null == fields) {
						//update the total task instance 
						queue.set(index, task);
						Log.i("update the total task to queue success");
					} else {
						//update the task fields which you specified
						this.copyDownloadXebPaperTaskFields(fields, (MagazineXebTask) task, (MagazineXebTask) item);
						Log.i("update the download task specified fields to queue success , the task is (" + item.getId() + ")");
					}
				}
			}
		}
	}

	/**
	 * Creates the music queue on first use, ignores null tasks and ids already queued, then asks
	 * the queue for the next task to start.
	 */
	@Override
	public void addMusicFileTask(DownloadTask task) {
		if (musicfilequeue == null) {
			musicfilequeue = new DownloadMusicFileTaskQueue(musicfilepersistence);
		}
		if (!this.existMusicFileTask(task)) {
			musicfilequeue.add(task);
			this.startNextMusicFileTask();
		}
	}
	
	/**
	 * Adds every task whose id is not already queued, logging duplicates, then sends one update
	 * event with result 1013 and starts the next music task.
	 */
	@Override
	public void addMusicFileTaskList(List taskList) {
		if (taskList == null || taskList.isEmpty()) {
			Log.w("The task list whick will be added to download musicfile queue is empty.");
			return;
		}
		if (musicfilequeue == null) {
			musicfilequeue = new DownloadMusicFileTaskQueue(musicfilepersistence);
		}
		Iterator iterator = taskList.iterator();
		while (iterator.hasNext()) {
			DownloadTask task = (DownloadTask) iterator.next();
			if (this.existMusicFileTask(task)) {
				Log.w("The music task will be added in queue is duplicate, "
						+ "the music task id " + task.getId());
			} else {
				musicfilequeue.add(task);
				Log.i("add music task to download queue success, the task id " + task.getId());
			}
		}
		
		this.notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK, 1013);
		this.startNextMusicFileTask();
	}
	
	/**
	 * Creates the queue on first use, adds each task whose id is not queued yet, sends one update
	 * event with result 1013, and starts the next task only if no magazine handler is running.
	 */
	@Override
	public void addTaskList(List taskList) {
		if (taskList == null || taskList.isEmpty()) {
			Log.w(TAG_DOWNLOAD, "addTaskList() The task list whick will be added to download queue is empty.");
			return;
		}
		
		if (queue == null) {
			queue = new DownloadTaskQueue(persistence);
		}
		Iterator iterator = taskList.iterator();
		while (iterator.hasNext()) {
			DownloadTask task = (DownloadTask) iterator.next();
			if (this.existTask(task)) {
				Log.w(TAG_DOWNLOAD, "addTaskList() The task will be added in queue is duplicate,"
						+ " the task id " + task.getId());
			} else {
				queue.add(task);
				Log.i(TAG_DOWNLOAD, "addTaskList() add task to download queue success, the task id " + task.getId());
			}
		}
		
		notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, 1013);
		
		Log.i(TAG_DOWNLOAD, "addTaskList() The download queue is start is " + mIsStarted);
		if (mode == MODE_AUTO && !mIsStarted) {
			this.startNextTask();
		}
	}

	/**
	 * Removes the task from the music queue; the file is deleted and clients notified only when
	 * removal succeeded.
	 */
	@Override
	public void delMusicFileTask(DownloadTask task) {
		if (task == null) {
			Log.w("The music file task that will be deleted is null");
			return ;
		}
		if (musicfilequeue == null || musicfilequeue.isEmpty()) {
			Log.w("The musicfilequeue is empty while delete task from it");
			return ;
		}
		Log.i("Delete the musicfiletask from the queue, task id (" + task.getId() + ")");
		if (musicfilequeue.remove(task)) {
			FileUtil.deleteFile(((MusicFileTask) task).getFilePath());
			this.notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK, -1);
		}
	}

	@Override
	public void delMusicFileTaskList(List taskList) {
	}

	/**
	 * Removes the task from the magazine queue and, only on success, deletes its file and notifies
	 * clients; the cast requires a MagazineXebTask.
	 */
	@Override
	public void delTask(DownloadTask task) {
		if (task == null) {
			Log.w("The task that will be deleted is null");
			return ;
		}
		if (queue == null || queue.isEmpty()) {
			Log.w("The queue is empty while delete task from it");
			return ;
		}
		Log.i("Delete the task from the queue, task id (" + task.getId() + ")");
		if (queue.remove(task)) {
			FileUtil.deleteFile(((MagazineXebTask) task).getFilePath());
			this.notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
		}
	}

	@Override
	public void delTaskList(List taskList) {
	}

	/**
	 * Reloads from persistence only if the queue is null or empty, then returns the live queue
	 * object rather than a copy.
	 */
	@Override
	public DownloadTaskQueue getDownloadQueue() {
		this.retrieveTaskQueue();
		return queue;
	}

	/**
	 * Reloads the music queue only when it is null or empty and returns the live queue.
	 */
	@Override
	public DownloadMusicFileTaskQueue getMusicFileQueue() {
		this.retrieveMusicFileTaskQueue();
		return musicfilequeue;
	}
	
	/**
	 * Creates the playback manager on first demand, with this service receiving its play events.
	 */
	@Override
	public MusicServiceManager getMusicManager() {
		if (mMusicServiceManager == null) {
			mMusicServiceManager = new MusicServiceManager(this, this);
		}
		return mMusicServiceManager;
	}

	@Override
	public void lockTask(DownloadTask task) {
		this.updateTaskLockStatus(task, true, true);
	}

	/**
	 * Copies the lock value each listed task already carries into its queued match; this method
	 * does not set lock itself, so callers set it on the listed tasks beforehand.
	 */
	@Override
	public void lockTaskList(List taskList) {
		if (taskList == null || taskList.isEmpty()) {
			Log.w("The task list that will change lock status is empty");
			return ;
		}
		if (queue == null || queue.isEmpty()) {
			Log.w("The download queue that will lock item in it is empty");
			return ;
		}
		this.updateTasks(taskList, new String[] {MagazineTaskColumns.lock.toString()});
		this.notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
	}
	
	/**
	 * Sends (event, result) to every registered callback in turn; a RemoteException from one
	 * callback is printed and the loop goes on to the rest.
	 */
	public void notifyDataChanged(int event, int result) {
		if (mCallbacks == null) {
			Log.e("unexcepted no callback found");
			return ;
			
		}

		synchronized(obj){
			// beginBroadcast returns how many callbacks are registered; finishBroadcast below must
			// follow before another broadcast can begin.
			final int N = mCallbacks.beginBroadcast();
			for(int i=0; i<N; i++){
				try{
					((IRemoteServiceCallback) mCallbacks.getBroadcastItem(i)).notifyStatusChanged(event, result);
				}catch(RemoteException e){
					e.printStackTrace();
				}
			}
			
			mCallbacks.finishBroadcast();
		}
	}
	
	/**
	 * Reports a music query outcome only when notify is true; a positive size takes precedence
	 * over an error code. Example: size 0 with error 3 sends the query-error event with 3, while
	 * size 0 and error 0 sends the no-task event with -1.
	 */
	@Override
	public void notifyMusicFileQueryResult(int size, boolean notify,
			int errorCode) {
		Log.d("musicfilequery notify = " + notify + ", count = " + size + ", error = " + errorCode);
		if (notify) {
			if (size > 0) {
				this.notifyDataChanged(MESSAGE_MUSICFILE_QUERY_ADD_TASK_SUCCESS, size);
			} else if (errorCode > 0) {
				this.notifyDataChanged(MESSAGE_MUSICFILE_QUERY_ERROR, errorCode);
			} else {
				this.notifyDataChanged(MESSAGE_MUSICFILE_QUERY_NO_TASK, -1);
			}
		}
	}

	/**
	 * Magazine counterpart: when notify is true, size 2 sends the add-success event with 2, size 0
	 * with a positive error sends the error event, and otherwise the no-task event.
	 */
	@Override
	public void notifyQueryResult(int size, boolean notify, int errorCode) {
		Log.d("query notify = " + notify + ", count = " + size + ", error = " + errorCode);
		if (notify) {
			if (size > 0) {
				this.notifyDataChanged(MESSAGE_QUERY_ADD_TASK_SUCCESS, size);
			} else if (errorCode > 0) {
				this.notifyDataChanged(MESSAGE_QUERY_ERROR, errorCode);
			} else {
				this.notifyDataChanged(MESSAGE_QUERY_NO_TASK, -1);
			}
		}
	}

	/**
	 * Picks a binder by intent action: both IRemoteService actions get the callback stub and both
	 * IBinderService actions get DownloadBinder. Any other action returns null; comparing from the
	 * string literal means a null action takes the null path.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("----- DownloadService onBind -----");
		IBinder iBinder = null;
		
		if("com.obvirio.epaper.magazine.service.IRemoteService".equals(intent.getAction())){
			Log.i("----- DownloadService onBind - Binder RemoteService -----");
			iBinder = mBinderRemoteService;
		}else if("com.obvirio.epaper.magazine.service.IBinderService".equals(intent.getAction())){
			Log.i("----- DownloadService onBind - Binder Service -----");
			iBinder = mBindler;
		}else if ("com.obvirio.epaper.musicfile.service.IRemoteService".equals(intent.getAction())) {
			Log.i("----- DownloadService onBind - MusicFileBinder RemoteService -----");
			iBinder = mBinderRemoteService;
		}else if ("com.obvirio.epaper.musicfile.service.IBinderService".equals(intent.getAction())) {
			Log.i("----- DownloadService onBind - MusicFileBinder Service -----");
			iBinder = mBindler;
		}else{
			Log.w("no bind service found");
		}
		
		return iBinder;
	}

	/**
	 * Sets up the service: the context is stored first since every later object takes it, the
	 * query timer is started with a 1000 delay argument, persistence and managers are built, and
	 * the broadcast receiver is registered last.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG_DOWNLOAD, "----- DownloadService onCreate ----- did = " + new MagPrefs(this).getUID());
		mContext = getApplicationContext();
		mBindler = new DownloadBinder();
		
		timer = new QueryTimer(mContext, this);
		
		// Schedules the first query; the two flags are passed as false, as in the receiver's
		// calls.
		timer.schedule(1000L, false, false);
		persistence = new MagazineTaskPersistence(mContext);
		musicfilepersistence = new MusicFileTaskPersistence(mContext);
		
		mMagShelfManager = new MagazineShelfManager(mContext);
		mMagStatReportManager = new MagStatReportManager(mContext);
		
		mMusicFileShelfManager = new MusicFileShelfManager(mContext);
		mMusicServiceManager = new MusicServiceManager(mContext, this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvirio.epaper.magazine.action.order.succeed");
		filter.addAction("com.obvirio.epaper.magazine.action.login.succeed");
		filter.addAction("com.obvirio.epaper.magazine.action.download.start");
		filter.addAction("com.obvirio.epaper.magazine.action.music.stop");
		filter.addAction("com.obvirio.epaper.magazine.action.musictask.stop");
		registerReceiver(mTimerReceiver, filter);
	}

	/**
	 * Unregisters the receiver registered in onCreate, pauses playback, clears all notifications
	 * and kills the callback list so no further broadcasts reach clients.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mTimerReceiver);
		this.stopMusic();
		NotificationManagerImpl.getInstance(this).clearAllNotification();
		if (mCallbacks != null) {
			mCallbacks.kill();
		}
	}

	/**
	 * Handles a dropped connection: the queued entry takes the handler task's progress fields, the
	 * handler is released, and the same task is restarted only if the network is up and the task
	 * still reports downloading; otherwise it is stopped.
	 */
	@Override
	public void onDownloadBreakPoint(AbstractDownloadHandler handler) {
		DownloadTask task = handler.getTask();
		if (task == null) {
			Log.w("The download handler task is null");
			return ;
		}
		if (task instanceof com.obvirio.epaper.magazine.download.task.MagazineXebTask) {
			this.updateTask(task, new String[] {
				MagazineTaskColumns.range.toString(), MagazineTaskColumns.status.toString(),
				MagazineTaskColumns.startDownloadTime.toString(), MagazineTaskColumns.fileSize.toString(),
				MagazineTaskColumns.failureTimes.toString()});
			Log.i("task connection break");
			this.releaseDownloadHandler();
			if (Common.checkNetWorkState(mContext) &&
					ITaskStatus.STATUS_DOWNLOADING == task.getStatus()) {
				this.startTask(task);
			} else {
				Log.w("netword is not available, not try.");
				// After the release above mIsStarted is false, so stopTask skips the handler
				// branch and simply marks the task stopped and persists that status.
				this.stopTask(task);
			}
		} else if (task instanceof com.obvirio.epaper.magazine.download.task.MusicFileTask) {
			this.updateMusicFileTask(task, new String[] {
				MusicFileTaskColumns.range.toString(), MusicFileTaskColumns.status.toString(),
				MusicFileTaskColumns.startDownloadTime.toString(), MusicFileTaskColumns.fileSize.toString(),
				MusicFileTaskColumns.failureTimes.toString()});
			Log.i("musicfiletask connection break");
			this.releaseMusicFileDownloadHandler();
			if (Common.checkNetWorkState(mContext) &&
					ITaskStatus.STATUS_DOWNLOADING == task.getStatus()) {
				this.startMusicFileTask(task);
			} else {
				Log.w("netword is not available, not try.");
				this.stopMusicFileTask(task);
			}
		}
	}

	/**
	 * Dispatches a finished download by task type; tasks of any other type are logged and
	 * otherwise ignored.
	 */
	@Override
	public void onDownloadCompleted(AbstractDownloadHandler handler) {
		DownloadTask task = handler.getTask();
		if (task == null) {
			Log.w("The download handler task is null");
			return ;
		}
		Log.i("The task download completed task id (" + task.getId() + ")");
		if (task instanceof MagazineXebTask) {
			this.onDownloadCompletedForMagazineXebTask(task);
		} else if (task instanceof MusicFileTask) {
			this.onDownloadCompletedForMusicTask(task);
		}
	}

	/**
	 * Dispatches a failure by task type to the magazine or music error path along with the
	 * handler's error code.
	 */
	@Override
	public void onDownloadError(AbstractDownloadHandler handler, int error) {
		DownloadTask task = handler.getTask();
		if (task == null) {
			Log.w("The download handler task is null");
			return ;
		}
		if (task instanceof MagazineXebTask) {
			this.onDownloadErrorForMagazineTask(task, error);
		} else if (task instanceof MusicFileTask) {
			this.onDownloadErrorForMusicFileTask(task, error);
		}
	}

	/**
	 * Keeps the queued entry in step with the handler's task; the progress value is only logged,
	 * while range, status, times, size and failure count are copied over.
	 */
	@Override
	public void onDownloadProcess(AbstractDownloadHandler handler, int progress) {
		DownloadTask task = handler.getTask();
		if(task == null){
			Log.w("the download handler task is null");
			return ;
		}
		Log.i("update The task download process , the task id (" + task.getId() +"), the process is "+progress);
		if (task instanceof MagazineXebTask) {
			this.updateTask(task, new String[] {
				MagazineTaskColumns.range.toString(), MagazineTaskColumns.status.toString(),
				MagazineTaskColumns.startDownloadTime.toString(), MagazineTaskColumns.fileSize.toString(),
				MagazineTaskColumns.failureTimes.toString()});
			this.notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
			// The magazine notification is refreshed with false on every progress step.
			NotificationManagerImpl.getInstance(this).updateXebDownload((MagazineXebTask) task, false);
		} else if (task instanceof MusicFileTask) {
			this.updateMusicFileTask(task, new String[] {
				MusicFileTaskColumns.range.toString(), MusicFileTaskColumns.status.toString(),
				MusicFileTaskColumns.startDownloadTime.toString(), MusicFileTaskColumns.fileSize.toString(),
				MusicFileTaskColumns.failureTimes.toString()});
			this.notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK, -1);
		}
	}

	/**
	 * Announces a started download to clients; magazine tasks also update the notification.
	 */
	@Override
	public void onDownloadStarted(AbstractDownloadHandler handler) {
		DownloadTask task = handler.getTask();
		if(task == null){
			Log.w("The download handler task is null");
			return ;
		}
		Log.i("start The task download, the task id (" + task.getId() +")");
		if (task instanceof MagazineXebTask) {
			this.notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
			MagazineXebTask xeb = (MagazineXebTask) task;
			// True only when range is 0, the value the failure paths reset it to, so a fresh
			// download and a resumed one are shown differently.
			boolean isStart = xeb.getRange() == 0;
			NotificationManagerImpl.getInstance(this).updateXebDownload(xeb, isStart);
		} else if (task instanceof MusicFileTask) {
			this.notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK, -1);
		}
	}

	@Override
	public void onDownloadStatusChanged(AbstractDownloadHandler handler,
			int status) {
	}

	/**
	 * Handles a download stopped through its handler: store progress fields, release the handler
	 * and notify clients. For magazine tasks the current notification is cleared; no next task is
	 * started here.
	 */
	@Override
	public void onDownloadTerminated(AbstractDownloadHandler handler) {
		DownloadTask task = handler.getTask();
		if(task == null){
			Log.w("the download handler task is null");
			return ;
		}
		Log.i("the task download terminated, the task id (" + task.getId() +")");
		if (task instanceof MagazineXebTask) {
			this.updateTask(task, new String[] {
				MagazineTaskColumns.range.toString(), MagazineTaskColumns.status.toString(),
				MagazineTaskColumns.startDownloadTime.toString(), MagazineTaskColumns.fileSize.toString(),
				MagazineTaskColumns.failureTimes.toString()});
			this.releaseDownloadHandler();
			this.notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
			if (mode == MODE_AUTO) {
				
			}
			NotificationManagerImpl.getInstance(this).clearCurNotification();
		} else if (task instanceof MusicFileTask) {
			this.updateMusicFileTask(task, new String[] {
				MusicFileTaskColumns.range.toString(), MusicFileTaskColumns.status.toString(),
				MusicFileTaskColumns.startDownloadTime.toString(), MusicFileTaskColumns.fileSize.toString(),
				MusicFileTaskColumns.failureTimes.toString()});
			this.releaseMusicFileDownloadHandler();
			this.notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK, -1);
		}
	}

	/**
	 * Each play callback follows the same steps: store the status in the playback manager,
	 * broadcast the matching event, and refresh the music notification with isDownloading false.
	 */
	@Override
	public void onPlayMusicComplete(MusicFile music) {
		getMusicManager().setCurPlayStatus(MESSAGE_PLAYMUSIC_COMPLETE);
		notifyDataChanged(MESSAGE_PLAYMUSIC_COMPLETE, -1);
		boolean isDownloading = false;
		NotificationManagerMusicFileImpl.getInstance(this).updateNotification(getMusicManager().getCurMusic(), isDownloading);
	}

	/**
	 * The count is passed through as the event result.
	 */
	@Override
	public void onPlayMusicCountListener(MusicFile music, int count) {
		notifyDataChanged(MESSAGE_PLAYMUSIC_COUNT, count);
	}

	/**
	 * The error event is always sent, but the status is recorded only for a non-zero code.
	 */
	@Override
	public void onPlayMusicError(MusicFile music, int code) {
		if (code != 0) {
			getMusicManager().setCurPlayStatus(MESSAGE_PLAYMUSIC_ERROR);
		}
		notifyDataChanged(MESSAGE_PLAYMUSIC_ERROR, code);
		boolean isDownloading = false;
		NotificationManagerMusicFileImpl.getInstance(this).updateNotification(getMusicManager().getCurMusic(), isDownloading);
	}

	@Override
	public void onPlayMusicLoad(MusicFile music) {
		getMusicManager().setCurPlayStatus(MESSAGE_PLAYMUSIC_LOADING);
		notifyDataChanged(MESSAGE_PLAYMUSIC_LOADING, -1);
		boolean isDownloading = false;
		NotificationManagerMusicFileImpl.getInstance(this).updateNotification(getMusicManager().getCurMusic(), isDownloading);
	}

	@Override
	public void onPlayMusicPause(MusicFile music) {
		getMusicManager().setCurPlayStatus(MESSAGE_PLAYMUSIC_PAUSE);
		notifyDataChanged(MESSAGE_PLAYMUSIC_PAUSE, -1);
		boolean isDownloading = false;
		NotificationManagerMusicFileImpl.getInstance(this).updateNotification(getMusicManager().getCurMusic(), isDownloading);
	}

	@Override
	public void onPlayMusicResume(MusicFile music) {
		getMusicManager().setCurPlayStatus(MESSAGE_PLAYMUSIC_RESUME);
		notifyDataChanged(MESSAGE_PLAYMUSIC_RESUME, -1);
		boolean isDownloading = false;
		NotificationManagerMusicFileImpl.getInstance(this).updateNotification(getMusicManager().getCurMusic(), isDownloading);
	}

	@Override
	public void onPlayMusicStart(MusicFile music) {
		getMusicManager().setCurPlayStatus(MESSAGE_PLAYMUSIC_PLAYING);
		notifyDataChanged(MESSAGE_PLAYMUSIC_PLAYING, -1);
		boolean isDownloading = false;
		NotificationManagerMusicFileImpl.getInstance(this).updateNotification(getMusicManager().getCurMusic(), isDownloading);
	}

	@Override
	public void onPlayMusicStop() {
		getMusicManager().setCurPlayStatus(MESSAGE_PLAYMUSIC_STOP);
		notifyDataChanged(MESSAGE_PLAYMUSIC_STOP, -1);
		boolean isDownloading = false;
		NotificationManagerMusicFileImpl.getInstance(this).updateNotification(getMusicManager().getCurMusic(), isDownloading);
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i("----- DownloadService onRebind -----");
		super.onRebind(intent);
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed, in which case the
	 * intent may be null; it is only logged here.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("DownloadService received startId="+startId+", flags = "+flags+", intent = "+intent);
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("----- DownloadService onUnbind -----");
		return super.onUnbind(intent);
	}

	/**
	 * Creates the playback manager if needed before delegating the pause.
	 */
	@Override
	public void pauseMusic(MusicFile musicFile) {
		if (mMusicServiceManager == null) {
			mMusicServiceManager = new MusicServiceManager(this, this);
		}
		mMusicServiceManager.pauseMusic(musicFile);
	}

	@Override
	public void playMusic(MusicFile music) {
		if (mMusicServiceManager == null) {
			mMusicServiceManager = new MusicServiceManager(this, this);
		}
		mMusicServiceManager.playMusic(music);
	}
	
	/**
	 * The finish argument is passed through unchanged to the playback manager.
	 */
	@Override
	public void playMusic(MusicFile music, int finish) {
		if (mMusicServiceManager == null) {
			mMusicServiceManager = new MusicServiceManager(this, this);
		}
		mMusicServiceManager.playMusic(music, finish);
	}
	
	/**
	 * Does nothing without network; otherwise reloads an empty or missing music queue from
	 * persistence and restarts it, which guarantees startMusicFileTaskQueue sees a non-null queue.
	 */
	@Override
	public void reStartErrorMusicFileTaskInQueue() {
		if (!Common.checkNetWorkState(mContext)) {
			Log.w("network is not available");
			return ;
		}
		if (musicfilequeue == null || musicfilequeue.isEmpty()) {
			this.retrieveMusicFileTaskQueue();
		}
		this.startMusicFileTaskQueue();
	}

	/**
	 * Same as the music version for magazines: returns early without network and reloads the queue
	 * before calling startTaskQueue.
	 */
	@Override
	public void reStartErrorTaskInQueue() {
		if (!Common.checkNetWorkState(mContext)) {
			Log.w("network is not available");
			return ;
		}
		if (queue == null || queue.isEmpty()) {
			this.retrieveTaskQueue();
		}
		this.startTaskQueue();
	}
	
	@Override
	public void refreshQueryMusicFileTask(boolean notifyCallback) {
	}

	/**
	 * Runs a manual query through the two-argument schedule overload, passing notifyCallback on
	 * and true as the second flag.
	 */
	@Override
	public void refreshQueryTask(boolean notifyCallback) {
		if (timer == null) {
			Log.e("Unexcepted null timer when refresh query task");
			return ;
		}
		Log.i("Manual refresh query task");
		timer.schedule(notifyCallback, true);
	}

	/**
	 * Rebuilds the music queue from persistence only when it is null or empty, replacing it with a
	 * new object even if no rows come back. Any exception is printed and swallowed, which can
	 * leave a new empty queue in place.
	 */
	@Override
	public void retrieveMusicFileTaskQueue() {
		try {
			if (musicfilequeue != null && !musicfilequeue.isEmpty()) {
				Log.w("The download music queue isn't empty, It will return.");
				return ;
			}
			musicfilequeue = new DownloadMusicFileTaskQueue(musicfilepersistence);
			List result=null;
			// Open, query and close run under the persistence object's monitor so two reloads
			// cannot interleave on the same store.
			synchronized (musicfilepersistence) {
				musicfilepersistence.open();
				Expression expression = new Expression();
				result = musicfilepersistence.query(expression);
				musicfilepersistence.close();
			}
			if(result == null || result.isEmpty()){
			}else{
				musicfilequeue.retrieve(result);
				Log.i("Finish retrieve the download music file task queue, total tasks is "+musicfilequeue.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Magazine counterpart of retrieveMusicFileTaskQueue, reading all rows matched by a freshly
	 * built Expression; unlike the music version it does not catch exceptions.
	 */
	@Override
	public void retrieveTaskQueue() {
		if (queue != null && !queue.isEmpty()) {
			Log.w("The download queue isn't empty, It will return.");
			return ;
		}
		queue = new DownloadTaskQueue(persistence);
		List result=null;
		synchronized (persistence) {
			persistence.open();
			Expression expression = new Expression();
			result = persistence.query(expression);
			persistence.close();
		}
		if(result == null || result.isEmpty()){
		}else{
			queue.retrieve(result);
			Log.i("Finish retrieve the download task queue, total tasks is "+queue.size());
		}
	}

	/**
	 * Starts a music task that is in the queue. With no handler, a new one is created and started
	 * for this task; a handler already on this task leaves things alone, while one busy with
	 * another task marks this task waiting and persists that status.
	 */
	@Override
	public void startMusicFileTask(DownloadTask task) {
		if (task == null) {
			Log.w("the null music task when start the task");
			return ;
		}
		if (musicfilequeue == null || !musicfilequeue.contains(task)) {
			Log.w("The download music task list do not contains this task");
			return ;
		}
		if (mMusicFileDownloadHandler == null) {
			mMusicFileDownloadHandler = new DownloadMusicFileHandler(mContext, (MusicFileTask) task, this);
			mMusicFileDownloadHandler.start();
		}
		if (mMusicFileDownloadHandler == null) {
			Log.e("Unexcepted null download music file handle while start the task");
			return ;
		}
		DownloadTask tmps = mMusicFileDownloadHandler.getTask();
		// Right after a new handler is built for this task this check matches, so a freshly
		// started task is not marked waiting.
		if (tmps != null && tmps.equals(task)) {
			Log.w("the music task is downloading already!");
			return ;
		}
		task.setStatus(ITaskStatus.STATUS_WAITING);
		
		this.updateMusicFileTask(task, new String[] {MusicFileTaskColumns.status.toString()});
		this.notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK, -1);
	}

	/**
	 * Starts the queue's next music task; if there is none but the queue has tasks, the first one
	 * is restarted only when it is in error, its status forced to downloading. Requires a non-null
	 * music queue.
	 */
	@Override
	public void startMusicFileTaskQueue() {
		DownloadTask task = musicfilequeue.nextTask();
		if (task == null && musicfilequeue.size() > 0) {
			task = (DownloadTask) musicfilequeue.getFirst();
			if (task.isError()) {
				task.setStatus(ITaskStatus.STATUS_DOWNLOADING);
				Log.i("Redownload a music task at error staus, and set it's status to DOWNLOADING.");
			} else {
				return ;
			}
		}
		this.startMusicFileTask(task);
	}

	/**
	 * Starts a magazine task that is in the queue. With no running handler a new one is created
	 * for this task; otherwise a task that is not the active one is marked waiting and the status
	 * copied into the queue.
	 */
	@Override
	public void startTask(DownloadTask task) {
		if (task == null) {
			Log.w("the null task when start the task");
			return ;
		}
		if (queue == null || !queue.contains(task)) {
			Log.w("The download task list do not contains this task");
			return ;
		}
		if (!mIsStarted) {
			mIsStarted = true;
			mDownloadHandler = new DownloadXebPaperHandler(mContext, (MagazineXebTask) task, this);
			mDownloadHandler.start();
		} else {
			if (mDownloadHandler == null) {
				Log.e("Unexcepted null download handle while start the task");
				return ;
			}
			DownloadTask tmps = mDownloadHandler.getTask();
			if (tmps != null && tmps.equals(task)) {
				Log.w("the task is downloading already!");
				return ;
			}
			task.setStatus(ITaskStatus.STATUS_WAITING);
			
			this.updateTask(task, new String[] {MagazineTaskColumns.status.toString()});
			this.notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
		}
	}

	/**
	 * Acts only when no magazine handler is running; an error-state first task is revived by
	 * setting it to downloading when the queue offers no next task. Requires a non-null queue.
	 */
	@Override
	public void startTaskQueue() {
		if (!mIsStarted) {
			DownloadTask task = queue.nextTask();
			if (task == null && queue.size() > 0) {
				task = (DownloadTask) queue.getFirst();
				if (task.isError()) {
					task.setStatus(ITaskStatus.STATUS_DOWNLOADING);
					Log.i("Redownload a task at error staus, and set it's status to DOWNLOADING.");
				} else {
					return ;
				}
			}
			this.startTask(task);
		}
	}

	/**
	 * Stopping playback is done by calling pauseMusic with null on the playback manager.
	 */
	@Override
	public void stopMusic() {
		if (mMusicServiceManager == null) {
			mMusicServiceManager = new MusicServiceManager(this, this);
		}
		mMusicServiceManager.pauseMusic(null);
	}

	/**
	 * Stops a queued music task: the active one is stopped through its handler, any other one is
	 * marked stopped and the status copied into the queue. A null handler makes it log and return
	 * without changing status.
	 */
	@Override
	public void stopMusicFileTask(DownloadTask task) {
		if (task == null) {
			return ;
		}
		if (musicfilequeue == null || !musicfilequeue.contains(task)) {
			Log.w("the download music file task list don't contains this task");
			return ;
		}
		if (mMusicFileDownloadHandler == null) {
			Log.e("unexcepted null music file download handler while stop the task");
			return ;
		}
		DownloadTask tmp = mMusicFileDownloadHandler.getTask();
		if (tmp != null && tmp.equals(task)) {
			mMusicFileDownloadHandler.stop();
		} else {
			task.setStatus(ITaskStatus.STATUS_STOP);
			
			this.updateMusicFileTask(task, new String[] {MusicFileTaskColumns.status.toString()});
			this.notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK, -1);
		}
	}
	
	/**
	 * Reloads the music queue if empty, finds the first downloading item and stops it; when none
	 * is downloading, the null task makes stopMusicFileTask return at once.
	 */
	@Override
	public void stopMusicFileTaskQueue() {
		this.retrieveMusicFileTaskQueue();
		DownloadTask task = null;
		for (int i = 0; i < musicfilequeue.size(); i++) {
			DownloadTask item = (DownloadTask) musicfilequeue.get(i);
			if (item.isDownloading()) {
				task = item;
				break;
			}
		}
		this.stopMusicFileTask(task);
	}

	/**
	 * Stops a queued magazine task: if it is the running handler's task, mIsStarted is cleared and
	 * the handler told to stop, leaving the handler field set; otherwise the task is marked
	 * stopped and that status persisted to the queue.
	 */
	@Override
	public void stopTask(DownloadTask task) {
		if (task == null) {
			return ;
		}
		if (queue == null || !queue.contains(task)) {
			Log.w("the download task list don't contains this task");
			return ;
		}
		if (mIsStarted) {
			if (mDownloadHandler == null) {
				Log.e("unexcepted null download handler while stop the task");
				return ;
			}
			DownloadTask tmps = mDownloadHandler.getTask();
			if (tmps != null && tmps.equals(task)) {
				mIsStarted = false;
				mDownloadHandler.stop();
				return ;
			}
		}
		task.setStatus(ITaskStatus.STATUS_STOP);
		
		this.updateTask(task, new String[] {MagazineTaskColumns.status.toString()});
		this.notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
	}

	/**
	 * Reloads the magazine queue if empty, then stops the first downloading item found, if any.
	 */
	@Override
	public void stopTaskQueue() {
		this.retrieveTaskQueue();
		DownloadTask task = null;
		for (int i = 0; i < queue.size(); i++) {
			DownloadTask item = (DownloadTask) queue.get(i);
			if (item.isDownloading()) {
				task = item;
				break;
			}
		}
		this.stopTask(task);
	}

	/**
	 * Clears the lock flag through the same path lockTask uses to set it.
	 */
	@Override
	public void unlockTask(DownloadTask task) {
		this.updateTaskLockStatus(task, false, true);
	}
}
