/*
 * Application subclass that keeps the process-wide state of a music player: named playlists in a
 * static map, a separate current-playlist list, registered activities, and shared managers and
 * services. onCreate sets up image loading and the lyrics directory, restores saved playlist names
 * from SharedPreferences, and then builds the playlists through MusicFileShelfManager. Playlist
 * edits change the in-memory map and current list at once, then persist through
 * MusicFileShelfManager on a short-lived worker thread. Playback calls switch the current list,
 * broadcast "com.wwj.action.LISTUPDATE" and start MiGuMusicService with the song's list position
 * and file path, while playlist downloads are handed to the main activity one song at a time.
 */
package com.obvirio.epaper.magazine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;

import com.a.a.a_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.floating.FloatingMusicBar;
import com.obvirio.epaper.magazine.activities.ActivityManager;
import com.obvirio.epaper.magazine.activities.MiGuMusicService;
import com.obvirio.epaper.magazine.activities.NewMainActivity;
import com.obvirio.epaper.magazine.activities.NewMusicFullscreenActivity;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.mag.MusicFileShelfManager;
import com.obvirio.epaper.magazine.mag.OnlineNewsManager;
import com.obvirio.epaper.magazine.net.ServerImageDownloader;
import com.obvirio.epaper.magazine.service.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class App extends Application {

	public static final String CACHE_STAND_ORDER = "orders.xml";
	public static final String CACHE_ORDER_RECOMMEND = "orders_recommend.xml";

	public static final String CACHE_ONLINE_NEWS_TAB = "online_news_tab.xml";
	public static final String CACHE_ONLINE_NEWS_TITLE_PREFIX = "online_news_title_";

	/** 悬浮音乐条对象 **/
	private static FloatingMusicBar mFloatingMusicBar;

	/**
	 * Relative until initPath prefixes it with the external storage path, so initPath must run
	 * only once per process or the prefix is applied twice.
	 */
	private static String rootPath = "/mymusic2";
	public static String lrcPath = "/lrc";

	public static MiGuMusicService mMiGuMusicService = null;

	protected DownloadService mDownloadService;

	// 缓存 Activity 对象
	public static Map mMapActivityList = new HashMap();

	// 程序推出标志
	public static boolean isExit = false;

	/**
	 * Maps each playlist name to a List of MusicFile; getMapMusicList hands out these live lists,
	 * so callers that change them change the map's contents.
	 */
	public static int mCurPosition = 0;

	// 常行播放背景
	public static BitmapDrawable mMusicBlack = null;

	// 当前最前端的Activity
	public static Activity mTopActivity = null;

	// 全局音乐列表
	public static Map mMapMusicList = new HashMap();

	public static String mCurMusicListName = "";

	/**
	 * Holds a copy of the current playlist's songs, not the map's list itself; the add and delete
	 * methods below update both so the two stay in step.
	 */
	public static List mCurMusicList = new ArrayList();
	/**
	 * Applies a 3x3 weighted kernel to every pixel not on the border and returns the result as an
	 * RGB_565 drawable; border rows and columns keep their original colours. The weights add up to
	 * 19 but each sum is divided by 25, so a flat area of red 200 comes out as 200*19/25 = 152,
	 * giving a dimmed as well as softened image.
	 */
	public static BitmapDrawable convertToBlur(Bitmap bitmap) {
		final int[] blurKernel = { 1, 2,
				1, 2, 7, 2, 1, 2, 1 };
		final int BLUR_FACTOR = 25;

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap bitmapBlur = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

		int R, G, B;
		int r = 0;
		int g = 0;
		int b = 0;
		int index = 0;

		for (int y = 1; y < h - 1; y++) {
			for (int x = 1; x < w - 1; x++) {

				// index walks the nine kernel weights row by row, matching the subY/subX order of
				// the two inner loops.
				index = 0;
				for (int subY = -1; subY <= 1; subY++) {
					for (int subX = -1; subX <= 1; subX++) {
						int pixel = pixels[(y + subY) * w + x + subX];

						R = Color.red(pixel);
						G = Color.green(pixel);
						B = Color.blue(pixel);

						r += R * blurKernel[index];
						g += G * blurKernel[index];
						b += B * blurKernel[index];

						index++;
					}
				}

				r /= BLUR_FACTOR;
				g /= BLUR_FACTOR;
				b /= BLUR_FACTOR;

				// Results are written back into the array being read, so neighbours above and to
				// the left are taken after they have already been blurred.
				pixels[y * w + x] = Color.argb(255,
						Math.min(255, Math.max(0, r)),
						Math.min(255, Math.max(0, g)),
						Math.min(255, Math.max(0, b)));
				// The sums are reset here because r, g and b are declared outside the loops and
				// would otherwise carry into the next pixel.
				r = 0;
				g = 0;
				b = 0;

			}
		}

		bitmapBlur.setPixels(pixels, 0, w, 0, 0, w, h);

		return new BitmapDrawable(bitmapBlur);
	}

	/**
	 * Casts the result of a_2.a() to App.
	 */
	public static App getApp() {
		return (App) a_2.a();
	}

	private NewMainActivity mMainActivity;
	private NewMusicFullscreenActivity mMusicActivity;

	public Context mContext;
	public Activity mCurActivity = null;
	MusicFileShelfManager mMusicFileShelfManager;
	OnlineNewsManager mOnlineNewsManager;

	private InitAppParams initParams;

	private WindowManager.LayoutParams mWindowManagerLayoutParams;

	/**
	 * Creates the named list if it is missing, without creating its database, then appends the
	 * given songs. The current list also gets them when the key contains the current list name as
	 * a substring, so appending to "我喜爱的歌曲2" while "我喜爱的歌曲" is current adds to both.
	 */
	public void AddMapMusicListFromList(String keyString, List list) {
		if (!mMapMusicList.containsKey(keyString))
			mMapMusicList.put(keyString, new ArrayList());

		if (list != null) {
			List myList = (List) mMapMusicList.get(keyString);
			myList.addAll(list);

			if (keyString.contains(mCurMusicListName))
				mCurMusicList.addAll(list);

		}

	}

	public void AddOnlineNewsInfoList(OnlineNewsInfo info) {

		mOnlineNewsManager.addOnlineNewsItem(info);
	}

	/**
	 * Builds the blurred background once from the lgpic_music resource and keeps it in the static
	 * mMusicBlack for later screens.
	 */
	public void CreateMusicBack() {
		mMusicBlack = convertToBlur(((BitmapDrawable) (getApplicationContext()
				.getResources().getDrawable(R.drawable.lgpic_music)))
				.getBitmap());
	}

	public void DelMapActivityList(String activitName) {
		if (mMapActivityList.containsKey(activitName))
			mMapActivityList.remove(activitName);
	}

	/**
	 * Removes the song from memory at once, then picks the persistent delete by list name: "本地音乐"
	 * deletes the file record, "最近播放" drops the history entry, and any other list removes it from
	 * that list's database table.
	 */
	public void DelMapMusicFromList(String keyString,
			final MusicFile musicFile) {
		if (mMapMusicList.containsKey(keyString)) {
			List list = (List) mMapMusicList.get(keyString);
			if (list != null)
				list.remove(musicFile);

			if (keyString.contains(mCurMusicListName))
				mCurMusicList.remove(musicFile);

			final String listNameCB = keyString;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Gives the worker thread a Looper for the call; quit() is issued before
					// loop(), so loop() returns at once and the thread ends.
					Looper.prepare();
					if (listNameCB.contains("本地音乐")) {
						mMusicFileShelfManager.deleteMusicFile(musicFile);
					} else if (listNameCB.contains("最近播放")) {
						mMusicFileShelfManager.removeMusicHistory(musicFile);
					} else {
						mMusicFileShelfManager.removeMusicFileFromMusicDB(
								musicFile, listNameCB);
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();

		}

	}

	public void DelMusicActivity() {
		mMusicActivity = null;
	}

	public void DelOnlineNewsInfoList(OnlineNewsInfo info) {
		mOnlineNewsManager.deleteOnlineNewsItem(info);
	}

	/**
	 * Needs mSavedMusicListNames already loaded. The four built-in lists are created with their
	 * databases first, local files and history are filled in, and then either a default favourites
	 * list is made (when nothing was saved) or each saved list is read back from its database. It
	 * ends on "最近播放" as the current list, which also sends the list-update broadcast.
	 */
	private void initMusicList() {
		mMusicFileShelfManager = new MusicFileShelfManager(
				getApplicationContext());
		List listLocation = mMusicFileShelfManager.loadMusicFileList();
		List listHistory = mMusicFileShelfManager.getMusicHistoryList();
		createMusicListMap("最近播放");
		createMusicListMap("本地音乐");
		createMusicListMap("音乐测评");
		createMusicListMap("音乐动态");
		AddMapMusicListFromList("本地音乐", listLocation);
		AddMapMusicListFromList("最近播放", listHistory);
		if (mSavedMusicListNames.size() <= 0) {
			createMusicListMap("我喜爱的歌曲");
		} else {
			Iterator iter = mSavedMusicListNames.iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				AddMapMusicListFromList(key, mMusicFileShelfManager
						.getMusicFormMusicDBList(key));
			}
		}
		changMusicList("最近播放");
	}

	/**
	 * With storage mounted at path P, the directory becomes P/mymusic2/lrc; when not mounted it
	 * falls back to /mymusic2/lrc, which is created if absent.
	 */
	private void initPath() {
		String mRootPath;

		String mSDState = Environment.getExternalStorageState();
		if (mSDState.equals(Environment.MEDIA_MOUNTED)) {
			mRootPath = Environment.getExternalStorageDirectory().getPath();
		} else {
			mRootPath = "";
		}

		App.rootPath = mRootPath + App.rootPath;

		App.lrcPath = App.rootPath + App.lrcPath;
		// 创建文件目录
		File file = new File(lrcPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public void addActivity(Activity activity) {
	}

	/**
	 * Replaces any activity already stored under the same name, so each name maps to one activity.
	 */
	public void addMapActivityList(String activitName, Activity activity) {
		if (mMapActivityList.containsKey(activitName))
			mMapActivityList.remove(activitName);

		mMapActivityList.put(activitName, activity);
	}

	/**
	 * Unlike addMusicFileToList, this targets a named list and also saves the song into that
	 * list's database on a worker thread.
	 */
	public void addMapMusicByNameList(final String keyString,
			final MusicFile musicFile) {
		if (!mMapMusicList.containsKey(keyString))
			mMapMusicList.put(keyString, new ArrayList());

		List list = (List) mMapMusicList.get(keyString);
		if (list != null)
			list.add(musicFile);

		if (keyString.contains(mCurMusicListName))
			mCurMusicList.add(musicFile);

		final String listNameCB = keyString;

		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				mMusicFileShelfManager.addMusicFileToMusicDB(musicFile,
						listNameCB);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * Adds only to memory, under the current list name; nothing is written to the database.
	 */
	public void addMusicFileToList(MusicFile musicFile) {
		if (!mMapMusicList.containsKey(mCurMusicListName))
			mMapMusicList.put(mCurMusicListName, new ArrayList());
		List list = (List) mMapMusicList.get(mCurMusicListName);

		if (list != null)
			list.add(musicFile);

		mCurMusicList.add(musicFile);
	}

	/**
	 * The name must already be a key in mMapMusicList, because its live list is copied into
	 * mCurMusicList before receivers are told through the broadcast.
	 */
	public void changMusicList(String ListName) {
		App.mCurMusicListName = ListName;
		mCurMusicList.clear();
		mCurMusicList.addAll(getMapMusicList(ListName));
		Intent intent = new Intent("com.wwj.action.LISTUPDATE");
		sendBroadcast(intent);
	}

	/**
	 * Returns false and leaves the database alone when the name exists, so repeated calls at
	 * start-up do not recreate tables.
	 */
	public boolean createMusicListMap(String keyString) {
		boolean isSuc = false;
		if (!mMapMusicList.containsKey(keyString)) {
			mMapMusicList.put(keyString, new ArrayList());
			mMusicFileShelfManager.createMusicDB(keyString);
			isSuc = true;
		}
		return isSuc;
	}

	/**
	 * Clears the removed list in place, which also empties it for anyone still holding the
	 * reference from getMapMusicList; the database is not touched.
	 */
	public boolean delMusicListMap(String keyString) {
		boolean isSuc = false;
		if (mMapMusicList.containsKey(keyString)) {
			List list = (List) mMapMusicList.remove(keyString);
			list.clear();
			isSuc = true;
		}

		return isSuc;
	}

	public void deleteAllAcitity() {
		ActivityManager.getActivityManager(null).exit();
	}

	/**
	 * Copies the playlist so later edits to it do not change the download queue, then starts with
	 * the first song.
	 */
	public boolean downloadMusicListMap(final String listName) {
		boolean isSuc = false;
		if (mMapMusicList.containsKey(listName)) {
			mDownloadMusicList = new ArrayList(getMapMusicList(listName));
			downloadNextMusic(null);
			isSuc = true;
		}
		return isSuc;
	}

	// The songs of a playlist download still to go. The main screen's download keeps one song's
	// order at a time, so each song starts once the order of the one before has been answered.
	List mDownloadMusicList = new ArrayList();

	/**
	 * With queue [A, B]: a null argument starts A; downloadNextMusic(A) removes A and starts B;
	 * downloadNextMusic(B) empties the queue and stops. A song not in the queue removes nothing,
	 * so no further download is started.
	 */
	public void downloadNextMusic(MusicFile ordered) {
		if ((ordered == null || mDownloadMusicList.remove(ordered)) && !mDownloadMusicList.isEmpty())
			mMainActivity.DownloadMusic((MusicFile) mDownloadMusicList.get(0));
	}

	/**
	 * Moves the list to the new name in memory only and returns true whether or not the old name
	 * existed; the database and the current list name are left as they were.
	 */
	public boolean editMusicListMap(String keyNewString, String keyOldString) {
		if (mMapMusicList.containsKey(keyOldString)) {
			List list = (List) mMapMusicList.remove(keyOldString);
			mMapMusicList.put(keyNewString, list);
		}
		return true;
	}

	public Activity getActivity() {
		return ActivityManager.getActivityManager(null).getActivity();
	}

	public List getCurMusicList() {
		return mCurMusicList;
	}

	public String getCurMusicListName() {
		return mCurMusicListName;
	}

	/**
	 * 获取全局唯一 的悬浮音乐条对象
	 */
	public FloatingMusicBar getFloatingMusicBar() {
		return mFloatingMusicBar;
	}

	public NewMainActivity getMainActivity() {
		return mMainActivity;
	}

	public Activity getMapActivityList(String activitName) {
		Activity activity = null;
		if (mMapActivityList.containsKey(activitName))
			activity = (Activity) mMapActivityList.get(activitName);
		return activity;
	}

	public List getMapMusicList(String keyString) {
		List list = null;

		if (mMapMusicList.containsKey(keyString))
			list = (List) mMapMusicList.get(keyString);
		return list;
	}

	public MiGuMusicService getMiGuMusicService() {
		return mMiGuMusicService;
	}

	public NewMusicFullscreenActivity getMusicActivity() {
		return mMusicActivity;
	}

	public MusicFileShelfManager getMusicFileShelfManager() {
		return mMusicFileShelfManager;
	}

	/**
	 * Returns null for an unknown list or an index past the end; the index is not checked against
	 * zero.
	 */
	public MusicFile getMusicFileToList(String keyString, int index) {
		MusicFile musicFile = null;
		if (!mMapMusicList.containsKey(keyString)) {
			return null;
		}
		List list = (List) mMapMusicList.get(keyString);
		if (list != null && index < list.size())
			musicFile = (MusicFile) list.get(index);

		return musicFile;
	}

	/**
	 * Order follows HashMap key iteration, so it is not the order in which lists were created.
	 */
	public List getMusicMapNameList() {
		Iterator iter = mMapMusicList.keySet().iterator();
		List nameList = new ArrayList();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			nameList.add(key);
		}
		return nameList;
	}

	public OnlineNewsManager getOnlineNewsManager() {
		return mOnlineNewsManager;
	}

	public WindowManager.LayoutParams getWindowManagerLayoutParams() {
		return mWindowManagerLayoutParams;
	}

	public void handlMessageByToast(int msg) {
		initParams.handlMessageByToast(msg);
	}

	public void handleExceptionResult(AsyncTaskResult result) {
		initParams.handleExceptionResult(result);
	}

	public boolean isDuplicate(OnlineNewsInfo info) {
		return mOnlineNewsManager.isDuplicate(info);

	}

	/**
	 * Order matters: the image loader is set up before any image use, paths before the music
	 * lists, and saved names before initMusicList. mOnlineNewsManager and initParams are created
	 * last, so the online-news and message methods work only after onCreate has finished.
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		mContext = getApplicationContext();

		a_2.a(this);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).imageDownloader(new ServerImageDownloader(this)).build();
		ImageLoader.getInstance().init(config);
		initPath();
		// This must run before initMusicList, which reads mSavedMusicListNames to decide which saved
		// lists to load.
		LoadMusicListFormSP();
		initMusicList();

		mOnlineNewsManager = new OnlineNewsManager(mContext);
		initParams = new InitAppParams(mContext);
		mWindowManagerLayoutParams = new WindowManager.LayoutParams();
		new EmptyTask().execute();
	}

	/**
	 * Reads a comma-joined string; "a,b," splits to [a, b] because split drops trailing empty
	 * strings. Mode 0 is private to the app.
	 */
	void LoadMusicListFormSP() {
		String savedNames = "";
		SharedPreferences prefs = getSharedPreferences(
				"musiclist_strs", 0);
		savedNames = prefs.getString("musiclist_strs", "");
		if (savedNames.length() > 0)
			for (String listName : savedNames.split(","))
				mSavedMusicListNames.add(listName);
	}

	/**
	 * The list is switched only when the given name does not contain the current name; otherwise
	 * index is taken from the existing current list and playList is ignored. The chosen song is
	 * then sent to the service and recorded in history off the main thread.
	 */
	public void playMusicFileFromRank(String listName, int index, List playList) {

		if (!listName.contains(App.mCurMusicListName)) {
			App.mCurMusicListName = listName;
			mCurMusicList.clear();
			mCurMusicList.addAll(playList);
			Intent intent0 = new Intent("com.wwj.action.LISTUPDATE");
			sendBroadcast(intent0);
		}

		final MusicFile musicFile = (MusicFile) mCurMusicList.get(index);

		Intent intent = new Intent(this, MiGuMusicService.class);
		intent.setAction("com.obvirio.epaper.magazine.MUSIC_SERVICE");
		intent.putExtra("listPosition", index);
		intent.putExtra("url", musicFile.getFilePath());
		intent.putExtra("MSG", 1);
		startService(intent);

		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				// 添加历史纪录
				mMusicFileShelfManager.addMusicHistory(musicFile);

				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * The song is appended to history before the switch, so it ends up last: with three songs
	 * already there, it plays at listPosition 3.
	 */
	public void playMusicFileToHistoryList(MusicFile musicFile) {
		List list = (List) mMapMusicList.get("最近播放");
		if (list != null)
			list.add(musicFile);
		changMusicList("最近播放");

		Intent intent = new Intent(this, MiGuMusicService.class);
		intent.setAction("com.obvirio.epaper.magazine.MUSIC_SERVICE");
		intent.putExtra("listPosition", list.size() - 1);
		intent.putExtra("url", musicFile.getFilePath());
		intent.putExtra("MSG", 1);
		startService(intent);
	}

	/**
	 * Unknown list names return without switching. An out-of-range index still switches the
	 * current list but plays nothing.
	 */
	public void playMusicFileToList(String listName, int index) {

		if (!mMapMusicList.containsKey(listName))
			return;

		this.changMusicList(listName); // 切换当前列表
		List list = (List) mMapMusicList.get(listName);
		if (list != null && index < list.size()) {

			final MusicFile musicFile = (MusicFile) list.get(index);

			Intent intent = new Intent(this, MiGuMusicService.class);
			intent.setAction("com.obvirio.epaper.magazine.MUSIC_SERVICE");
			intent.putExtra("listPosition", index);
			intent.putExtra("url", musicFile.getFilePath());
			intent.putExtra("MSG", 1);
			startService(intent);

			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					// 添加历史纪录
					mMusicFileShelfManager.addMusicHistory(musicFile);

					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}

	}

	/**
	 * 释放全局悬浮音乐条对象
	 */
	public void releaseFloatingMusicBar() {
		if (mFloatingMusicBar != null) {
			mFloatingMusicBar.release();
			setFloatingMusicBar(null);
		}
	}

	/**
	 * 注册全局悬浮音乐条对象
	 * 
	 * @param floatingMusicBar
	 *            ：悬浮音乐条对象
	 */
	public void setFloatingMusicBar(FloatingMusicBar floatingMusicBar) {
		App.mFloatingMusicBar = floatingMusicBar;
	}

	public NewMainActivity setMainActivity(NewMainActivity activity) {
		this.mMainActivity = activity;
		return activity;
	}

	/**
	 * Every custom list plus "音乐测评" and "音乐动态" is saved, as they are not removed here; lists [a,
	 * b] are stored as "a,b," with a trailing comma.
	 */
	public void SaveMusicListToSP() {
		String str = "";
		SharedPreferences prefs = getSharedPreferences(
				"musiclist_strs", 0);
		// This replaces mSavedMusicListNames with the current map keys, minus the built-in lists. The
		// saved order follows HashMap iteration and is not fixed.
		mSavedMusicListNames = getMusicMapNameList();
		mSavedMusicListNames.remove("本地音乐");
		mSavedMusicListNames.remove("最近播放");
		mSavedMusicListNames.remove("下载管理");
		Iterator iter = mSavedMusicListNames.iterator();

		while (iter.hasNext()) {
			String key = (String) iter.next();
			str = str + key + ",";
		}

		prefs.edit().putString("musiclist_strs", str).commit();
	}

	public void setMiGuMusicService(MiGuMusicService miguMusicService) {
		mMiGuMusicService = miguMusicService;
	}

	public void setMusicActivity(NewMusicFullscreenActivity activity) {
		mMusicActivity = activity;
	}

	/**
	 * Sets the song's limit only when it is not yet set (zero or less), then saves it again
	 * through addMusicHistory; later calls for the same song do nothing.
	 */
	public void UpdateMusicTime(final int index, final int limit) {

		if (index < mCurMusicList.size()) {
			final MusicFile musicFile = (MusicFile) mCurMusicList.get(index);

			if (musicFile != null && musicFile.getLimit() <= 0) {
				musicFile.setLimit(limit);
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						mMusicFileShelfManager.addMusicHistory(musicFile);
						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();
			}
		}
	}

	/**
	 * Names of user playlists loaded from SharedPreferences, read by initMusicList and replaced on
	 * each SaveMusicListToSP.
	 */
	List mSavedMusicListNames = new ArrayList();

	// Task that does no work; started once from onCreate()
	public class EmptyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

}
