/*
 * Base for magazine shelf screens that show downloads in a GridView backed by a BaseShelfAdapter.
 * While resumed, it starts DownloadService and binds to it twice: once for the service object and
 * once for a remote interface that reports status changes through a callback. Those reports become
 * Handler messages that refresh the adapter's task list, its magazine list or both, or show a
 * toast for other message types. onCreate prepares the shelf manager, image options and
 * ConfigManager, and onDestroy releases them.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.InitAppParams;
import com.obvirio.epaper.magazine.adapter.BaseShelfAdapter;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.MagazineShelfManager;
import com.obvirio.epaper.magazine.service.DownloadService;
import com.obvirio.epaper.magazine.service.IBinderService;
import com.obvirio.epaper.magazine.service.IRemoteService;
import com.obvirio.epaper.magazine.service.IRemoteServiceCallback;

public abstract class AbstractMagazineActivity extends BaseActivity {
	protected GridView mMagGridView;
	protected MagazineShelfManager mMagazineShelfManager;
	protected DownloadService mDownloadService;// 下载,播放
	protected DisplayImageOptions mOptions;
	protected ConfigManager mConfigManager;
	// /////////////////////////////////////////////////////////////////////////
	IRemoteService mRemoteService;
	/**
	 * Starts false and is true only between binderDownloadService and unBinderDownloadService; the
	 * handler ignores every message while it is false.
	 */
	boolean mIsBound = false;

	public AbstractMagazineActivity() {
		super();
	}

	/**
	 * Passed along with every task list update sent to the adapter.
	 */
	protected boolean isSearchMode = false;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mDownloadService = ((DownloadService.DownloadBinder) service)
					.getService();

			// If the grid or its adapter is not set when the connection arrives, the initial task
			// list refresh is skipped and only later handler messages fill it.
			if ((mDownloadService == null) || (mMagGridView == null)) {
				return;
			}
			BaseShelfAdapter adapter = (BaseShelfAdapter) mMagGridView
					.getAdapter();
			if (adapter == null) {
				Log.w("Unexpected shelf adapter is null");
				return;
			}

			adapter.updateTaskList(mDownloadService.getDownloadQueue(),
					isSearchMode);
			Log.d("the queue size "
					+ mDownloadService.getDownloadQueue().size());
			Log.i("The connection with the DownloadService has been established");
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
			// nofitify by IRemoteService
			mRemoteService = IRemoteService.Stub.asInterface(service);
			try {
				mRemoteService.registerCallback(mCallback);
			} catch (RemoteException e) {
			}
			Log.i(">>>>> the remote connection with the DownloadService has been established");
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
			Log.i(">>>>> the remote connection with the DownloadService has been unexceptedly disconnected!");
		}
	};

	IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
		@Override
		public void notifyStatusChanged(int msgType, int progress)
				throws RemoteException {
			Message msg = mHandler.obtainMessage();
			msg.what = msgType;
			msg.arg1 = progress;
			mHandler.sendMessage(msg);
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!mIsBound) {
				return;
			}

			if (msg != null && msg.what >= 0) {
				// updateUI runs for every valid message, before the service and grid checks, so an
				// override is called even when nothing else gets refreshed.
				updateUI();
				if (mDownloadService == null) {
					return;
				}

				if (mMagGridView == null) {
					return;
				}

				BaseShelfAdapter adapter = (BaseShelfAdapter) mMagGridView
						.getAdapter();
				if (adapter != null) {
					// 1: task list, 2: magazine list, 3: both; anything else is shown as a toast
					if (msg.what == IBinderService.MESSAGE_UPDATE_DOWNLOAD_TASK) {
						adapter.updateTaskList(
								mDownloadService.getDownloadQueue(),
								isSearchMode);
					} else if (msg.what == IBinderService.MESSAGE_UPDATE_LOCAL_PAPER) {
						adapter.updateMagazineList();
					} else if (msg.what == IBinderService.MESSAGE_UPDATE_TASK_AND_PAPER) {
						adapter.updateTaskList(
								mDownloadService.getDownloadQueue(),
								isSearchMode);
						adapter.updateMagazineList();
					} else if (!isFinishing() && mIsBound) {
						new InitAppParams(getApplicationContext())
								.handlMessageByToast(msg.arg1);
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
		// startService keeps the service started beyond these bindings; the two bindings use the
		// same explicit class with different actions, one delivering the service object and one
		// the remote interface.
		Intent service = new Intent(getApplicationContext(),
				DownloadService.class);
		service.setAction("com.obvirio.epaper.magazine.action.start.Service");
		getApplicationContext().startService(service);
		// Establish a connection with the service. We use an explicit
		// class name because we want a specific service implementation that
		// we know will be running in our own process (and thus won't be
		// supporting component replacement by other applications).
		Intent serviceOne = new Intent(
				"com.obvirio.epaper.magazine.service.IBinderService");
		serviceOne.setClassName(this, DownloadService.class.getName());
		getApplicationContext().bindService(serviceOne, mConnection,
				Context.BIND_AUTO_CREATE);
		Intent serviceTwo = new Intent(
				"com.obvirio.epaper.magazine.service.IRemoteService");
		serviceTwo.setClassName(this, DownloadService.class.getName());
		getApplicationContext().bindService(serviceTwo, mRemoteConnection,
				Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	private void unBinderDownloadService() {
		if (mIsBound) {
			try {
				if (mRemoteService != null) {
					mRemoteService.unregisterCallback(mCallback);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// mRemoteService is cleared so nothing calls the remote interface after unbinding,
			// while mDownloadService keeps its last value.
			mRemoteService = null;
			// Detach our existing connection.
			getApplicationContext().unbindService(mConnection);
			getApplicationContext().unbindService(mRemoteConnection);
			mIsBound = false;
		}
	}

	/**
	 * Empty hook that subclasses override to redraw on every valid status message while bound.
	 */
	public void updateUI() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMagazineShelfManager = new MagazineShelfManager(
				getApplicationContext());
		// RGB_565 stores two bytes per pixel instead of four, halving bitmap memory, and resetting
		// the view before loading keeps a reused grid cell from showing a previous image.
		mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		mConfigManager = new ConfigManager(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause has already unbound the service by now; later handler messages return early
		// because mIsBound is false, so these references can be dropped and the shelf emptied.
		mMagGridView = null;
		mDownloadService = null;
		mRemoteService = null;
		if (mMagazineShelfManager != null) {
			mMagazineShelfManager.cleanShelf();
			mMagazineShelfManager = null;
		}
		mImageLoader = null;
		mOptions = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("----- onPause -----");
		unBinderDownloadService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("----- onResume -----");
		binderDownloadService();
	}
}
