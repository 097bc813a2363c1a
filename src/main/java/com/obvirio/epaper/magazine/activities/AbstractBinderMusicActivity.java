/*
 * Base for music screens that keep two bindings to DownloadService while in the foreground: a
 * local binder that yields the service object, and a remote interface that pushes status
 * callbacks. onResume starts and binds the service and onPause unbinds it, so the bindings exist
 * only between those calls. Remote callbacks are turned into Handler messages. The handler reads
 * the service's music manager and music file queue and passes them to the abstract
 * updatePlayMusicState, updateDownloadMusicStatus and downloadMusicSuc methods that subclasses
 * implement. onCreate and onDestroy add and remove the activity from a shared ActivityManager.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.service.DownloadMusicFileTaskQueue;
import com.obvirio.epaper.magazine.service.DownloadService;
import com.obvirio.epaper.magazine.service.IBinderMusicFileService;
import com.obvirio.epaper.magazine.service.IRemoteService;
import com.obvirio.epaper.magazine.service.IRemoteServiceCallback;

/**
 * 与DownloadService的本地接口和远程接口连接
 * 
 * 
 */
public abstract class AbstractBinderMusicActivity extends BaseActivityGroup {
	/**
	 * Guards unbinding so that each onPause unbinds at most once after a bind; the handler also
	 * requires it before refreshing anything.
	 */
	protected boolean mIsBound = true;
	protected DownloadService mDownloadService;// 下载,播放
	IRemoteService mRemoteService;
	protected App mApp;// 程序全局变量
	/**
	 * When true, onCreate adds this activity to the ActivityManager and onResume records it as
	 * App.mTopActivity; a subclass can set it false before super.onCreate runs to skip both.
	 */
	protected boolean mIsPushList = true;
	protected ActivityManager manager = ActivityManager.getActivityManager(this);

	private ServiceConnection mConnection = new ServiceConnection() {// 本地服务
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact
			// with the service. we need to cast the IBinder object to the
			// class
			// that has provided the communication channel.
			mDownloadService = ((DownloadService.DownloadBinder) service)
					.getService();
			// On connect the subclass receives the current player path and status, with -1 meaning
			// no progress value, plus the current download queue, so the screen matches the
			// service without waiting for a callback.
			if (mDownloadService != null) {
				Log.e("play connected+++++++++++++msg type "
						+ mDownloadService.getMusicManager()
								.getCurPlayStatus());
				updatePlayMusicState(mDownloadService.getMusicManager()
						.getPlayerfilePath(), mDownloadService
						.getMusicManager().getCurPlayStatus(), -1);
				updateDownloadMusicStatus(mDownloadService
						.getMusicFileQueue());
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// accidentall unexceptedly disconnected. Please do not expect
			// this method would be called under the common conditions.
			mDownloadService = null;

			Log.i("The connection with the DownloadService has been unexceptedly disconnected!");
		}
	};

