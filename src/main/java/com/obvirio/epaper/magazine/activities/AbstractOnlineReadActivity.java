/*
 * Queues a magazine for background download unless it is already stored locally or already waiting
 * in the download service's queue. downloadSubscribedMag builds at most one MagazineXebTask
 * through buildDownloadTaskList, which checks the local magazine database and then the queue via
 * existTaskinQueue. It then reports the result to mDownloadService, shows a toast and hands the
 * list to the service. The save path is the file name from the magazine URL with a .xebt
 * extension, placed under the download directory.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.Bundle;

import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.db.DatabaseHelper;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.db.LocalMagazinePersistence;
import com.obvirio.epaper.magazine.download.task.DownloadTask;
import com.obvirio.epaper.magazine.download.task.ITaskStatus;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.service.DownloadTaskQueue;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AbstractOnlineReadActivity extends AbstractMusicInfoActivity{

	
	/**
	 * Used only to stamp the current time, with milliseconds, as the product date of a newly built
	 * task.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	LocalFileManager mLocalFileManager;
	
	
  public AbstractOnlineReadActivity() {
  
	  mLocalFileManager = new LocalFileManager(this);
  }
    /*
     * 创建任务存储路径，文件名=取url地址最后一个/到.的部分字符串
     */
    private String buildDownloadSaveFilePath(String url) {

		StringBuilder sb = new StringBuilder();
		
		sb.append(mLocalFileManager.getPath("key_download"));
		sb.append(File.separatorChar);
		// Takes the text between the last '/' and the last '.', so ".../issues/abc.xeb" gives
		// "abc" and the path ends in "abc.xebt". A URL whose last '.' comes before its last '/'
		// makes substring throw.
		sb.append(url.substring(url.lastIndexOf('/')+1, url.lastIndexOf('.')));
		sb.append(".xebt");
		
		return sb.toString();
	}
	
    
    /*
     * 构建下载任务列表
     */
    private List buildDownloadTaskList(Magazine subMag) {

		List downloadTaskList = new ArrayList();

		LocalMagazinePersistence lmp = new LocalMagazinePersistence(this);
		lmp.open();

		// 检查本地是否存在期刊文件
		Expression ec = new Expression();
		ec.eq(DatabaseHelper.MagazineTaskColumns.id.toString(), subMag.getId());
		// A non-empty result means a magazine with this id is already stored locally, so no task
		// is built.
		List magazines = lmp.query(ec);

		/* 如果本地已经存在期刊文件, 忽略 */
		if (magazines != null && !magazines.isEmpty()) {

			Log.w("Task id = " + subMag.getId()
					+ " has already a local magazine. Don't need download again.");

		} else if (existTaskinQueue(subMag.getId())) { /*
															 * 如果任务已经加入到队列中，则忽略
															 */
			Log.w("Task id = " + subMag.getId()
					+ " has already exist in download queue.");
		} else {

			// The new task starts waiting with no progress (range 0, speed 0, no failures,
			// unlocked), so the service downloads it from the first byte.
			MagazineXebTask dt = new MagazineXebTask();
			dt.setId(subMag.getId());
			dt.setUrl(subMag.getUrl());
			dt.setStatus(ITaskStatus.STATUS_WAITING);
			dt.setCreateTaskTime(System.currentTimeMillis());
			dt.setFailureTimes(0);
			dt.setSpeed(0);
			dt.setFilePath(buildDownloadSaveFilePath(subMag.getUrl()));
			dt.setMagazineName(subMag.getProductName());
			dt.setProductName(subMag.getProductName());
			dt.setProductId(subMag.getProductId());
			dt.setProductDate(sdf.format(new Date()));
			dt.setDescription("");
			dt.setRange(0L);
			dt.setFileSize(subMag.getFileSize());
			dt.setLock(false);
			dt.setPrice(0);
			dt.setPt(subMag.getPt());
			dt.setPoint(subMag.getPoint());
			dt.setRepeat(subMag.getRepeat());
			dt.setvType(subMag.getvType());
			dt.setPubTime(subMag.getPubTime());

			dt.setClassificationId(subMag.getClassificationId());
			dt.setClassificationName(subMag.getClassificationName());
			
			assert (subMag.getPt() == 1);
			
			downloadTaskList.add(dt);
		}

		lmp.close();
	
		// The returned list holds either zero tasks or one.
		return downloadTaskList;
		
	}
    
    /**
	 * 查看当前下载任务是否已经加入到任务队列中
	 */
	private boolean existTaskinQueue(String id){
		// Linear scan comparing task ids. A missing service or queue counts as not queued, so the
		// caller goes on to build a task.
		boolean exist = false;
		
		if(mDownloadService == null) {
			Log.w("Unexpected IFeedback object null.");
			return false;
		}

		DownloadTaskQueue queue = mDownloadService.getDownloadQueue();
		
		if (queue == null) {
			Log.w("Unexpected download queue null.");
			return false;
		};
		
		for (DownloadTask task:queue) {
			if (task.getId().equals(id)) {
				exist = true;
				break;
			}
		}
		
		return exist;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	protected void downloadSubscribedMag(Magazine magazine) {
		// 检查本地是否存在或是已经加入下载队列， 如果两者都否则构造下载任务
		List downloadTaskList = buildDownloadTaskList(magazine);

		if (mDownloadService != null) {

			// The count and the codes 1013 or 1012 go to the service as given: 1013 with the
			// number of new tasks, 1012 with zero.
			if (downloadTaskList.size() > 0) {
				mDownloadService.notifyQueryResult(downloadTaskList.size(),
						false, 1013);
				ToastUtil
						.ToastShort(
										this,
										R.string.download_background_wait);
				
			} else {

				mDownloadService.notifyQueryResult(0, false,
						1012);
				// When nothing new is queued, errored tasks already in the queue are restarted,
				// and the toast then tells whether this magazine is among them.
				mDownloadService.reStartErrorTaskInQueue();
				// 尝试重新开始该杂志
				if (existTaskinQueue(magazine.getId()))
					ToastUtil.ToastShort(this, R.string.existtaskinqueue);
				else
					ToastUtil.ToastShort(this, R.string.none_data);
			}
			
			// Called even with an empty list, and Utils.isManual is set on every call that reaches
			// the service.
			mDownloadService.addTaskList(downloadTaskList);
			Utils.isManual = true;
		} else {
			Log.w("callback object is null, can't add task list.");
			ToastUtil.ToastShort(this, R.string.none_data);
		}	
	}
	
}
