/*
 * Hosts the app's main screen: a container that embeds one tab activity at a time through a shared
 * LocalActivityManager, plus a Handler that drives the startup and timer work. On create, a short
 * delayed message runs loadUID, which either fetches a UID in a RequestUID task or, if one is
 * stored, goes straight to initBar, initPushPanel and startCheckVersion. After a UID is fetched,
 * RequestUID runs the same three steps, then logs in with the token and starts the download
 * service. Music ordering is a chain of steps: DownloadMusic runs LoadMusicOrderTask, which calls
 * AskDownloadMusic, then doDownloadSong runs MyOrderTask, which queues a MusicFileTask. These
 * steps pass data through activity fields such as mXmlSong and mOrderXmlContent.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.e.a.g;
import com.obvirio.epaper.account.activities.AccountDetailInfoActivity;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.NotificationTmpConst;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.api.AwardPushApi;
import com.obvirio.epaper.magazine.core.StatisticsRequest;
import com.obvirio.epaper.magazine.core.VersionChecker;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.MagazineShelfManager;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.service.DownloadMusicFileTaskQueue;
import com.obvirio.epaper.magazine.service.DownloadService;
import com.obvirio.epaper.magazine.service.NotificationManagerMusicFileImpl;
import com.obvirio.epaper.magazine.service.QueryTimer;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.DESPlus;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlContent;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;
import com.obvirio.epaper.magazine.xmlparser.data.XmlSong;

import java.io.InputStream;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressWarnings("deprecation")
public class NewMainActivity extends AbstractPlayMusicActivity {
	/**
	 * Created lazily by the MSG_INIT_PUSH case and reused if that message arrives again.
	 */
	QueryTimer timer = null;
	private static final String TAG_PANEL = "panel";

	/**
	 * 各页面共用的LocalActivityManager
	 */
	private LocalActivityManager mActivityManager;
	private ViewGroup mContainer;
	private MagazineShelfManager mMagazineShelfManager;
	boolean mIsCheckMore = false;
	Context mContext = null;
	AwardPushApi mAwardPushApi = null;
	ImageView mIvAwardPoint = null;

	Activity mActivity;
	AccountManager mAccountManager;
	MagPrefs mMagPrefs;
	private ConfigManager mConfigManager;
	/**
	 * Runs on the main thread, so loadUID, the blinking award dot and the polling loops all touch
	 * views and fields from the UI thread. Messages are posted from onCreate and its worker
	 * thread, and also from AwardPushApi through getAwardDB(this). onDestroy removes all pending
	 * messages.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_UID:
				loadUID();
				break;
			case MSG_AWARD_PUSH:
				// Rescheduled before the network check, so polling goes on every 30 minutes even
				// while offline; only onDestroy stops it.
				sendEmptyMessageDelayed(MSG_AWARD_PUSH, 30 * 60 * 1000);
				if (Common.checkNetWorkState(mContext)) {
					mAwardPushApi.getAwardDB(this);
				}
				break;
			case MSG_AWARD_PROMPT:
				// Clearing first keeps a single pending blink message, even when case 10 or
				// onCreate posts another while one is queued.
				removeMessages(MSG_AWARD_PROMPT);
				sendEmptyMessageDelayed(MSG_AWARD_PROMPT, 500);
				// Once the award is read the loop stops. Until then the dot toggles between
				// VISIBLE and GONE every 500 ms, which makes it blink.
				if (mMagPrefs.getAwardIsRead()) {
					removeMessages(MSG_AWARD_PROMPT);
				} else {
					if (!mIsCheckMore) {
						if (mIvAwardPoint.getVisibility() == View.VISIBLE)
							mIvAwardPoint.setVisibility(View.GONE);
						else
							mIvAwardPoint.setVisibility(View.VISIBLE);
					}
				}
				break;
			case MSG_INIT_PUSH:
				if (timer == null)
					timer = new QueryTimer(NewMainActivity.this, null);
				timer.startQueryDownloadTask(false);
				timer.schedule(QueryTimer.DEFAULT_INTERVAL, false, false);
				break;
			case 10:
				// A fresh MagPrefs is read here, so the value comes from current preferences. If
				// the award is unread, this starts the blink loop.
				if (!new MagPrefs(mContext).getAwardIsRead()) {
					mHandler.sendEmptyMessage(MSG_AWARD_PROMPT);
				}
				break;
			}
		}
	};

	private static final int MSG_WHAT_UID = 1;
	private static final int MSG_AWARD_PUSH = 2;
	private static final int MSG_AWARD_PROMPT = 3;
	private static final int MSG_INIT_PUSH = 4;

	/** 设置按钮显示的页面的标识 */
	public int SettingType_View_id = R.id.tab_online_news;

	/** 底部栏tab */
	protected LinearLayout mMagazineTabLayout;
	protected LinearLayout mOnlineNewsTabLayout;
	protected LinearLayout mMineTabLayout;
	protected LinearLayout mMoreTabLayout;

	/**
	 * Counts onResume calls against onPause; see onResume for how it stays at 1 in normal use.
	 */
	private int flag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both flags are set before super.onCreate, so they are already in place while the
		// superclass runs.
		mIsPushList = true;
		mIsBound = true;
		super.onCreate(savedInstanceState);
		g.a();

		g.c(this);
		manager.removeActivity(this);
		mContext = this;
		mActivity = this;
		mAccountManager = new AccountManager(this);
		mMagPrefs = new MagPrefs(this);
		/*
		 * 如果是第一次启动，则发送注册消息
		 */
		if (mMagPrefs.getAppFirstLaunch()) {
			mMagPrefs.setAppFirstLaunch(false);
			mAccountManager.sendRegisterMsg();
		}
		// The worker thread does not call loadUID itself. It posts MSG_WHAT_UID so loadUID runs on
		// the main thread about 80 ms later. The HREF request is made on this thread because it is
		// a blocking network call.
		new Thread(new Runnable() {
			public void run() {
				Message stopBarMsg = new Message();
				stopBarMsg.what = MSG_WHAT_UID;
				mHandler.sendMessageDelayed(stopBarMsg, 80);
				Intent intent = getIntent();

				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String href = bundle.getString("HREF");
					if (!TextUtils.isEmpty(href)) {
						sendHerfDo(href);
					}
				}
			}

		}).start();

		/**
		 * 检测推送的消息，如果有未读消息，提示点随 handler 消息一直闪烁。
		 */
		mAwardPushApi = new AwardPushApi(this);
		// The first award poll comes 30 seconds after start; the handler then repeats it every 30
		// minutes.
		mHandler.sendEmptyMessageDelayed(MSG_AWARD_PUSH, 30 * 1000);
		// The download-query timer is started only when the device model string equals this exact
		// value.
		if ("9120".equals(Build.MODEL)) {
			mHandler.sendEmptyMessageDelayed(MSG_INIT_PUSH, 30 * 1000);
		}
		if (!new MagPrefs(this).getAwardIsRead()) {
			mHandler.sendEmptyMessageDelayed(MSG_AWARD_PROMPT, 1000);
		}
		App.getApp().setMainActivity(this);
	}

	/**
	 * The UID gates most of startup. With none stored and no usable network, the quit dialog ends
	 * the activity. With none stored but network available, RequestUID fetches one and finishes
	 * startup in its onPostExecute. With a UID already stored, startup finishes here at once,
	 * without the token login and service start that RequestUID adds.
	 */
	final void loadUID() {
		if (TextUtils.isEmpty(mMagPrefs.getUID())) {
			// A missing network and the Common.isCMMMDefaultAPNAvailable check both lead to the
			// same non-cancelable dialog, whose only button finishes the activity.
			if (!Common.checkNetWorkState(this)
					|| Common.isCMMMDefaultAPNAvailable(this)) {
				showDialog(DIALOG_NETWORK_INVALID_AND_UID_NULL);
				return;
			}
			StringBuilder url = new StringBuilder();
			url.append("http://api.example:881/accountif").append("/account/gid.do");
			// The constructor shows a progress dialog, so this task must be created on the main
			// thread, as it is here through the handler.
			RequestUID task = new RequestUID(this, this);
			if (Utils.isHoneycombOrHigher()) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						url.toString());
			} else {
				task.execute(url.toString());
			}
		} else {
			initBar(null);
			initPushPanel();
			startCheckVersion();
		}
	}

	/**
	 * Extras come from the given intent, or from the activity's own intent when it is null, as on
	 * first start. If key_notify_act_name is non-empty, it is blanked in the bundle and
	 * key_notify_enter is set to 1 when it was 0. A bundle copy is then used to start that class
	 * in this package. key_tab_mag set to true opens the Mine tab; otherwise the online news tab
	 * is shown.
	 */
	final void initBar(Intent intent) {
		Bundle bundle = intent == null ? getIntent().getExtras() : intent
				.getExtras();
		boolean isNeedTabMag = false;
		if (bundle != null) {
			isNeedTabMag = bundle.getBoolean("key_tab_mag", false);
			if (isNeedTabMag) {
				NotificationTmpConst.mineTabIndicator = NotificationTmpConst.MINETABIND_MAG;
			}
			int from = bundle.getInt("key_notify_enter", 0);
			String pkg = bundle.getString("key_notify_act_name");
			if (!TextUtils.isEmpty(pkg)) {
				bundle.putString("key_notify_act_name", "");
				if (from == 0) {
					bundle.putInt("key_notify_enter", 1);
				}
				Intent i = new Intent();
				i.putExtras(bundle);
				i.setClassName(this, pkg);
				startActivity(i);
			}
		}
		if (isNeedTabMag) {
			updateView(MineTabActivity.class);
		} else {
			updateView(OnlineNewsTabActivity.class);
		}
		// A StatisticsRequest is started each time initBar runs, so onNewIntent also triggers one.
		StatisticsRequest statisticsRequest = new StatisticsRequest(
				getApplicationContext());
		statisticsRequest.start();
	}

	final void initPushPanel() {
		Log.d(TAG_PANEL,
				"mMagPrefs.isNeedShowPushPanel() = "
						+ mMagPrefs.isNeedShowPushPanel());
		if (!mMagPrefs.isNeedShowPushPanel()) {
		}
	}

	/**
	 * Runs a version check only when preferences say an upgrade is needed; the check starts about
	 * ten seconds later through CheckVersion.
	 */
	final void startCheckVersion() {
		Log.d("check_verison",
				"mMagPrefs.isNeedUpgrade = " + mMagPrefs.isNeedUpgrade());
		if (mMagPrefs.isNeedUpgrade()) {
			if (Utils.isHoneycombOrHigher()) {
				new CheckVersion(this)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new CheckVersion(this).execute();
			}
		}
	}

	/**
	 * Used as a timer: doInBackground only sleeps 10 s on a pool thread. onPostExecute then runs
	 * the VersionChecker on the main thread, unless the activity is finishing by then.
	 */
	static class CheckVersion extends AsyncTask<String, Void, String> {
		final NewMainActivity activity;

		CheckVersion(NewMainActivity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (activity.isFinishing()) {
				return;
			}
			Log.d("vc", "main activity start version check");
			new VersionChecker(activity, false, false, false).check();
		}
	}

	/**
	 * Sends a GET to the given address and ignores the response stream; any failure is only
	 * printed. Callers run this on a background thread.
	 */
	final void sendHerfDo(String uri) {
		NetConnection connection = new NetConnection(mContext);
		try {
			connection.requestGetInputStream(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the UID on a pool thread. The UID is read once in the constructor; if one exists by
	 * then, doInBackground returns it without a request.
	 */
	static class RequestUID extends AsyncTask<String, Void, String> {
		final NewMainActivity activity;
		private ProgressDialog mProgressDialog;
		private String UID = "";
		private Context context;

		public RequestUID(NewMainActivity activity, Context context) {
			this.activity = activity;
			this.context = context;
			UID = activity.mMagPrefs.getUID();
			if (TextUtils.isEmpty(UID)) {
				mProgressDialog = new ProgressDialog(this.context);
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
				// The dialog can be cancelled by the user without stopping the task; onPostExecute
				// still runs and dismisses it only if it is still showing.
				mProgressDialog.setCancelable(true);
				mProgressDialog.setMessage(activity.getResources().getString(
						R.string.please_waite));
				mProgressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Log.e("uid++++++++++++++++++request uid++++++++++++++++");
			String uri = params[0];
			if (TextUtils.isEmpty(UID)) {
				Log.e("uid++++++++++++++++++++start get uid");
				String Result = null;
				NetConnection connection = new NetConnection(
						activity.getBaseContext());
				try {
					InputStream is = connection.requestGetInputStream(uri);
					IXmlParser parser = new ResponseTypeXmlParser();// 得到响应XML的解析器
					XmlResponse data = (XmlResponse) parser.parse(is);
					// If the request or parsing fails, Result stays null and onPostExecute shows
					// the get-UID-failed dialog, which finishes the activity.
					Result = data.getUid();
					Log.e("+++++++++++uid = "+ Result);
				} catch (ConnectionException e1) {
					e1.printStackTrace();
				} catch (ParserException e) {
					e.printStackTrace();
				}
				return Result;
			} else {
				return UID;
			}
		}

		protected void onPostExecute(String uid) {
			// Skips all startup work when the activity is already finishing, so a late result does
			// not touch a closing screen.
			if (activity.isFinishing()) {
				Log.w(getClass().getName() + " is finishing.");
				return;
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if (TextUtils.isEmpty(uid)) {
				activity.showDialog(activity.DIALOG_NETWORK_GET_UID_FAIL);
				return;
			} else {
				// The UID is stored before tokenLogin and startService, because startService does
				// nothing while the stored UID is empty.
				activity.mMagPrefs.setUID(uid);
			}
			activity.mAccountManager
					.tokenLogin(AccountManager.TOKEN_LOGIN_DELAY, false);
			activity.initBar(null);
			activity.initPushPanel();
			activity.startCheckVersion();
			activity.startService();
		}
	}

	/**
	 * Starts DownloadService with this action only when a UID is stored; with no UID the call does
	 * nothing.
	 */
	public void startService() {
		if (!TextUtils.isEmpty((mMagPrefs.getUID()))) {
			Intent in = new Intent(this, DownloadService.class);
			in.setAction("com.obvirio.epaper.magazine.action.start.Service");
			startService(in);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NETWORK_INVALID_AND_UID_NULL:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_prompt)
					.setMessage(R.string.network_is_not_avaiable)
					.setCancelable(false)
					.setPositiveButton(R.string.quit,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int arg1) {
									dialogInterface.dismiss();
									finish();
								}
							}).create();
			break;
		case DIALOG_NETWORK_GET_UID_FAIL:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_prompt)
					.setMessage(R.string.getuid_fail)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_button_ok,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int arg1) {
									dialogInterface.dismiss();
									finish();
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Being final with constant initializers, these are constant expressions, which the case
	 * labels in onCreateDialog need even though they are declared below it.
	 */
	private final int DIALOG_NETWORK_INVALID_AND_UID_NULL = 1;
	private final int DIALOG_NETWORK_GET_UID_FAIL = 10001;

	@Override
	protected void onPause() {
		super.onPause();
		g.a(this);
		// In normal use flag is 1 here, so the floating music bar is closed on every pause. It
		// stays open only after onResume has left flag at 2 on the exit path.
		if (flag < 2){
			App.getApp().getFloatingMusicBar().CloseWin();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		g.b(this);
		// Trace: the first resume moves flag from 0 to 1. A later resume makes it 2; if App.isExit
		// is false it drops back to 1 and the bar is shown. If App.isExit is true, exitApp runs
		// and flag stays at 2.
		flag++;
		if (flag>=2) {
			if (App.isExit) {
				exitApp();
				return;
			} else
				flag--;
		}

		App.getApp().getFloatingMusicBar().show();
	}

	@Override
	public void OnFigureClick(View v) {
	}

	@Override
	public void downloadMusicSuc() {
		// Shows the set-ring dialog only when a content id is known from the last order, that is,
		// after doDownloadSong has set mOrderXmlContent.
		if (mOrderXmlContent != null
				&& !TextUtils.isEmpty(mOrderXmlContent.getContentid())) {
			Log.e(">>>>>>>>>>>>>>>>>>>addMusicSucess");
			showSetRingDialog(mActivity, mOrderXmlContent.getContentid());
		}
	}

	@Override
	public void updatePlayMusicState(String uUrl, int nState, int nError) {

	}

	@Override
	public void updateDownloadMusicStatus(DownloadMusicFileTaskQueue pDMFTQueue) {

	}

	/**
	 * 停止音乐及下载任务并退出应用
	 */
	final void exitApp() {
		Intent intent = new Intent();
		intent.setAction("com.obvirio.epaper.magazine.action.music.stop");
		sendBroadcast(intent);
		if (App.getApp().getMiGuMusicService() != null)
			App.getApp().getMiGuMusicService().stopSelf();
		Intent mstopMusicDownloadTask = new Intent();
		mstopMusicDownloadTask
				.setAction("com.obvirio.epaper.magazine.action.musictask.stop");
		sendBroadcast(mstopMusicDownloadTask);
		NotificationManagerMusicFileImpl.getInstance(
				App.getApp().getMainActivity()).clearCurNotification();
		AccountManager.setOnline(false);
		((App) getApplication()).releaseFloatingMusicBar();
		App.getApp().SaveMusicListToSP();
		finish();
		System.exit(0);
	}

	/**
	 * 返回键处理，确认后退出
	 *
	 * @param event
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back-key press is consumed. If the floating bar is showing and the app is not
		// exiting, the bar's settings open. If the Mine tab is in mode 1, it returns to mode 0.
		// Otherwise a confirm dialog asks before exiting. Other keys and actions go to the
		// superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (App.getApp().getFloatingMusicBar().isShowing() && !App.isExit) {
					App.getApp().getFloatingMusicBar().onDisplayAllSetting();
				} else if (getCurrentActivity() instanceof MineTabActivity) {
					MineTabActivity mineTabActivity = (MineTabActivity) getCurrentActivity();
					if (mineTabActivity.getMode() == 1) {
						mineTabActivity.setMode(0);
						return true;
					} else {
						// The positive button is labelled cancel and does nothing; the negative
						// button is labelled ok and calls exitApp.
						new AlertDialog.Builder(this)
								.setTitle(R.string.hint)
								.setMessage(R.string.weather_exit)
								.setPositiveButton(
										R.string.cancle,
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int arg1) {
												return;
											}
										})
								.setNegativeButton(
										R.string.ok,
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int arg1) {
												exitApp();
											}
										}).show();
					}
				} else {
					new AlertDialog.Builder(this)
							.setTitle(R.string.hint)
							.setMessage(R.string.weather_exit)
							.setPositiveButton(
									R.string.cancle,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int arg1) {
											return;
										}
									})
							.setNegativeButton(
									R.string.ok,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int arg1) {
											exitApp();
										}
									}).show();
				}
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * 初始化页面
	 */
	@Override
	protected void initView() {
		// Sets the container, the award dot and the LocalActivityManager that updateView and the
		// blink handler rely on; both fail if they run before this.
		setContentView(R.layout.main_new);
		mContainer = (ViewGroup) findViewById(R.id.container);
		mIvAwardPoint = (ImageView) findViewById(R.id.award_iv_point);

		mActivityManager = getLocalActivityManager();

		mConfigManager = new ConfigManager(this);
		mMagazineShelfManager = new MagazineShelfManager(
				getApplicationContext());
	}

	/**
	 * The tab's simple class name is used as its id in the LocalActivityManager, so a tab shown
	 * again uses that id rather than a new one. Its decor view replaces whatever the container
	 * held. The activity's own current extras are forwarded to the tab.
	 */
	private void updateView(Class c) {
		Bundle bundle = getIntent().getExtras();

		Intent intent = new Intent(this, c);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (bundle != null) {
			intent.putExtras(bundle);
		}

		Window window = mActivityManager.startActivity(c.getSimpleName(),
				intent);
		View view = window.getDecorView();
		mContainer.removeAllViews();
		mContainer.addView(view);
	}

	/**
	 * For each known tab, an instance already registered with App is refreshed through UpdateData
	 * before it is shown. The settings tab is shown without a refresh. An unknown id changes no
	 * view but is still stored in SettingType_View_id.
	 */
	public void OnChangeViewPage(int id) {
		Activity currentActivity = null;
		switch (id) {
		case R.id.tab_magazine:
			currentActivity = App.getApp().getMapActivityList(
					MagazineOrderedActivity.class.getName());
			if (currentActivity != null) {
				((MagazineOrderedActivity) currentActivity).UpdateData();
			}
			updateView(MagazineOrderedActivity.class);
			break;
		case R.id.tab_online_news:
			currentActivity = App.getApp().getMapActivityList(
					OnlineNewsTabActivity.class.getName());
			if (currentActivity != null) {
				((OnlineNewsTabActivity) currentActivity).UpdateData();
			}
			updateView(OnlineNewsTabActivity.class);
			break;
		case R.id.tab_collect:
			currentActivity = App.getApp().getMapActivityList(
					CollectViewActivity.class.getName());
			if (currentActivity != null) {
				((CollectViewActivity) currentActivity).UpdateData();
			}
			updateView(CollectViewActivity.class);
			break;
		case R.id.tab_music_ranking:
			currentActivity = App.getApp().getMapActivityList(
					MusicRankingActivity.class.getName());
			if (currentActivity != null) {
				((MusicRankingActivity) currentActivity).UpdateData();
			}
			updateView(MusicRankingActivity.class);
			break;
		case R.id.tab_account:
			currentActivity = App.getApp().getMapActivityList(
					AccountDetailInfoActivity.class.getName());
			if (currentActivity != null) {
				((AccountDetailInfoActivity) currentActivity).UpdateData();
			}
			updateView(AccountDetailInfoActivity.class);
			break;
		case R.id.tab_setting:

			updateView(newSettingActivity.class);

			break;
		default:
		}
		SettingType_View_id = id;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first, because initBar(intent) and the worker thread below both read
		// extras, and the thread reads them through getIntent.
		setIntent(intent);
		initBar(intent);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent = getIntent();
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String href = bundle.getString("HREF");
					if (!TextUtils.isEmpty(href)) {
						sendHerfDo(href);
					}
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing all messages stops the award poll and blink loops and any pending UID or timer
		// message from running after destruction.
		mHandler.removeCallbacksAndMessages(null);
		if (mContainer != null) {
			mContainer.destroyDrawingCache();
		}
		if (mActivityManager != null) {
			mActivityManager.removeAllActivities();
		}
	}

	/**
	 * Works only when the account is online; otherwise a login toast is shown. mAsRingTone is
	 * reset to 0, and a free song (see isMusicFree) is ordered at once. A paid song gets a confirm
	 * dialog whose checkbox sets mAsRingTone to 1 or 0. Its button labelled ok orders the song,
	 * while the one labelled cancel does nothing.
	 */
	public void AskDownloadMusic(String defaultResult, XmlContent bean) {
		if (AccountManager.isOnline(mActivity)) {
			AccountManager.isOpentone(mActivity);
			mOrderUrl = bean.getOrder_url();
			mAsRingTone = 0;
			if (isMusicFree(bean.getPrice())) {
				doDownloadSong("2", bean);
			} else {
				String msg = "歌曲《" + defaultResult + "》" + "价格:"
						+ bean.getPrice() + "元，确认下载？";
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View mView = inflater.inflate(R.layout.dialog_manager, null);
				TextView textPrompt = (TextView) mView
						.findViewById(R.id.textPrompt);
				textPrompt.setText(msg);
				CheckBox checkBox = (CheckBox) mView
						.findViewById(R.id.chkSetRingTone);
				checkBox.setText(R.string.chkSetIncomingCall);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mAsRingTone = 1;
						} else {
							mAsRingTone = 0;
						}
					}
				});
				new AlertDialog.Builder(mActivity)
						.setTitle(R.string.hint).setView(mView)
						.setPositiveButton(R.string.cancle, null)
						.setNegativeButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface,int arg1) {
										doDownloadSong("2", bean);
									}
								}
				  ).show();
			}
		} else {
			Toast.makeText(this, "请先登录帐号...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Set by LoadMusicOrderTask and later read by MyOrderTask for song name, singer and song id,
	 * so it must come from the same song as the order.
	 */
	XmlSong mXmlSong;

	/**
	 * 根据传入的MusicFile获取歌曲的订购信息
	 *
	 * @param musicFile
	 */
	public void DownloadMusic(MusicFile musicFile) {
		if (musicFile != null) {
			this.mMusicFile = musicFile;
			mSongPageUrl = mMusicFile.getSong_page_url();
			mSongLimit = mMusicFile.getLimit();
			mPreviewUrl = mMusicFile.getSong_preview_url();

			mPlayingUrl = mMusicFile.getFilePath();
			LoadMusicOrderTask task = new LoadMusicOrderTask(this, mActivity);
			if (Utils.isHoneycombOrHigher()) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						mSongPageUrl);
			} else {
				task.execute(mSongPageUrl);
			}
		}
	}

	/**
	 * Fetches the song page and looks for its download offer. The page must hold exactly one block
	 * of the song-order type, and that block exactly one song. Other shapes end silently.
	 */
	static class LoadMusicOrderTask extends AsyncTask<String, Void, XmlPage> {
		final NewMainActivity activity;

		public LoadMusicOrderTask(NewMainActivity activity, Context c) {
			this.activity = activity;
		}

		String url;

		protected XmlPage doInBackground(String... paramVarArgs) {
			url = paramVarArgs[0];
			XmlPage result = null;
			String mUserPhone = AccountManager.getUserPhone(activity.mActivity);
			StringBuilder strConnecturl = new StringBuilder();
			strConnecturl.append(url);
			// The phone parameter is joined with "?" or "&" depending on whether the URL already
			// has a query. For example, a page URL ending in "?id=5" becomes "?id=5&mbe=...".
			if (strConnecturl.indexOf("?") == -1) {
				strConnecturl.append("?");
			} else {
				strConnecturl.append("&");
			}
			strConnecturl.append("mbe=");
			// A non-empty phone is encoded with DESPlus; otherwise the value is appended as it is
			// without encoding.
			if (!TextUtils.isEmpty(mUserPhone)) {
				strConnecturl.append(DESPlus.encode(mUserPhone));
			} else {
				strConnecturl.append(mUserPhone);
			}
			NetConnection connection = new NetConnection(activity.mActivity);
			try {
				InputStream inputStream = connection
						.requestGetInputStream(strConnecturl.toString());
				inputStream = Common.printInputStream(inputStream);
				IXmlParser parser = new PageTypeXmlParser();
				if (inputStream != null)
					result = (XmlPage) parser.parse(inputStream);
			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(XmlPage result) {
			if (activity.mActivity.isFinishing()) {
				Log.w(getClass().getName() + " is finishing.");
				return;
			}
			if (result != null) {
				final List list = result.getElements();
				if (list != null && !list.isEmpty() && list.size() == 1) {
					final XmlBlock block = (XmlBlock) list.get(0);
					if (block.getBlockType() == XmlBlock.BLOCK_TYPE_SONG_ORDER) {
						final List _list1 = block.getElements();
						if (_list1 != null && !_list1.isEmpty()
								&& _list1.size() == 1) {
							activity.mXmlSong = (XmlSong) _list1.get(0);
							if (activity.mXmlSong != null) {
								final List _list2 = activity.mXmlSong
										.getElements();
								if (_list2 != null && !_list2.isEmpty()) {

									// Type 0 and type 1 contents are stored and the loop goes on.
									// The first type 2 content is stored, its price is kept, and
									// it is passed to AskDownloadMusic, which ends the loop. If no
									// type 2 content exists, nothing is asked.
									for (int i = 0; i < _list2.size(); i++) {
										final XmlContent _bean = (XmlContent) _list2.get(i);
										if (_bean != null) {
											if (_bean.getTypeid() == 0) {// 彩铃对象
												activity.mOrderColorRingXmlContent = _bean;
											} else if (_bean.getTypeid() == 1) {// 设默认来电铃声对象
												activity.mSetAsIncomingRingXmlContent = _bean;
											} else if (_bean.getTypeid() == 2) {// 下载对象
												activity.mDownloadMusicXmlContent = _bean;
												App.getApp()
														.getMusicFileShelfManager()
														.hasOnlineSongDownloaded(
																activity.mMusicFile);
												activity.mDownloadMusicPrice = _bean
														.getPrice();
												activity.AskDownloadMusic(
														activity.mXmlSong
																.getSong_name(),
														_bean);
												return;
											}
										}
									}
								} else {
									// This toast appears only when the song has no contents at
									// all.
									ToastUtil
											.ToastShort(activity.mActivity,
													"此歌曲暂不支持下载！");
								}
							}
						}
					}
				}
			}
		}
	}

	int mAsRingTone;
	String mSongPageUrl, mPreviewUrl, mDownloadMusicPrice;
	private String mPlayingUrl;
	int mSongLimit;
	// 订购并下载歌曲
	final void doDownloadSong(String typeId, XmlContent bean) {
		mOrderXmlContent = mDownloadMusicXmlContent;
		MyOrderTask task = new MyOrderTask(this, mActivity);
		if (Utils.isHoneycombOrHigher()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					bean.getOrder_url(), typeId);
		} else {
			task.execute(bean.getOrder_url(), typeId);
		}
	}

	/**
	 * Free means an empty price or exactly "0.00". "0" or "0.0" count as paid and get the confirm
	 * dialog.
	 */
	private boolean isMusicFree(String price) {
		if (TextUtils.isEmpty(price)) {
			return true;
		}
		if (price.equals("0.00")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Places the order on a pool thread. On success, it turns mOrderXmlContent, mXmlSong and the
	 * stored song fields into a MusicFileTask. Whatever the result, it then asks App to move to
	 * the next music file, unless the activity is finishing.
	 */
	static class MyOrderTask extends AsyncTask<String, Void, XmlResponse> {
		final NewMainActivity activity;

		public MyOrderTask(NewMainActivity activity, Context context) {
			this.activity = activity;
		}

		String url;
		String type;

		protected XmlResponse doInBackground(String... paramVarArgs) {
			url = paramVarArgs[0];
			type = paramVarArgs[1];
			NetConnection connection = new NetConnection(activity.mActivity);
			XmlResponse mData = null;
			String mUserPhone = AccountManager.getUserPhone(activity.mActivity);
			StringBuilder strConnecturl = new StringBuilder();
			strConnecturl.append(url);
			if (strConnecturl.indexOf("?") == -1) {
				strConnecturl.append("?");
			} else {
				strConnecturl.append("&");
			}
			strConnecturl.append("mbe=").append(DESPlus.encode(mUserPhone));
			try {
				InputStream inputStream = connection
						.requestGetInputStream(strConnecturl.toString());
				inputStream = Common.printInputStream(inputStream);
				IXmlParser parser = new ResponseTypeXmlParser();// 得到响应XML的解析器
				if (inputStream != null)
					mData = (XmlResponse) parser.parse(inputStream);
			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mData;
		}

		protected void onPostExecute(XmlResponse mData) {
			if (activity.mActivity.isFinishing()) {
				Log.w(getClass().getName() + " is finishing.");
				return;
			}
			// Type "0" means a ring setting and only shows success. Any other type creates a
			// download task.
			if (mData != null && mData.getResponse_code() == 0) {
				if (type != null && type.equals("0")) {
					ToastUtil.ToastShort(activity.mActivity,
							R.string.set_ring_success);
				} else {

					// Only 2 stays as 2; every other number and any unparsable text becomes 1. For
					// example, "2" gives 2, while "5" and "x" give 1.
					int typeIdNum;
					try {
						typeIdNum = Integer.parseInt(type);
					} catch (Exception e) {
						e.printStackTrace();
						typeIdNum = 1;
					}
					// 仅区分类型2，其余一律按类型1处理
					switch (typeIdNum) {
					case 2:
						typeIdNum = 2;
						break;
					default:
						typeIdNum = 1;
						break;
					}

					MusicFileTask task = new MusicFileTask();

					// The task id joins the content id and the normalised type, so content id 123
					// ordered as type 2 gets the id "123_2".
					task.setId(new StringBuilder().append(
							activity.mOrderXmlContent.getContentid()).append(
							"_").append(typeIdNum).toString());

					task.setCopyright(activity.mOrderXmlContent.getCopyright());
					try {
						// If the size is missing or not a number, the file size is left unset and
						// the task is still queued.
						task.setFileSize(Long.parseLong(activity.mOrderXmlContent
								.getSize()));
					} catch (Exception e) {
						// 歌曲大小无效时忽略
					}
					task.setSong_page_url(activity.mSongPageUrl);
					task.setLimit(activity.mSongLimit);
					task.setSong_preview_url(activity.mPreviewUrl);
					task.setSong_name(activity.mXmlSong.getSong_name());
					task.setSinger(activity.mXmlSong.getSinger());

					task.setContentid(activity.mOrderXmlContent.getContentid());
					Log.d("music_download", "OrderTask onPostExecute "
							+ "contendId = "
							+ activity.mOrderXmlContent.getContentid());
					task.setSongid(activity.mXmlSong.getSongid());

					task.setUrl(mData.getDownUrl());
					task.setType(typeIdNum);
					task.setAsRingTone(activity.mAsRingTone);
					activity.addTask(task);
					ToastUtil.ToastShort(activity.mActivity,
							R.string.add_down_load);
				}
			}
			else if (mData != null && mData.getResponse_code() == 302003) {
				ToastUtil.ToastShort(activity.mActivity, "该歌曲已下架！");
			} else if (mData != null && mData.getResponse_code() == 301001) {
				ToastUtil.ToastShort(activity.mActivity, "用户电话号码不存在！");
			} else if (mData != null && mData.getResponse_code() == 303023) {
				ToastUtil.ToastShort(activity.mActivity, "用户个人铃音库已满！");
			} else if (mData != null && mData.getResponse_code() == 302011) {
				ToastUtil.ToastShort(activity.mActivity, "该产品已经定购过！");
			} else if (mData != null && mData.getResponse_code() == 302010) {
				ToastUtil.ToastShort(activity.mActivity, "计费失败！");
			} else if (mData != null && mData.getResponse_code() == 301011) {
				ToastUtil.ToastShort(activity.mActivity, "用户已经欠费！");
			} else if (mData != null && mData.getResponse_code() == 301013) {
				ToastUtil.ToastShort(activity.mActivity, "用户业务状态不允许定购！");
			} else {
				ToastUtil.ToastShort(activity.mActivity, R.string.net_fail);
			}
			// This runs after success and after every failure, so the queue moves on either way.
			// The finishing check above is the only path that skips it.
			App.getApp().downloadNextMusic(activity.mMusicFile);
		}
	}

	/**
	 * Filled by LoadMusicOrderTask by content type id, with 0, 1 and 2 going to these three fields
	 * in order. Only the download content is used further in this class.
	 */
	XmlContent mOrderColorRingXmlContent, mSetAsIncomingRingXmlContent, mDownloadMusicXmlContent;
	XmlContent mOrderXmlContent;
	private String mOrderUrl, mOrderPrice, mOrderColorRingPrice,mSetAsIncomingRingPrice, mOrderSongName;
	private int mOrderType;
	/**
	 * Set by DownloadMusic and passed to App both when checking for an earlier download and when
	 * moving to the next file.
	 */
	public MusicFile mMusicFile;
}
