/*
 * Hosts four tab screens as embedded activities inside one container and drives the bottom toolbar
 * that switches between them. Startup runs through the handler: onCreate posts MSG_WHAT_UID,
 * loadUID either fetches a UID through RequestUID or, when one is stored, builds the tab bar,
 * checks the push panel and starts the version check. RequestUID repeats that same chain on
 * success and then starts the download service. The same handler also runs timed work: an award
 * query every half hour, a blinking award dot while an award is unread, and a download query timer
 * on one device model. initView must fill the toolbar arrays and tab layouts before any tab
 * switch, because every switch reads them.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.NotificationTmpConst;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.api.AwardPushApi;
import com.obvirio.epaper.magazine.core.StatisticsRequest;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.MagazineShelfManager;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.service.DownloadMusicFileTaskQueue;
import com.obvirio.epaper.magazine.service.DownloadService;
import com.obvirio.epaper.magazine.service.NotificationManagerMusicFileImpl;
import com.obvirio.epaper.magazine.service.QueryTimer;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.Utils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends AbstractPlayMusicActivity {

	/**
	 * Toolbar cells for the four tabs; their view ids are what OnToolbarClick and setChecked
	 * compare against.
	 */
	protected LinearLayout mOnlineNewsTabLayout;
	protected LinearLayout mMagazineTabLayout;
	protected LinearLayout mMineTabLayout;
	protected LinearLayout mMoreTabLayout;

	private static final String TAG_PANEL = "panel";

	/**
	 * Holds only the decor view of the tab activity now shown; updateView empties it and swaps in
	 * the new one.
	 */
	private ViewGroup mContainer;
	/**
	 * Starts the embedded tab activities, each under the simple name of its class as id.
	 */
	private LocalActivityManager mActivityManager;
	private ConfigManager mConfigManager;

	/**
	 * 更新uid消息
	 */
	private static final int MSG_WHAT_UID = 1;
	/**
	 * 检查奖项消息
	 */
	private static final int MSG_AWARD_PUSH = 2;
	
	/**
	 * 显示得奖提示
	 */
	private static final int MSG_AWARD_PROMPT = 3;
	
	/**
	 * Starts the download-query timer; onCreate posts it only for one Build.MODEL value.
	 */
	private static final int MSG_INIT_PUSH = 4;

	private MagazineShelfManager mMagazineShelfManager;

	/**
	 * Created on the first MSG_INIT_PUSH and reused on later ones.
	 */
	QueryTimer timer = null;
	
	AccountManager mAccountManager;
	MagPrefs mMagPrefs;
	
	/**
	 * True while the More tab is selected; while set, the award-prompt tick stops toggling the
	 * award dot.
	 */
	boolean mIsCheckMore = false;
	/**
	 * 四个toolbar控件
	 */
	private ImageView[] mToolbarTabIcons = new ImageView[4];
	/**
	 * Both arrays are indexed by the TOOLBAR_* constants 0 to 3 and are filled in initView;
	 * restoreToolbar walks every entry, so each slot must be set before any tab is selected.
	 */
	private TextView[] mToolbarTabLabels = new TextView[4];
	private final int TOOLBAR_NEWS = 0;
	private final int TOOLBAR_MAGAZINE = 1;
	private final int TOOLBAR_MINE = 2;
	private final int TOOLBAR_MORE = 3;
	
	Context mContext = null;
	
	AwardPushApi mAwardPushApi = null;

	/**
	 * isFirst is ignored; the call always applies the platform fade-in and fade-out transition.
	 */
	private void AnimationFun(boolean isFirst) {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * 
	 * 退出应用
	 */
	final void exitApp() {
		// Stops playback and the music task queue by broadcast, clears the music notification,
		// marks the account offline and releases the floating music bar, all before the process is
		// killed.
		Intent intent = new Intent();
		//停止音频播放
		intent.setAction("com.obvirio.epaper.magazine.action.music.stop");
		sendBroadcast(intent);
		
		Intent intent2 = new Intent();
		//停止任务队列
		intent2.setAction("com.obvirio.epaper.magazine.action.musictask.stop");
		sendBroadcast(intent2);
		
		// 清楚当前显示音乐配置
		NotificationManagerMusicFileImpl.getInstance(MainActivity.this).clearCurNotification();
		// 表示该账号没有登录
		AccountManager.setOnline(false);
        
		// 释放跨进程的服务
		((App) getApplication()).releaseFloatingMusicBar();

		// Killing the own process ends everything at once, so each cleanup step above has to come
		// before this line.
		android.os.Process.killProcess(android.os.Process.myPid());
		finish();
	}
	
	/**
	 * 根据点击事件初始化界面
	 * @param intent
	 */
	final void initBar(Intent intent) {
		// A null intent means the activity's own launching intent; loadUID and RequestUID pass
		// null, while onNewIntent passes the new intent.
		Bundle data;
		
		if (intent == null) {
			data = getIntent().getExtras();
		}
		else {
			data = intent.getExtras();
		}
		
		boolean isOpenMine = false;
		if (data != null) {
			// key_tab_mag true selects the Mine tab below and sets the Mine tab indicator to the
			// magazine value.
			isOpenMine = data.getBoolean("key_tab_mag", false);
			if (isOpenMine) {
				NotificationTmpConst.mineTabIndicator = NotificationTmpConst.MINETABIND_MAG;
			}

			int type = data.getInt("key_notify_enter", 0);
			String goalActName = data.getString("key_notify_act_name");

			//自动跳转消息启动activity
			if(!TextUtils.isEmpty(goalActName)){
				// The bundle forwarded to the target screen carries an empty activity name, and
				// key_notify_enter becomes 1 when it was 0. For example, type 0 is forwarded as 1
				// and type 2 stays 2.
				data.putString("key_notify_act_name", "");
				if(type == 0){
					data.putInt("key_notify_enter", 1);
				}
				Intent nintent = new Intent();
				nintent.putExtras(data);
				// goalActName must be a full class name inside this package; the target activity
				// receives the whole extras bundle.
				nintent.setClassName(this, goalActName);
				startActivity(nintent);
			}
		}
		
		// Without key_tab_mag the news tab is the default, as in initView.
		if (isOpenMine) {
			updateView(MineTabActivity.class);
			setChecked(mMineTabLayout, true);
			setCheckedImage(TOOLBAR_MINE, R.drawable.mine_btn_checked);
		} else {
			updateView(OnlineNewsTabActivity.class);
			setChecked(mOnlineNewsTabLayout, true);
			setCheckedImage(TOOLBAR_NEWS, R.drawable.education_btn_checked);
		}

		// 初始化统计协议
		new StatisticsRequest(getApplicationContext()).start();
	}

	/**
	 * 检查推送面板信息
	 */
	final void initPushPanel() {
		Log.d(TAG_PANEL, "mMagPrefs.isNeedShowPushPanel() = "+mMagPrefs.isNeedShowPushPanel());
		if(mMagPrefs.isNeedShowPushPanel()){
		}
	}

	/**
	 * 生成uid
	 */
	final void loadUID() {
		// Three paths: a stored UID goes straight to the tab bar, push panel and version check.
		// With no UID and a network that passes both checks, the UID is fetched first. Otherwise a
		// dialog is shown whose OK button finishes the activity.
		if (TextUtils.isEmpty(mMagPrefs.getUID())) {
			if(Common.checkNetWorkState(this) && !Common.isCMMMDefaultAPNAvailable(this)){
				StringBuilder builder = new StringBuilder();
				builder.append("http://account.example:881/accountif");
				builder.append("/account/gid.do");
				
				RequestUID req = new RequestUID(this, this);
				// On Honeycomb and later AsyncTask.execute runs tasks one at a time, so the
				// thread-pool executor keeps this request from queuing behind other tasks.
				if (Utils.isHoneycombOrHigher()) {
					req.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							builder.toString());
				} else {
					req.execute(builder.toString());
				}
			}
			else{
				showDialog(DIALOG_NETWORK_INVALID_AND_UID_NULL);
			}
		} else {
			initBar(null);
			initPushPanel();
			startCheckVersion();
		}
	}

	/**
	 * 重置四个Tab的状态
	 */
	private void restoreToolbar() {
		// Puts all four icons and labels back to the unchecked look; setCheckedImage calls this
		// first so only one tab looks selected.
		mToolbarTabIcons[TOOLBAR_NEWS]
				.setImageResource(R.drawable.education_btn);
		mToolbarTabIcons[TOOLBAR_MAGAZINE]
				.setImageResource(R.drawable.magazine_btn);
		mToolbarTabIcons[TOOLBAR_MINE].setImageResource(R.drawable.mine_btn);
		mToolbarTabIcons[TOOLBAR_MORE].setImageResource(R.drawable.more_btn);

		for (int i = 0; i < mToolbarTabLabels.length; i++) {
			mToolbarTabLabels[i].setTextColor(getResources().getColor(
					R.color.toolbar_label_default));
		}
	}

	/**
	 * Issues a GET for a link taken from push extras; the returned stream is not used and any
	 * exception is only printed. Both callers run it on a worker thread because it does network
	 * I/O.
	 */
	final void sendHerfDo(final String url) {
		NetConnection conn = new NetConnection(mContext);
		try {
			conn.requestGetInputStream(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unchecking any cell clears mIsCheckMore, so updateView's pass over all four cells resets it
	 * before the chosen tab is checked again. Checking the More cell sets it and hides the award
	 * dot.
	 */
	private void setChecked(View v, boolean checked) {
		if (v != null) {
			if (checked) {
				v.setBackgroundResource(R.drawable.toolbar_cell_selector);
				if(v.getId() == R.id.morebtn){
					mIsCheckMore = true;
					mIvAwardPoint.setVisibility(View.GONE);
				}
			} else {
				mIsCheckMore = false;
				v.setBackgroundResource(R.drawable.toolbar_cell_unselected);
			}
		}
	}

	/**
	 * index must be one of the TOOLBAR_* constants; resId is the checked icon for that tab.
	 */
	private void setCheckedImage(int index, int resId) {
		restoreToolbar();
		mToolbarTabIcons[index].setImageResource(resId);
		mToolbarTabLabels[index].setTextColor(getResources().getColor(
				R.color.toolbar_label_checked));
	}
	/**
	 * 检查版本
	 */
	 final void startCheckVersion() {
		 Log.d("check_verison", "mMagPrefs.isNeedUpgrade = "+mMagPrefs.isNeedUpgrade());
		// Only when the stored prefs call for an upgrade; CheckVersion then waits ten seconds
		// before checking.
		if(mMagPrefs.isNeedUpgrade()) {

			if(Utils.isHoneycombOrHigher()){
				new CheckVersion(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				new CheckVersion(this).execute();
			}
		}
	}

	/**
	 * c must be an Activity class. The embedded activity gets the extras of getIntent(), which
	 * stays the original launching intent even after onNewIntent, since setIntent is never called.
	 */
	private void updateView(Class c) {
		setChecked(mOnlineNewsTabLayout, false);
		setChecked(mMagazineTabLayout, false);
		setChecked(mMineTabLayout, false);
		setChecked(mMoreTabLayout, false);

		Bundle b = getIntent().getExtras();
		Intent intent = new Intent(this, c);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (b != null) {
			intent.putExtras(b);
		}
		Window w = mActivityManager.startActivity(c.getSimpleName(), intent);
		View v = w.getDecorView();

		mContainer.removeAllViews();
		mContainer.addView(v);
	}

	@Override
	public void OnFigureClick(View v) {

	}

	/**
	 * Ids other than the four toolbar cells are ignored. updateView must come before setChecked,
	 * because updateView unchecks all four cells.
	 */
	public void OnToolbarClick(View v) {
		if (v.getId() == R.id.onlynewsbtn) {
			updateView(OnlineNewsTabActivity.class);
			setChecked(mOnlineNewsTabLayout, true);
			setCheckedImage(TOOLBAR_NEWS, R.drawable.education_btn_checked);
		} else if (v.getId() == R.id.myzazhibtn) {
			updateView(MagazineTabActivity.class);
			setChecked(mMagazineTabLayout, true);
			setCheckedImage(TOOLBAR_MAGAZINE, R.drawable.magazine_btn_checked);
		} else if (v.getId() == R.id.minebtn) {
			updateView(MineTabActivity.class);
			setChecked(mMineTabLayout, true);
			setCheckedImage(TOOLBAR_MINE, R.drawable.mine_btn_checked);
		} else if (v.getId() == R.id.morebtn) {
			updateView(MoreTabActivity.class);
			setChecked(mMoreTabLayout, true);
			setCheckedImage(TOOLBAR_MORE, R.drawable.more_btn_checked);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back-key press is always consumed with true and never reaches super; only other keys
		// and actions are passed on. In the Mine tab's mode 1 it only switches back to mode 0.
		// Otherwise an exit dialog asks first: "wait" just closes it and "confirm" calls exitApp.
		boolean result = true;

		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (getCurrentActivity() instanceof MineTabActivity) {
				MineTabActivity activity = (MineTabActivity) getCurrentActivity();
				// 编辑模式下返回键只退出编辑
				if (activity.getMode() == 1) {
					activity.setMode(0);
				} else {
					new AlertDialog.Builder(this).setTitle(R.string.exit)
							.setMessage(R.string.exit_hint)
							.setPositiveButton(R.string.wait, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									return;
								}
							})
							.setNegativeButton(R.string.dialog_button_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									exitApp();
								}
							}).show();
				}
			} else {
				new AlertDialog.Builder(this).setTitle(R.string.exit)
						.setMessage(R.string.exit_hint)
						.setPositiveButton(R.string.wait, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								return;
							}
						})
						.setNegativeButton(R.string.dialog_button_confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								exitApp();
							}
						}).show();
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	/**
	 * 10001 is also shown as a literal by RequestUID, so the two values must stay equal.
	 */
	private final int DIALOG_NETWORK_INVALID_AND_UID_NULL = 1;
	private final int DIALOG_NETWORK_GET_UID_FAIL = 10001;

	@Override
	public void downloadMusicSuc() {

	}

	@Override
	public void updateDownloadMusicStatus(DownloadMusicFileTaskQueue task) {

	}
	
	@Override
	protected void initView() {
		// Runs before any tab switch and leaves the news cell looking selected, although no tab
		// activity is in the container yet.
		setContentView(R.layout.main);
		mContainer = (ViewGroup) findViewById(R.id.stack);
		mActivityManager = getLocalActivityManager();

		mConfigManager = new ConfigManager(this);

		mOnlineNewsTabLayout = (LinearLayout) findViewById(R.id.onlynewsbtn);
		mMagazineTabLayout = (LinearLayout) findViewById(R.id.myzazhibtn);
		mMineTabLayout = (LinearLayout) findViewById(R.id.minebtn);
		mMoreTabLayout = (LinearLayout) findViewById(R.id.morebtn);

		mToolbarTabIcons[TOOLBAR_NEWS] = (ImageView) findViewById(R.id.onlynewsicon);
		mToolbarTabIcons[TOOLBAR_MAGAZINE] = (ImageView) findViewById(R.id.myzazhiicon);
		mToolbarTabIcons[TOOLBAR_MINE] = (ImageView) findViewById(R.id.mineicon);
		mToolbarTabIcons[TOOLBAR_MORE] = (ImageView) findViewById(R.id.moreicon);
		mToolbarTabLabels[TOOLBAR_NEWS] = (TextView) findViewById(R.id.onlynewslb);
		mToolbarTabLabels[TOOLBAR_MAGAZINE] = (TextView) findViewById(R.id.myzazhilb);
		mToolbarTabLabels[TOOLBAR_MINE] = (TextView) findViewById(R.id.minelb);
		mToolbarTabLabels[TOOLBAR_MORE] = (TextView) findViewById(R.id.morelb);

		setChecked(mOnlineNewsTabLayout, true);
		setChecked(mMagazineTabLayout, false);
		setChecked(mMineTabLayout, false);
		setChecked(mMoreTabLayout, false);
		setCheckedImage(TOOLBAR_NEWS, R.drawable.education_btn_checked);
		
		mIvAwardPoint = (ImageView) findViewById(R.id.award_iv_point);
		mMagazineShelfManager = new MagazineShelfManager(getApplicationContext());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mAccountManager = new AccountManager(this);
		mMagPrefs = new MagPrefs(this);

		//首次启动时注册
		if (mMagPrefs.getAppFirstLaunch()) {
			mMagPrefs.setAppFirstLaunch(false);
			mAccountManager.sendRegisterMsg();
		}

		// The worker thread only posts MSG_WHAT_UID with an 80 ms delay, so loadUID itself runs on
		// the main thread through mHandler. The HREF link is requested here, off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = MSG_WHAT_UID;
				mHandler.sendMessageDelayed(msg, 80);
				// 推送页面点击
				Bundle b = getIntent().getExtras();
				if (b != null) {
					String url = b.getString("HREF");
					if (!TextUtils.isEmpty(url)) {
						sendHerfDo(url);
					}
				}
			}
		}).start();
		mAwardPushApi = new AwardPushApi(this);
		//查询中奖信息
		mHandler.sendEmptyMessageDelayed(MSG_AWARD_PUSH, 30000);
		//30s后启动下载任务查询
		if("9120".equals(Build.MODEL)){
			mHandler.sendEmptyMessageDelayed(MSG_INIT_PUSH, 30000);
		}
		// Starts the award-dot blinking after 1 s when the award is still unread.
		if(!new MagPrefs(this).getAwardIsRead())
        {
        	mHandler.sendEmptyMessageDelayed(MSG_AWARD_PROMPT, 1000);
        }
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Both dialogs can't be cancelled, and their only button finishes the activity, because
		// startup can't go on without a UID.
		switch (id) {
			case DIALOG_NETWORK_INVALID_AND_UID_NULL: {
				// 因网络连通获取不到uid处理
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.prompt);
				builder.setMessage(R.string.uid_invalid_network_invalid);
				builder.setCancelable(false);
				// 设置确定按钮
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								dialog.dismiss();
								finish();
							}
						});
				dialog = builder.create();
				break;
			}
			case DIALOG_NETWORK_GET_UID_FAIL:

				// 因网络链接已经成功，但是未获取到uid处理
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.prompt);
				builder.setMessage(R.string.uid_invalid_net_ok_uid_null);
				builder.setCancelable(false);
				// 设置确定按钮
				builder.setPositiveButton(R.string.dialog_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								dialog.dismiss();
								finish();
							}
						});
				dialog = builder.create();
				break;
			// Any other id falls through to the platform handling.
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("====================MainActivity=======onDestroy==========");
		// Dropping every pending message stops the self-reposting award and blink loops and keeps
		// loadUID from running after destroy.
		mHandler.removeCallbacksAndMessages(null);
		
		if (mContainer != null) {
			mContainer.destroyDrawingCache();
		}

		if (mActivityManager != null) {
			mActivityManager.removeAllActivities();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Rebuilds the selected tab from the new intent's flags and runs any notification jump it
		// carries.
		initBar(intent);

		// intent is the method parameter, so the HREF link comes from the new intent, not the
		// launching one.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 推送过来的页面点击
				Bundle b = intent.getExtras();
				if (b != null) {
					String url = b.getString("HREF");
					if (!TextUtils.isEmpty(url)) {
						sendHerfDo(url);
					}
				}
			}
		}).start();
	}

	/**
	 * Starts DownloadService only when a UID is stored; RequestUID saves the UID before calling
	 * this.
	 */
	public void startService() {
		String uid = mMagPrefs.getUID();
		if (!TextUtils.isEmpty(uid)) {

			Intent i = new Intent(MainActivity.this, DownloadService.class);
			i.setAction("com.obvirio.epaper.magazine.action.start.Service");
			startService(i);
		}
	}
	ImageView mIvAwardPoint = null;
	/**
	 * Created with the no-argument constructor while the activity is being built, so its messages
	 * run on the main thread, which the view changes below rely on.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_WHAT_UID:
				loadUID();
				break;
			case MSG_AWARD_PUSH:
				// 半个小时的时间差
				sendEmptyMessageDelayed(MSG_AWARD_PUSH,1000 * 60 * 30);
				if (Common.checkNetWorkState(mContext)){
					mAwardPushApi.getAwardDB(this);
				}
				break;
			case MSG_AWARD_PROMPT: {
				// Removing pending copies before re-posting keeps one tick every 500 ms even if
				// case 10 also posts this message. Each tick flips the dot, so it blinks with a
				// one-second period. Once the award is read the tick stops; while More is selected
				// it keeps ticking without flipping.
				removeMessages(MSG_AWARD_PROMPT);
				sendEmptyMessageDelayed(MSG_AWARD_PROMPT, 500);
				if (mMagPrefs.getAwardIsRead()) {
					removeMessages(MSG_AWARD_PROMPT);
				} else {
					if(!mIsCheckMore){
						if (mIvAwardPoint.getVisibility() == View.VISIBLE) {
							mIvAwardPoint.setVisibility(View.GONE);
						} else {
							mIvAwardPoint.setVisibility(View.VISIBLE);
						}
					}
				}
			}
				break;
			case MSG_INIT_PUSH:
				// Created on first use and reused, so a second MSG_INIT_PUSH restarts the same
				// timer.
				if(timer == null){
					timer = new QueryTimer(MainActivity.this, null);
				}
				timer.startQueryDownloadTask(false);
				timer.schedule(QueryTimer.DEFAULT_INTERVAL, false, false);
				break;
			// Restarts the award-dot blinking when the award is still unread.
			case 10:
				if(!new MagPrefs(mContext).getAwardIsRead()){
					sendEmptyMessage(MSG_AWARD_PROMPT);
				}
				break;
			default:
				break;
			}
		}
	};
}