	private ServiceConnection mRemoteConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			// Registering mCallback makes the service report status changes through
			// notifyStatusChanged; if a RemoteException occurs here, the callback stays
			// unregistered.
			mRemoteService = IRemoteService.Stub.asInterface(service);
			try {
				mRemoteService.registerCallback(mCallback);
			} catch (RemoteException e) {
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			try {
				if (mRemoteService != null) {
					mRemoteService.unregisterCallback(mCallback);
				}
			} catch (RemoteException e) { // There is nothing special we need to
				// do if the service has crashed.
				e.printStackTrace();
			}
			mRemoteService = null;
		}
	};

	IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {// 远程服务回调接口
		@Override
		public void notifyStatusChanged(int msgType, int progress)
				throws RemoteException {

			// The callback only packs msgType into what and progress into arg1 and hands them to
			// mHandler, so all UI updates happen in handleMessage.
			Message msg = mHandler.obtainMessage();
			msg.what = msgType;
			msg.arg1 = progress;
			mHandler.sendMessage(msg);
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.what >= 0) {
				// Every branch reads from mDownloadService, so messages that arrive before the
				// local binding connects, or after it disconnects, are dropped.
				if (mDownloadService != null) {
					if (msg.what == IBinderMusicFileService.MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK) {
						// *********Update Downloading and Waiting List******************
						Log.d("music_download", "MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK");
						if (mIsBound && mDownloadService != null) {
							updateDownloadMusicStatus(mDownloadService
									.getMusicFileQueue());
						}
					} else if (msg.what == IBinderMusicFileService.MESSAGE_MUSICFILE_UPDATE_LOCAL_PAPER) {
					} else if (msg.what == IBinderMusicFileService.MESSAGE_MUSICFILE_UPDATE_TASK_AND_PAPER) {
						// *********Update Downloading and Waiting List******************
						if (mIsBound && mDownloadService != null) {
							updateDownloadMusicStatus(mDownloadService
									.getMusicFileQueue());
							downloadMusicSuc();
						}
						// *********downloadMusicSuc******************
					} else if (msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_LOADING
							|| msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_PLAYING
							|| msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_PAUSE
							|| msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_STOP
							|| msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_ERROR
							|| msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_RESUME
							|| msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_COMPLETE) {
						// play state changed
						if (mIsBound && mDownloadService != null) {
							
							updatePlayMusicState(
									mDownloadService.getMusicManager()
											.getPlayerfilePath(),
									mDownloadService.getMusicManager()
											.getCurPlayStatus(), -1);
						}
					} else if (msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_COUNT) {
						// play progress, carried in arg1
					int progress = msg.arg1;
						// Progress values below zero are ignored, so a count message whose arg1 is
						// -1 changes nothing.
						if (progress >= 0 && mIsBound && mDownloadService != null) {
							
							updatePlayMusicState(mDownloadService
									.getMusicManager().getPlayerfilePath(),
									mDownloadService.getMusicManager()
											.getCurPlayStatus(), progress);
						}
					}
				}
			} else {
				Log.w("unexcepted message object when handle the message");
			}
		}
	};

	/**
	 * 绑定DownLoadService
	 */
	private void binderDownloadService() {
		// startService runs first, so the service stays started after these bindings are removed
		// in onPause. The two bindService calls use the same explicit class with different
		// actions, and each connection receives whatever the service returns for its action; the
		// local one is cast to DownloadService.DownloadBinder.
		Intent service = new Intent(getApplicationContext(),
				DownloadService.class);
		service.setAction("com.obvirio.epaper.magazine.action.start.Service");
		getApplicationContext().startService(service);
		// Establish a connection with the service. We use an explicit
		// class name because we want a specific service implementation that
		// we know will be running in our own process (and thus won't be
		// supporting component replacement by other applications).
		Intent serviceOne = new Intent("com.obvirio.epaper.musicfile.service.IBinderService");
		serviceOne.setClassName(this, DownloadService.class.getName());
		getApplicationContext().bindService(serviceOne, mConnection,
				Context.BIND_AUTO_CREATE);
		Intent serviceTwo = new Intent("com.obvirio.epaper.musicfile.service.IRemoteService");
		serviceTwo.setClassName(this, DownloadService.class.getName());
		getApplicationContext().bindService(serviceTwo, mRemoteConnection,
				Context.BIND_AUTO_CREATE);
		// The flag is set as soon as the bind requests are made, before either connection callback
		// fires.
		mIsBound = true;
	}

	protected void unBinderDownloadService() {
		if (mIsBound) {
			// Detach our existing connection.
			if (mRemoteService != null) {
				try {
					mRemoteService.unregisterCallback(mCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			getApplicationContext().unbindService(mConnection);
			getApplicationContext().unbindService(mRemoteConnection);
			mIsBound = false;
		}
	}
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (App) getApplication();
		if(mIsPushList){
			manager.putActivity(this);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removal happens unconditionally, even when mIsPushList kept the activity out of the
		// manager.
		manager.removeActivity(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		unBinderDownloadService();
	}
	@Override
	protected void onResume() {
		super.onResume();
		binderDownloadService();
		if(mIsPushList){
			App.mTopActivity = this;
		}
		// Binding completes asynchronously, so on a first resume this field is still null and the
		// refresh comes from onServiceConnected instead; on later resumes the reference kept from
		// before onPause is used at once.
		if(mDownloadService!=null){
			updatePlayMusicState(mDownloadService.getMusicManager().getPlayerfilePath(),
			mDownloadService.getMusicManager().getCurPlayStatus(),-1);
			updateDownloadMusicStatus(mDownloadService.getMusicFileQueue());
		}
	}
	/**
	 * Refreshes from the service's current queue; it does nothing until the local binding has
	 * delivered a service.
	 */
	protected void updateDownloadMusicStatus() {
		if (mDownloadService != null) {
			updateDownloadMusicStatus(mDownloadService.getMusicFileQueue());
		}
	}

	public abstract void updateDownloadMusicStatus(
			DownloadMusicFileTaskQueue queue);

	public abstract void downloadMusicSuc();

	/**
	 * Same as the queue refresh above: it uses the music manager's current path and status with -1
	 * for progress, and does nothing without a bound service.
	 */
	protected void updatePlayMusicState() {
		if (mDownloadService != null) {
			updatePlayMusicState(mDownloadService.getMusicManager()
					.getPlayerfilePath(), mDownloadService.getMusicManager()
					.getCurPlayStatus(), -1);
		}
	}
	public void exit(){
		manager.exit();
	}
	/**
	 * Implemented by subclasses; progress is -1 when only path or status changed, and the playback
	 * count otherwise.
	 */
	public abstract void updatePlayMusicState(String playerfilePath,
			int playStatus, int progress);

}
