/*
 * Runs app startup when constructed. init fills ConnUtils' device identifiers, prepares local
 * directories, starts the download service, cleans the magazine shelf and applies upgrade
 * handling; after that the global ImageLoader is configured. Separately, handleExceptionResult
 * turns a failed AsyncTaskResult into a toast, which handlMessageByToast picks from the
 * exception's message type.
 */
package com.obvirio.epaper.magazine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.MagazineShelfManager;
import com.obvirio.epaper.magazine.net.ConnUtils;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.ServerImageDownloader;
import com.obvirio.epaper.magazine.service.DownloadService;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.ToastUtil;

public class InitAppParams {
	public Context mContext;
	/**
	 * Assigned in init before startService runs, which reads the stored UID through it.
	 */
	private MagPrefs mMagPrefs;

	public InitAppParams(Context context) {
		mContext = context;
		init();
		initImageLoader(mContext);
	}
	
	/**
	 * 检查版本号，版本升级时执行升级初始化
	 */
	private void checkVersion(){
		// Migrates only when the installed version code exceeds the saved one, then stores the new
		// code so the migration runs once per upgrade; equal or lower codes change nothing.
		MagPrefs mMagPrefs = new MagPrefs(mContext);
		int saveVerCode = mMagPrefs.getVersionCode();
		int curVerCode = Common.getVersionCode(mContext);
		if(curVerCode > saveVerCode){
			mMagPrefs.initForUpgrade();
			mMagPrefs.setVersionCode(curVerCode);
		}
	}

	private void init() {
		ConnUtils.IMEI = Common.getIMEI(mContext);
		ConnUtils.IMSI = Common.getIMSI(mContext);
		mMagPrefs = new MagPrefs(mContext);
		LocalFileManager fm = new LocalFileManager(mContext);
		fm.initSoftDir();
		// Must follow the mMagPrefs assignment above, since startService dereferences it.
		startService();
		new MagazineShelfManager(mContext).cleanShelf();
		checkVersion();
	}

	/**
	 * 初始化ImageLoader
	 */
	public static void initImageLoader(Context context) {

		// Sets up the process-wide ImageLoader singleton: server downloader, one cached size per
		// image in memory, weak memory cache, MD5 disk file names and first-in first-out task
		// order.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.imageDownloader(new ServerImageDownloader(context))
				.denyCacheImageMultipleSizesInMemory().writeDebugLogs()
				.memoryCache(new WeakMemoryCache())
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();

		ImageLoader.getInstance().init(config);
	}

	public void handlMessageByToast(int msg) {
		// Codes -1, 1, 1012 and 1013 show nothing. Unlisted codes fall to the default
		// unknown-exception toast, including the 0 passed for exceptions that are not
		// ConnectionException.
		switch (msg) {
		case -1:
		case 1:
		case 1012:
		case 1013:
			break;
		case 2:
			ToastUtil.ToastLong(mContext, R.string.toast_network_unavailable);
			break;
		case 6:
			ToastUtil.ToastLong(mContext, R.string.toast_network_closed);
			break;
		case 7:
			ToastUtil.ToastLong(mContext, R.string.toast_wifi_only);
			break;
		case 1003:
			ToastUtil.ToastShort(mContext, R.string.app_unknow_exception);
			break;
		case 1005:
			ToastUtil.ToastShort(mContext, R.string.toast_request_error);
			break;
		case 1008:
			ToastUtil.ToastShort(mContext, R.string.toast_server_busy);
			break;
		case 1015:
			ToastUtil.ToastLong(mContext, R.string.toast_data_error);
			break;
		case 1016:
			ToastUtil.ToastShort(mContext, R.string.app_unknow_exception);
			break;
		case 1018:
			ToastUtil.ToastShort(mContext, R.string.app_unknow_exception);
			break;
		case 1021:
			ToastUtil.ToastShort(mContext, R.string.toast_operate_failed);
			break;
		default:
			ToastUtil.ToastShort(mContext, R.string.app_unknow_exception);
			break;
		}
	}

	/**
	 * 异常结果统一处理
	 */
	public void handleExceptionResult(AsyncTaskResult result) {
		// Null or successful results are ignored.
		if (result != null && !result.isSuccess()) {
			Log.d("------------handle exception-------------");

			Exception e = result.getException();
			if (e instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException) e;
				handlMessageByToast(ce.getMsgType());
			} else {
				handlMessageByToast(0);
			}
		}
	}
	
	public void startService(){
		// Starts the service only when a non-empty UID is stored.
		if(!TextUtils.isEmpty(mMagPrefs.getUID())){
			Intent intent = new Intent(mContext, DownloadService.class);
			intent.setAction("com.obvirio.epaper.magazine.action.start.Service");
			mContext.startService(intent);
		}
	}
}
