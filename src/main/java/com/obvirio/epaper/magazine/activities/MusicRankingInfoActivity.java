/*
 * Shows one music ranking: the title, subtitle and cover from the OnlineNewsResultInfo passed in
 * the intent, and a song list built from the ranking's web page. initData fetches that page on a
 * plain thread and posts message 1000, and the handler then runs parseHtml on the main thread to
 * collect song-page links into mMusicHtmlls. loadMusicOrder walks those links one at a time
 * through LoadMusicOrderTask and LoadMusicInfoTask; each success appends a MusicFile to
 * mMusicInfoList and advances mSongIndex, until the count label is set and the list refreshed.
 * Taps play from the tapped song, and the edit button adds a song to a named playlist.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.MusicFileShelfAdapter;
import com.obvirio.epaper.magazine.adapter.subItem.OnDataChangedListener;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.HttpUtils;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;
import com.obvirio.epaper.sharesdk.onekeyshare.ShareManager;
import com.obvirio.epaper.widget.CustomListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MusicRankingInfoActivity extends AbstractMusicFileActivity implements View.OnClickListener,
		OnDataChangedListener{
	OnlineNewsInfo subjectInfo;
	MagPrefs mMagPrefs;
	XmlResponse xmlResponse;
	
	private MusicFileShelfAdapter mMusicFileShelfAdapter;

	private final static String TAG_MMA = "mma";

	private ShareManager mShareManager = null;
	
	ScrollView container_scroll;
	CustomListView mMusiclist;
	ImageView musicAlbum;
	private TextView mSongNameTv;
	private TextView mSongSingerTv;
	private TextView mSongnumberTv;
	
	int mStartPosition = 0;
	OnlineNewsListResultInfo.OnlineNewsResultInfo mCurInfo = null;
	
	private View mEmptyLayout;
	
	private ImageLoader  mImageLoader;
	private DisplayImageOptions mOptions;

	private String mHtmlStr="";
	
	List mXmlSongList=new ArrayList();
	int mCurSongIndex = 0;

	List mp3Infos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsInitData = false;
		super.onCreate(savedInstanceState);
		
		mMagPrefs = new MagPrefs(this);
		mShareManager = new ShareManager(this);
		mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_refresh)
				.showImageForEmptyUri(R.drawable.icon_refresh).showImageOnFail(R.drawable.icon_refresh)
				.resetViewBeforeLoading(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer())
				.build();
		
		// initData must run before initView, which reads mCurInfo; the page fetch it starts
		// reports back through the main-thread handler, which cannot run until onCreate returns,
		// so listAdapter and the count view exist by then.
		initData();
		initView();
		loadData();
	}

	
	@Override
	public void onClick(View v) {
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Plays the whole list from its first song and closes this screen.
	 */
	public void onClickall(View _view){
		App.getApp().playMusicFileFromRank(mCurInfo.getTitle(),0,mMusicInfoList);
		finish();
	}
	
	/**
	 * Opens a dialog listing the user's playlists; picking one adds the song at row pos of
	 * listAdapter to that playlist.
	 */
	public void ChangeMusicView(final int pos){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard interact with the dialog's
		// content.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.dialog_music_menu_list);
		
		
	   	List mMusicMenuInfo=App.getApp().getMusicMapNameList();
	   	final List list = new ArrayList();
	   	list.clear();
	   	final CustomListView Dmusiclist = (CustomListView) window.findViewById(R.id.musics_menu_lv);
	   	// The listener reads list by position; the loop below fills list before any click can
	   	// arrive.
	   	Dmusiclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				dialog.dismiss();
				MusicRankingInfoActivity$MusicMenuInfo pinfo = (MusicRankingInfoActivity$MusicMenuInfo) list.get(position);
				if (null != pinfo) {
					MusicFile mMusicFile =listAdapter.getItemInfo(pos);
					App.getApp().addMapMusicByNameList(pinfo.getTitle(),mMusicFile);
					Toast.makeText(MusicRankingInfoActivity.this,"成功收藏至"+pinfo.getTitle()+"歌单!", Toast.LENGTH_SHORT).show();
				}
			}
	   	});
	    // Builds one entry per playlist name, skipping names that contain any of the three
	    // built-in list labels tested below.
	    Iterator it=mMusicMenuInfo.iterator();
	    while(it.hasNext())
	    {
	    	String mname=(String) it.next();
	    	MusicRankingInfoActivity$MusicMenuInfo mMenuInfo= new MusicRankingInfoActivity$MusicMenuInfo(MusicRankingInfoActivity.this);
	    	mMenuInfo.setTitle(mname);
	    	List mlist=App.getApp().getMapMusicList(mname);
	    	// getMapMusicList must return a list for every listed name, since its size is read
	    	// directly.
	    	mMenuInfo.setNum(mlist.size());
	    	if(mname.contains("本地音乐"))
	    	{
	    		continue;
	    	}
	    	else if(mname.contains("最近播放"))
	    	{
	    		continue;
	    	}
	    	else if(mname.contains("下载管理"))
	    	{
	    		continue;
	    	}else{
	    		mMenuInfo.setResid(R.drawable.ic_list_cate_music);
	    	}
	    	mMenuInfo.setResid(R.drawable.ic_tri_up);
	    	list.add(mMenuInfo);
	    }
	    MusicRankingInfoActivity$MyAdapter adapter = new MusicRankingInfoActivity$MyAdapter(this,MusicRankingInfoActivity.this,list);
	    Dmusiclist.setAdapter(adapter);
	    adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDataChanged(List MusicFileFolders) {
		
	}
	
	/**
	 * Reads the ranking info from the intent extras; without extras it shows a toast and finishes.
	 */
	@Override
	protected void initData() {
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			mStartPosition = bundle.getInt("position");
			mCurInfo = (OnlineNewsListResultInfo.OnlineNewsResultInfo) bundle.getSerializable("online_news_infos");
			mCurInfo.getTitle();
		} else {
			ToastUtil.ToastLong(this, R.string.download_file_not_exist);
			finish();
		}
		
		new Thread(){
			@Override
				public void run() {
					try {
						// Fetches the ranking page with GET and a 5000 ms connect timeout; only a
						// 200 response is read, and any other code or exception leaves the song
						// list empty.
						URL url= new URL(NetConnection.serverUrl(mCurInfo.getUrl()));
						HttpURLConnection connection=(HttpURLConnection) url.openConnection();
						connection.setRequestMethod("GET");
						connection.setConnectTimeout(5000);
						int code=connection.getResponseCode();
						if(code==200){
							InputStream is= connection.getInputStream();
							String result = HttpUtils.readMyInputStream(is);
							// Written on this background thread and read by parseHtml after the
							// handler message, so the message hand-off orders the write before the
							// read.
							HtmlStr=result ;
							mHandler.sendEmptyMessage(1000);
					  }
					} catch (Exception e) {
						e.printStackTrace();
					}				
				}
			}.start();
					
	}
	
	
	@Override
	public void initView() {
		this.setContentView(R.layout.fragment_music_album_detail);
		
		container_scroll = (ScrollView) this.findViewById(R.id.container_scroll);
		
		mMusiclist = (CustomListView) this.findViewById(R.id.musics_lv);
		musicAlbum = (ImageView) this.findViewById(R.id.music_album_detail);
		ImageView msonginfo_back = (ImageView) this.findViewById(R.id.songlist);
		msonginfo_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		 });
		
		mSongNameTv = (TextView) findViewById(R.id.songname_tv);
		mSongSingerTv = (TextView) findViewById(R.id.songsinger_tv);
		mSongnumberTv = (TextView) findViewById(R.id.songnumber_tv);
		
		if(null != mCurInfo){
			mSongNameTv.setText(mCurInfo.getTitle());
			mSongSingerTv.setText(mCurInfo.getSubTitle());
			mImageLoader.displayImage(mCurInfo.getBigImg(), musicAlbum, mOptions);
		}
		
		// Long-clicking a row toggles its line: long-clicking row 2 sets currentPosition to 2, and
		// doing it again resets it to -1.
		mMusiclist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int index, long id) {
				if (listAdapter.currentPosition == index) {
					listAdapter.currentPosition = -1;
				} else {
					listAdapter.currentPosition = index;
				}
				listAdapter.notifyDataSetChanged();
				return true;
			}

		});
		// The adapter shares mMusicInfoList by reference, so songs appended by LoadMusicInfoTask
		// appear after notifyDataSetChanged.
		listAdapter=new MusicRankingInfoActivity$MusicListAdapter2(MusicRankingInfoActivity.this,MusicRankingInfoActivity.this, mMusicInfoList,false);
		mMusiclist.setAdapter(listAdapter);
		mMusiclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MusicFile musicfile = (MusicFile) mMusicInfoList.get(position);
				// Only playable files start playback, but the highlight is cleared on any tap.
				if(musicfile.isCanPlaying()){
			     	 App.getApp().playMusicFileFromRank(mCurInfo.getTitle(),position,mMusicInfoList);
				}
			     listAdapter.currentPosition = -1;
			     listAdapter.notifyDataSetChanged();
			}
		});		
	}
	
	@Override
	public void loadData() {
		
	}
	
	MusicRankingInfoActivity$MusicListAdapter2  listAdapter;
	
	
	/**
	 * Songs in load order; shared with listAdapter and handed to the player.
	 */
	List mMusicInfoList = new ArrayList();
	 
	/**
	 * Song-page links found by parseHtml, consumed in order by loadMusicOrder.
	 */
	List mMusicHtmlls;
	/**
	 * Page URL of the song being loaded, copied into its MusicFile by LoadMusicInfoTask.
	 */
	protected String song_Page_Url;
	/**
	 * Index of the next entry in mMusicHtmlls to load; only LoadMusicInfoTask advances it.
	 */
	int mSongIndex=0;
	String HtmlStr="";
	
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there,
	 * where parseHtml can touch views and start AsyncTasks.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				parseHtml();
		 }
		}
	};
	
	void parseHtml(){
		mMusicHtmlls=new ArrayList();
		try {
			// Jsoup.parse is given no base URI, so "abs:href" resolves only links that are already
			// absolute; relative ones come back empty and fail the filter below.
			Document doc=Jsoup.parse(HtmlStr);
			Elements links = doc.select("a[href]");
			for (Element link : links) {
				String href = link.attr("abs:href");
				if(href.indexOf(";x_type=music")!=-1){
					mMusicHtmlls.add(href);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when parsing failed or found no links, in which case loadMusicOrder shows a
		// count of 0.
		loadMusicOrder();
	}
	 
	
	/**
	 * Either starts the task for the link at mSongIndex or, once every link has been used, shows
	 * the total: with 3 links, three order/info pairs move mSongIndex from 0 to 3, and the label
	 * then reads 共有3首歌.
	 */
	final void loadMusicOrder() {
		
		if(mSongIndex<mMusicHtmlls.size()){
			song_Page_Url=(String) mMusicHtmlls.get(mSongIndex);
			MusicRankingInfoActivity$LoadMusicOrderTask loadMusicOrderTask = new MusicRankingInfoActivity$LoadMusicOrderTask(this, this);
			if (Utils.isHoneycombOrHigher()) {
				loadMusicOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { song_Page_Url });
				} else {
					loadMusicOrderTask.execute(new String[] { song_Page_Url });
				}
			
		}else{
			String song_number=String.valueOf(mMusicInfoList.size());
			mSongnumberTv.setText("共有"+song_number+"首歌");
			listAdapter.notifyDataSetChanged();
		}
		
				
	}
	
	
	/**
	 * Removes every ":8080" in the URL, so "host:8080/a.mp3" becomes "host/a.mp3"; URLs without it
	 * come back unchanged. The argument must not be null.
	 */
	final String convertPreviewUrl(String url) {
		if (url.contains(":8080")) {
			return url.replace(":8080", "");
		} else {
			return url;
		}
	}

}
