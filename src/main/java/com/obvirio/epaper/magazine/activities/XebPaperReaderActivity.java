/*
 * Reads one downloaded XEB magazine issue in an activity that switches between three views chosen
 * by block type: a cover image (type 5), a content table (type 6) with a category nav bar, paged
 * headline lists and a photo grid, and article pages (type 0) shown in WebViews inside a page-flip
 * widget. onCreate resolves the issue, builds the views through initUI and then starts
 * PaperReaderThread. That thread opens the XebParser, precaches the cover and navigation data, and
 * posts the cover to m_xebHandler for the first render. Most navigation paths call preCacheBlock
 * and then renderBlock, which also records mCurrentBlockInfo. While articles are flipped,
 * validateView keeps the previous and next pages loaded with their neighbouring records.
 * exitReader saves lastReadPosition before closing the parser.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norronex.xeb.model.CompressedRecord;
import com.norronex.xeb.model.RecordDecoder;
import com.norronex.xeb.model.XebRecord;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.file.FileUtil;
import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.adapter.BaseNavAdapter;
import com.obvirio.epaper.magazine.adapter.NewsPhotoGridAdapter;
import com.obvirio.epaper.magazine.adapter.NewsTitleListAdapter;
import com.obvirio.epaper.magazine.api.MvApi;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.core.StatisticsRequest;
import com.obvirio.epaper.magazine.core.cache.BitmapCacheManagerImpl;
import com.obvirio.epaper.magazine.entity.Bookmark;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.html.DefaultHtmlFetcherImpl;
import com.obvirio.epaper.magazine.html.XebNaviNode;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.BookmarkManager;
import com.obvirio.epaper.magazine.mag.MagazineShelfManager;
import com.obvirio.epaper.magazine.service.NotificationManagerImpl;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.AccountManager.OnUserLoginLisenter;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xeb.XebParser;
import com.obvirio.epaper.sharesdk.onekeyshare.ShareManager;
import com.obvirio.epaper.widget.FlipPageWidget;
import com.obvirio.epaper.widget.IFlipWidgetListener;
import com.obvirio.epaper.widget.MediaPlayReminderDialog;
import com.obvirio.epaper.widget.NavItemView;
import com.obvirio.epaper.widget.NavView;
import com.obvirio.epaper.xeb.XebInteractive;
import com.obvirio.epaper.xeb.XebUtil;
import com.obvirio.epaper.xeb.provider.XebContentProvider;
import com.obvirio.epaper.magazine.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the login callbacks so a failed music or MV login can open the account screen, and
 * the flip callbacks so article paging and the content-table pager keep the reader state in step.
 */
public class XebPaperReaderActivity extends XebReaderActivity implements
		OnUserLoginLisenter, IFlipWidgetListener {

	/**
	 * Compared with getSimpleName() of the switcher's current child to tell which of its two views
	 * is showing, so a subclass of either view would not match.
	 */
	private static final String GridViewClassName = "GridView";
	private static final String FlipPageClassName = "FlipPageWidget";

	/**
	 * Root of the content-table layout; renderBlock adds it to mViewContainer below the head bar
	 * for type 6 blocks.
	 */
	private ViewGroup mViewGroupContentTable;
	// 切换内容目录，有列表和图片两个view切换
	private ViewSwitcher mSwitcherContentTable;
	/**
	 * Photo grid that is one of the two switcher children; its adapter is built lazily by
	 * genPhotoGridAdapater the first time it is needed.
	 */
	GridView mGridViewContentTable;
	/**
	 * Horizontal pager that holds one headline ListView per category, each tagged with its
	 * category title so snapToScreenByTag can find it.
	 */
	FlipPageWidget mListViewContainer;
	/**
	 * Category bar above the content table; its item views carry the same title tags as the pages
	 * in mListViewContainer.
	 */
	private NavView mTopNavbar;

	/**
	 * Set once renderBlock has built the nav bar and category pages, so later visits to the
	 * content table reuse them instead of adding duplicate pages.
	 */
	private boolean isContentLoaded = false;
	/**
	 * Set by onForwardClicked and cleared on every ACTION_DOWN in dispatchTouchEvent; while true,
	 * touches go straight to the superclass without resetting flip directions.
	 */
	private boolean isForwardMode = false;
	/**
	 * Only ever read and cleared in dispatchTouchEvent, where a true value swallows one touch
	 * event and then resets.
	 */
	private boolean isForwadClickMode = false;

	private LayoutInflater mInflater;
	/**
	 * One adapter per visible category, indexed like the nav bar items; a slot stays null if
	 * addIndexListWithPic fails for that category.
	 */
	private NewsTitleListAdapter[] adapter = null;

    // 当前正在读取的XEB数据块
    private XebRecord mCurrentBlockInfo;

	/**
	 * Its login callbacks are delivered to this activity; ReaderWebViewClient calls autoLogin on
	 * it when a media link is opened while offline.
	 */
	AccountManager mAccountManager;
	/**
	 * Same object as this; the MV dialog in ReaderWebViewClient uses it as the context for dialogs
	 * and activity starts.
	 */
	Activity mActivity;
	// ma core parts
	Magazine mPaperInfo;
	/**
	 * Created and initialised on PaperReaderThread, so it is null until that thread runs; several
	 * handlers check it for null before use.
	 */
	XebParser mXebParser;
	/**
	 * Used to look up the issue by id, to mark it read, and to clean the shelf in onDestroy.
	 */
	private MagazineShelfManager mPaperShelfManager;
	private ShareManager mShareManager;

    /**
     * Fed every touch on the cover image by onCoverPageTouchListener; its listener opens the
     * content table on a leftward fling.
     */
    GestureDetector mCoverPageGestureDetector;

	/** List<XebNaviNode> 		cached for memory					*/
	List 						mTotalNavList;
    /** 新闻, 报刊的图片列表Caching                                   */
    private Map                 mIndexImgIdList;
    /** List<String>            cached title to adapter properly    */
    private List 				mCategoriesList;

	/**
	 * Holds the reminder flags for music listening and for the last-read prompt; onCreate resets
	 * the last-read flag before loading starts.
	 */
	MagPrefs mMagPrefs;
	/**
	 * Built in onCreate as in-memory cached, RGB_565 image options shared by the cover image and
	 * the headline adapters.
	 */
	protected DisplayImageOptions mOptions;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Share fields filled by onForwardClicked from the current article's HTML and read by
	 * buildWeiBoContent; they are cleared at the start of each share.
	 */
	protected String mImagePath = null;
	protected String mAid = null;
	protected String mTitle = null;
	/**
	 * Block id of the last article the user reached through a headline tap or a completed flip;
	 * exitReader stores it on the issue.
	 */
	int lastReadPosition = 0;

	/**
	 * Shared by the back and forward buttons of the head bar built in initFlipPageHead.
	 */
	private View.OnClickListener headBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.button_reader_back) {
				backToContable();
			} else if (v.getId() == R.id.button_reader_forward) {
				onForwardClicked();
			}
		}
	};

	/**
	 * Returning false leaves the long press unconsumed, so the WebView's own long-click handling
	 * still runs after the save dialog is offered.
	 */
	private View.OnLongClickListener mWebViewLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			webImageSaveAs((WebView) v);
			return false;
		}
	};

    /**
     * Reacts only to taps on images. When the bookmark title of the current page contains `|视频`
     * and the photo grid has no items, it shows the no-content toast.
     */
    private View.OnClickListener mWebViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof WebView) {
                WebView.HitTestResult result =((WebView) v).getHitTestResult();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String title = fetchCurrentBookmarkText(20);
                    if (title.contains("|视频")) {
                        if (mGridViewContentTable.getAdapter() == null || mGridViewContentTable.getAdapter().getCount() <= 0) {
                            ToastUtil.ToastLong(getBaseContext(), R.string.toast_message_no_content_detected);
                        }
                    }
                }
            }
        }
    };

	/**
	 * Opens the article behind a headline row: its block is precached, rendered, and its id saved
	 * as lastReadPosition for exitReader.
	 */
	private AdapterView.OnItemClickListener navTitleClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(final AdapterView<?> parent, View view,
				int position, long id) {
			Object item = parent.getItemAtPosition(position);
			if (item instanceof XebNaviNode) {
				XebNaviNode node = (XebNaviNode) item;
				if (mXebParser != null) {
					XebRecord block = mXebParser.getBlockInfo(node.getBlockId());
					preCacheBlock(block);
					renderBlock(block);
					lastReadPosition = block.getId();
				}
			}

		}
	};

	/**
	 * Opens the block behind a photo grid cell like navTitleClickListener does, but without
	 * updating lastReadPosition.
	 */
	private AdapterView.OnItemClickListener navPhotoClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(final AdapterView<?> parent, View view,
				int position, long id) {
			Object item = parent.getItemAtPosition(position);
			if (item instanceof XebNaviNode) {
				XebNaviNode node = (XebNaviNode) item;
				if (mXebParser != null) {
					XebRecord block = mXebParser.getBlockInfo(node.getBlockId());
					preCacheBlock(block);
					renderBlock(block);
				}
			}

		}
	};

	/**
	 * When a nav bar item starts moving, the photo grid is swapped out for the headline pager,
	 * which then jumps to the page tagged with that item's category title.
	 */
	private NavView.MoveListener navMoveListener = new NavView.MoveListener() {

		@Override
		public void moveStart(View cusView) {
			switchToListView();
			String tag = (String) cusView.getTag();
			if (!TextUtils.isEmpty(tag)) {
				mListViewContainer.snapToScreenByTag(tag);
			}
		}

		@Override
		public void moveEnd(View cusView) {

		}
	};

    /**
     * Always returns true so the detector receives the full gesture sequence from ACTION_DOWN
     * onward, which onFling needs.
     */
    private View.OnTouchListener onCoverPageTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mCoverPageGestureDetector != null) {
                mCoverPageGestureDetector.onTouchEvent(event);
            }
            return true;
        }
    };

	/*
	 * Handler for processing render the target page.
	 */
	Handler m_xebHandler = new Handler() {
		// Receives the message posted by PaperReaderThread: obj is the cover record and arg1 the
		// stored last-read block id. A null mViewContainer means onDestroy already ran, so the
		// message is dropped.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && mViewContainer != null) {
                final XebRecord currentBlockInfo = (XebRecord)msg.obj;
                final int blockPosition = msg.arg1;
                // With a stored position above 0 and the reminder not turned off, the user is
                // asked whether to resume; otherwise the cover is rendered directly.
                if (blockPosition > 0 && !mMagPrefs.isLastReadNotRemind()) {
                    showReadLastPositionDialog(blockPosition, currentBlockInfo);
                } else {
                    renderBlock(currentBlockInfo);
                }
			}
		};
	};

    /**
     * Handles the media-play reminder for music links. The positive button opens SettingActivity
     * when the Wi-Fi reminder setting applies, and otherwise orders the song behind song_Page_Url.
     */
    DialogInterface.OnClickListener mRemindDialog = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				if (mMagPrefs.isNeedRemindForMusicListenByWifiSetting()) {
					// Set connection type
					Intent intent = new Intent();
					intent.setClass(XebPaperReaderActivity.this, SettingActivity.class);
					startActivity(intent);
				} else {
					loadMusicOrder(song_Page_Url);
				}
				break;

			default:
				break;
			}
		}
	};

	/* top title & forward button's navigation */
	private void initFlipPageHead() {
		// Inflated without attaching so renderBlock can place it at the top of mViewContainer for
		// both the content table and the article view.
		mFlipPageHead = LayoutInflater.from(this).inflate(
				R.layout.xeb_activity_read_paper_head, mViewContainer, false);
		TextView titleView = (TextView) mFlipPageHead
				.findViewById(R.id.title_top_bar);
		Button buttonBack = (Button) mFlipPageHead
				.findViewById(R.id.button_reader_back);
		Button buttonForward = (Button) mFlipPageHead
				.findViewById(R.id.button_reader_forward);
		buttonForward.setBackgroundResource(R.drawable.button_reader_forward_selector);
		// make the button show
		buttonBack.setVisibility(View.VISIBLE);
		buttonBack.setOnClickListener(headBtnOnClickListener);
		buttonForward.setOnClickListener(headBtnOnClickListener);
		if (mPaperInfo != null) {
			titleView.setText(mPaperInfo.getProductName());
		}
	}

	/**
	 * Must run before PaperReaderThread starts, because the first handler message renders into the
	 * views and the inflater created here.
	 */
	private void initUI() {
		initFlipPageHead();
        // The activity listens to both the article flip widget and the headline pager, so
        // onFlipStarted and onFlipCompleted are shared by both.
        if (mFlipPageWidget != null) {
		    mFlipPageWidget.addListener(this);
        }
		mViewGroupContentTable = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.xeb_layout_content_table, mViewContainer, false);
		mSwitcherContentTable = (ViewSwitcher) mViewGroupContentTable
				.findViewById(R.id.switcher_content_table);
		mListViewContainer = (FlipPageWidget) mSwitcherContentTable
				.findViewById(R.id.flip_page_layout);
        if (mListViewContainer != null) {
		    mListViewContainer.addListener(this);
        }
		mGridViewContentTable = (GridView) mSwitcherContentTable
				.findViewById(R.id.grid_view);
		// Only the grid gets a listener here; each headline ListView gets navTitleClickListener
		// when addIndexListWithPic creates it.
		mGridViewContentTable.setOnItemClickListener(this.navPhotoClickListener);
		mTopNavbar = (NavView) mViewGroupContentTable
				.findViewById(R.id.navview);
		mTopNavbar.setPadding(0, 3, 0, 0);

		mInflater = LayoutInflater.from(getBaseContext());

        mCoverPageGestureDetector = new GestureDetector(new CoverPageGestureDetector(this));
	}

	/**
	 * 设置WebView的属性
	 * 
	 * @param view
	 *            - the page parent view that before attach to the viewgroup.
	 * @param record
	 *            - the xeb record.
	 */
	private void initWebView(View view, XebRecord record) {
		if (view != null) {
			view.setTag(record);
			WebView webView = (WebView) view.findViewById(R.id.reader_web_view);
			webView.setWebViewClient(new ReaderWebViewClient(this));
			WebSettings s = webView.getSettings();
			webView.setOnClickListener(mWebViewClickListener);
			webView.setOnLongClickListener(mWebViewLongClickListener);
			s.setSupportZoom(false);
			s.setCacheMode(WebSettings.LOAD_NO_CACHE);
			s.setDefaultTextEncodingName("UTF-8");
			s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// Applies the configured font size to the current, previous and next pages, not just
			// this one, before the new content loads.
			if (mConfigureManager != null) {
				this.onFontChanged(mConfigureManager.getFontSettingValue());
			}
			webView.loadUrl("file://" + mXebParser.getCachePath()
					+ record.getId());
		}
	}

	private void backToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putBoolean("key_tab_mag", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// launch to login activity;

    private void launchToLogin() {
    	Intent intent = new Intent();
		intent.setClass(this, AccountManagementActivity.class);
		startActivity(intent);
    }

	/**
	 * On Honeycomb and later the task goes to the thread-pool executor, so it runs in parallel
	 * instead of queuing behind other AsyncTasks on the default serial executor.
	 */
	final void loadMusicOrder(final String url) {
		if (Utils.isHoneycombOrHigher()) {
			new LoadMusicOrderTask(this, this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, url);
		} else {
			new LoadMusicOrderTask(this, this).execute(url);
		}
	}

	private void onFontChangedWebView(final WebView webView,
			final String text_size) {
		// Maps the setting text against R.array.text_font_size: entry 0 gives LARGEST, entry 2
		// gives SMALLER, and any other value gives LARGER. The array needs at least three entries.
		if (webView != null) {
			String[] settings = getResources().getStringArray(
					R.array.text_font_size);
			// 设置文字字号
			if (settings[0].equals(text_size)) {
				webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
			} else if (settings[2].equals(text_size)) {
				webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
			} else {
				webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			}
		}
	}

	/**
	 * 预缓存数据块,同时缓存内容数据块
	 * 
	 * @param block
	 *            - 目标数据块.
	 */
	final void preCacheBlock(XebRecord block) {
		// Cover blocks need no caching. The content-table block is decoded once into the
		// navigation lists. Every other block is written to the cache directory that initWebView
		// loads from.
		if (block != null && mXebParser != null) {
			if (block.getType() == 5) {
				return;
			} else if (block.getType() == 6) {
				// Runs at most once per activity, because mTotalNavList stays set afterwards. If
				// the block data is not a CompressedRecord, the lists stay null and renderBlock
				// leaves the content table unbuilt.
				if (mTotalNavList == null) { // 还没有加载和缓存NavList
					RecordDecoder decoder = mXebParser.loadBlockData(block);
					if (decoder instanceof CompressedRecord) {
						byte[] bytes = ((CompressedRecord) decoder).getData();

						DefaultHtmlFetcherImpl fetcher = new DefaultHtmlFetcherImpl();
						// The navigation HTML is decoded as GBK before the fetcher splits it into
						// nodes, category titles and a category-to-image-block map.
						fetcher.init(bytes, "GBK");
						mTotalNavList = fetcher.fetch();
                        // cached for title list to display properly
						mCategoriesList = fetcher.getCategoryList();
						mIndexImgIdList = fetcher.getIndexImgIdList();
					}
				}
			} else {
				try {
					// 预缓存
					mXebParser.saveCacheBlock(block, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取阅读的期刊对象
	 */
	private void readPaper() {
		// Clears the current notification and marks the issue as read on the shelf; it does
		// nothing when no issue was resolved.
		if (mPaperInfo != null) {
			NotificationManagerImpl.getInstance(this).clearCurNotification();
			// 更新阅读状态
			mPaperShelfManager.readMagazine(mPaperInfo);
		}
	}

	/**
	 * 返回上一层时,更新状态 for backToContable()
	 */
	private void stateAfterBack() {
		// If the photo grid is showing, clears the nav bar's focus so no category stays
		// highlighted; called after returning to the content table and on resume.
		if (mSwitcherContentTable.getCurrentView().getClass().getSimpleName()
				.equals(GridViewClassName)) {
			if (mTopNavbar != null) {
				mTopNavbar.clearSelfFoucs();
			}
		}
	}

	/**
	 * Switch To Audio Page
	 */
	private void switchToAudioGrid() {
		// Opens the first navigation node whose text ends with `|音频` and stops there; with no such
		// node, a toast is shown. mTotalNavList must already be loaded.
		boolean isExist = false;
		for (int i = 0; i < mTotalNavList.size(); i++) {
			XebNaviNode node = (XebNaviNode) mTotalNavList.get(i);
			if (node.getText().endsWith("|音频")) {
				XebRecord block = mXebParser.getBlockInfo(node.getBlockId());
				isExist = true;
				preCacheBlock(block);
				renderBlock(block);
				break;
			}
		}
		if (!isExist) {
			ToastUtil.ToastShort(getBaseContext(),
					R.string.toast_message_no_content_detected);
		}
	}

	/**
	 * Switch to the head text list
	 */
	final void switchToListView() {
		// The switcher has two children, so showNext moves from the grid to the headline pager;
		// when the pager already shows, nothing changes.
		if (mSwitcherContentTable != null) {
			if (mSwitcherContentTable.getCurrentView().getClass()
					.getSimpleName().equals(GridViewClassName)) {
				mSwitcherContentTable.showNext();
			}
		}
	}

    private void addIndexListWithPic(String title, int position) {
        // Collects every navigation node whose title equals this category, keeping their order
        // from mTotalNavList.
        final List list = new ArrayList();
        for (int index = 0; index < mTotalNavList.size(); ++index) {
            Object item = mTotalNavList.get(index);
            XebNaviNode node = (XebNaviNode) item;
            if (node.getTitle().equals(title)) {
                list.add(node);
            }
        }

        try {
            String blockId = (String) mIndexImgIdList.get(title);
            ListView listIndicator = (ListView)mInflater.inflate(R.layout.index_layout, null);
            if (blockId == null) {
                adapter[position] = new NewsTitleListAdapter(this, list, null);
                adapter[position].init(mImageLoader, mOptions);
            } else {
                // 预缓存新闻图片ID.
                XebRecord imgRecord = mXebParser.getBlockInfo(Integer.parseInt(blockId));
                mXebParser.saveCacheBlock(imgRecord, true);

                String imagePath = "file://" + mXebParser.getCachePath() + blockId;
                adapter[position] = new NewsTitleListAdapter(this, list, imagePath);
                adapter[position].init(mImageLoader, mOptions);
            }
            listIndicator.setAdapter(adapter[position]);
            listIndicator.setOnItemClickListener(navTitleClickListener);
            listIndicator.setTag(title);

            // The pager's pages are added in the same order as the nav bar items, so page index
            // and nav index stay aligned for onFlipStarted.
            mListViewContainer.addView(listIndicator);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Switch to the Photo grid page
	 */
	private void switchToPhotoGrid() {
		// The grid adapter is built on first use. The switcher only moves to the grid when it has
		// items; an empty grid shows a toast instead.
		mTopNavbar.clearSelfFoucs();
		if (mSwitcherContentTable != null) {
			if (mGridViewContentTable.getAdapter() == null) {
				mGridViewContentTable.setAdapter(genPhotoGridAdapater());
			}
			if (mGridViewContentTable.getAdapter() != null
				&& mGridViewContentTable.getAdapter().getCount() > 0) {
				if (mSwitcherContentTable.getCurrentView().getClass()
						.getSimpleName().equals(FlipPageClassName)) {
					mSwitcherContentTable.showNext();
				}
			} else {
				ToastUtil.ToastLong(getBaseContext(),
						R.string.toast_message_no_content_detected);
			}
		}
	}

	private NewsPhotoGridAdapter genPhotoGridAdapater() {
		final List list = new ArrayList();
		for (int i = 0; i < mTotalNavList.size(); i++) {
			Object item = mTotalNavList.get(i);
			XebNaviNode node = (XebNaviNode) item;
			if (node.getTitle().equals("图片")) {
				list.add(node);
			}
		}

		List imagePaths = new ArrayList(list.size());
		for (int i = 0; i < list.size(); i++) {
			XebRecord record = mXebParser
					.getBlockInfo(((XebNaviNode) list.get(i)).getBlockId());
			// 预缓存图片
			preCacheBlock(record);
			RecordDecoder decoder = mXebParser.loadBlockData(record);
			imagePaths.add(((CompressedRecord) decoder).getData());
		}
		NewsPhotoGridAdapter adapater = new NewsPhotoGridAdapter(
				this, list, imagePaths, "file://" + mXebParser.getCachePath());

		return adapater;
	}

	/**
	 * Switch to the video page
	 */
	private void switchToVideoGrid() {
		// Same lookup as switchToAudioGrid, but for the first node whose text ends with `|视频`.
		boolean isExist = false;
		for (int i = 0; i < mTotalNavList.size(); i++) {
			XebNaviNode node = (XebNaviNode) mTotalNavList.get(i);
			if (node.getText().endsWith("|视频")) {
				XebRecord block = mXebParser.getBlockInfo(node.getBlockId());
				isExist = true;
				preCacheBlock(block);
				renderBlock(block);
				break;
			}
		}
		if (!isExist) {
			ToastUtil.ToastShort(getBaseContext(),
					R.string.toast_message_no_content_detected);
		}
	}

	/**
	 * 验证视图,保证前后页视图都拥有对应各自的Record.
	 * 
	 * @param direction
	 *            - 要验证的方向：1 为上一页，其他为下一页
	 */
	final void validateView(int direction) {
		// Does nothing before the first block has been rendered.
		if (mCurrentBlockInfo != null) {

			XebRecord blockInfo = null;

			if (direction == 1) {
				blockInfo = mXebParser.getPreviousBlock(mCurrentBlockInfo);
			} else {
				blockInfo = mXebParser.getNextBlock(mCurrentBlockInfo);
			}
			// A missing neighbour, an invalid one, or one that is not an article page blocks
			// flipping in that direction, so the reader never flips onto the cover or the content
			// table.
			if (blockInfo == null || !blockInfo.isValid()
					|| blockInfo.getType() != 0) {
				mFlipPageWidget.stopFlipPage(direction);
				return;
			}

			View checkingView = null;
			if (direction == 1) {
				checkingView = mFlipPageWidget.getPreView();
			} else {
				checkingView = mFlipPageWidget.getNextView();

			}
			// A reused page view that still shows another record, or one never loaded, gets the
			// neighbour cached and loaded. A view already tagged with the neighbour's id is left
			// alone to avoid reloading it.
			if (checkingView != null) {
				Object obj = checkingView.getTag();
				if (obj != null && obj instanceof XebRecord) {
					if (((XebRecord) obj).getId() != blockInfo.getId()) {
						// if not same id, pre cache the content.
						preCacheBlock(blockInfo);
						initWebView(checkingView, blockInfo);
					}
				} else {
					// if not inited
					preCacheBlock(blockInfo);
					initWebView(checkingView, blockInfo);
				}
			}
		}
	}

	private void viewInteractive(XebInteractive interactive) {
	}

    /**
     * Only plain images are handled. The image URL minus XebContentProvider.BASE_URI_LEN leading
     * characters is the source path. For a source path ending in "/p1" on a page titled "Title",
     * the copy goes to the key_image folder as "Title_p1.jpg".
     */
    final void webImageSaveAs(final WebView webView) {
        WebView.HitTestResult result = webView.getHitTestResult();
        Log.d("hit type = " + result.getType());
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            final String srcPath = result.getExtra()
                    .substring(XebContentProvider.BASE_URI_LEN);
            String destFileName = srcPath.substring(srcPath
                    .lastIndexOf(File.separator) + 1);

            LocalFileManager localFileManager = new LocalFileManager(this);
            String strFilePath = localFileManager
                    .getPath("key_image");

            StringBuilder sbDestPath = new StringBuilder();
            sbDestPath.append(strFilePath);
            sbDestPath.append(File.separator);
            sbDestPath.append(webView.getTitle());
            sbDestPath.append("_");
            sbDestPath.append(destFileName);
            sbDestPath.append(".jpg");

            Log.d("srcPath = " + srcPath);
            Log.d("sbDestPath = " + sbDestPath);

            final String destPath = sbDestPath.toString();
            String[] saveItem = { "保存图片" };

            // A one-item dialog. Choosing the item copies the file on a CopyFileTask, using the
            // parallel executor on Honeycomb and later.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(saveItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            if (Utils.isHoneycombOrHigher()) {
                                new CopyFileTask(XebPaperReaderActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, srcPath, destPath);
                            } else {
                                new CopyFileTask(XebPaperReaderActivity.this).execute(srcPath, destPath);
                            }
                            break;
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } else if (result.getType() != WebView.HitTestResult.IMAGE_ANCHOR_TYPE) {
            result.getType();
        }
    }

	// ----- Method From the superclass.

	@Override
	protected void addBookmark() {
		// Bookmarks are allowed only on article pages. The position saved is the block id, and the
		// label is the page title cut to 20 characters. An existing bookmark at that position is
		// reported instead of added twice.
		BookmarkManager manager = new BookmarkManager(getBaseContext());
		if (mPaperInfo != null && mCurrentBlockInfo != null) {
			if (mCurrentBlockInfo.getType() != 0) {
				ToastUtil.ToastShort(getBaseContext(),R.string.toast_message_bookmark_failed);
				return;
			}
			int position = mCurrentBlockInfo.getId();
			String text = fetchCurrentBookmarkText(20); // 书签内容默认为当前，取20个字符
			if (TextUtils.isEmpty(text)) {
				ToastUtil.ToastShort(getBaseContext(),R.string.toast_message_bookmark_failed);
				return;
			}

			if (manager.isExistBookmark(mPaperInfo, position)) {
				ToastUtil.ToastShort(getBaseContext(),R.string.toast_message_exist_bookmark);
				return;
			}
			if (manager.addBookmark(mPaperInfo, position, text)) {
				ToastUtil.ToastShort(getBaseContext(),R.string.toast_message_bookmark_successed);
			}
		} else {
			Log.v("the paper or current block info is null");
		}
	}

	@Override
	protected void backToContable() {
		// The back button depends on the current block type: on the cover it finishes, on the
		// content table it goes through exitReader so the read position is saved, and on an
		// article it returns to the content table.
		if (mXebParser == null) {
			finish();
			return;
		}
		// Before the first render there is no current block, so it is treated as the content
		// table.
		if (mCurrentBlockInfo == null) {
			mCurrentBlockInfo = mXebParser.loadContentTableBlockInfo();
		}
		if (mCurrentBlockInfo.getType() == 5) {
			finish();
		} else if (mCurrentBlockInfo.getType() == 6) {
			exitReader();
		} else if (mCurrentBlockInfo.getType() == 0) {
			View view = mFlipPageWidget.getCurrentView();
			if (view != null) {
				WebView webView = (WebView) view.findViewById(R.id.reader_web_view);
				// Clears the article WebView before it leaves the screen, so stale content is not
				// seen when it is shown again.
				webView.clearView();
			}
			XebRecord blockInfo = mXebParser.loadContentTableBlockInfo();
			renderBlock(blockInfo);
			stateAfterBack();
		}
	}

	/**
	 * 组合微博分享信息，包含三个信息资料
	 * 
	 * @return 正文，为三个信息组合
	 */
	public String buildWeiBoContent() {
		// Joins the title, the issue name in book-title marks, and the share link. With title "T",
		// name "P" and link "A", the text is "T 来自于《P》  A"; empty parts are skipped.
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(mTitle)) {
			builder.append(mTitle);
		}
		if (mPaperInfo != null
				&& !TextUtils.isEmpty(mPaperInfo.getProductName())) {
			builder.append(" 来自于《");
			builder.append(mPaperInfo.getProductName());
			builder.append("》 ");
		}
		if (!TextUtils.isEmpty(mAid)) {
			builder.append(" "+mAid);
		}
		return builder.toString();

	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isFilp = false;
		// Each new touch starts by leaving forward mode, so the flag set by onForwardClicked lasts
		// only until the next press.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			isForwardMode = false;
		}

		// 如果正在显示的是封面、不执行翻页事件
        boolean isContentView = (mCurrentBlockInfo != null && mCurrentBlockInfo.getType() == 5);
        if (isContentView) {
            renderBlock(mXebParser.loadContentTableBlockInfo());
            stateAfterBack();
        } else if (isForwadClickMode || isForwardMode || mFlipPageWidget.isFlipNext() || mFlipPageWidget.isFlipPre()) {
			if (isForwadClickMode && !isForwardMode) {
				isForwadClickMode = false;
			} else {
				isFilp = super.dispatchTouchEvent(ev); // FlipPage will do the
														// flip page handle.
			}
		} else {
			// Set up the flippable directions
			XebRecord blockInfo = mXebParser.getPreviousBlock(mCurrentBlockInfo);
			if (blockInfo != null
					&& blockInfo.isValid()
					&& blockInfo.getType() == 0) {
				blockInfo = mXebParser.getNextBlock(mCurrentBlockInfo);
				if (blockInfo != null
						&& blockInfo.isValid()
						&& blockInfo.getType() == 0) {
					mFlipPageWidget.startFlipPage(1);
					mFlipPageWidget.startFlipPage(2);
				} else {
					mFlipPageWidget.startFlipPage(1);
				}
			} else {
				mFlipPageWidget.startFlipPage(2);
			}
			isFilp = super.dispatchTouchEvent(ev);
		}
		return isFilp;
	}

	@Override
	protected void exitReader() {
		// Stores the last article reached on the issue before dropping it, so the next open can
		// offer to resume there.
		if (mPaperInfo != null) {
            MagazineShelfManager magazineShelfManager = new MagazineShelfManager(this);
            magazineShelfManager.updateMagazineLastReadPosition(mPaperInfo, lastReadPosition);
			mPaperInfo = null;
			mCurrentBlockInfo = null;
		}
		// Closing and nulling the parser here means later handlers that check mXebParser for null
		// do nothing after exit.
		if (mXebParser != null) {
			mXebParser.close();
			mXebParser = null;
		}
		finish();
	}

	/**
	 * 获取当前书签内容,一般取网页内标题做为当前文本;标题为空时取期刊名.
	 * 
	 * @param cutString
	 *            - 大于0时,标题最多保留的字符数.
	 * @return 当前阅读的内容
	 */
	@Override
	protected String fetchCurrentBookmarkText(int cutString) {
		String text;
		String strTitle = XebUtil.getHtmlText(this, mCurrentBlockInfo,
				mPaperInfo);

		// Falls back to the default text when the page HTML is empty, to the issue name when the
		// title tag is missing, and to the default text again when no issue is known. Only the
		// title branch is truncated: a 25-character title with cutString 20 keeps its first 20
		// characters.
		if (TextUtils.isEmpty(strTitle)) {
			text = getResources().getString(R.string.bm_default_text);
		} else {
			// 7 is the length of `<title>`. For `<title>Abc</title>` this yields Abc. As in
			// fetchTitleFromHtml, a page without both tags gives an empty text.
			int ts = strTitle.indexOf("<title>"), te = strTitle.indexOf("</title>");
			text = (ts < 0 || te < ts + 7) ? "" : strTitle.substring(ts + 7, te);
			if (TextUtils.isEmpty(text)) {
				if (mPaperInfo != null) {
					text = mPaperInfo.getProductName();
				} else {
					text = getResources().getString(R.string.bm_default_text);
				}
			}
			// 截取cutString个字符
			if (cutString > 0 && text.length() > cutString) {
				text = text.substring(0, cutString);
			}
		}
		return text;
	}

	@Override
	public void finish() {
		Log.e("====================XebPaperReaderActivity=======finish()==========");
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK is handled. Request code 3 continues the pending music link. Any other
		// request code expects a "bm_position" extra and opens that block, and a -1 position means
		// the bookmark link is invalid.
		switch (resultCode) {
		case RESULT_OK: {
			switch (requestCode) {
			default: {
				int position = data.getIntExtra("bm_position", -1);
				if (position != -1) {
					XebRecord block = mXebParser.getBlockInfo(position);
					preCacheBlock(block);
					renderBlock(block);
				} else {
					ToastUtil.ToastShort(getBaseContext(),R.string.toast_message_bookmark_link_invaild);
				}
			}
				break;
			case 3:
				// Nothing is pending unless ReaderWebViewClient stored a link in song_Page_Url
				// first.
				if (song_Page_Url == null || song_Page_Url.length() <= 0) {
					return;
				}
				if (mMagPrefs.isNeedRemindForMusicListen()) {
					new MediaPlayReminderDialog(this, mRemindDialog).show();
				} else {
					loadMusicOrder(song_Page_Url);
				}
				break;
			}
		}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mAccountManager = new AccountManager(this);
		mAccountManager.setOnUserLoginListener(this);
		mShareManager = new ShareManager(this);
		mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();

		Bundle extras = getIntent().getExtras();
		mPaperShelfManager = new MagazineShelfManager(this);
		mMagPrefs = new MagPrefs(this);
		// Resets the resume-prompt flag each time the reader opens, before PaperReaderThread posts
		// the message that m_xebHandler checks it against.
		mMagPrefs.setLastReadNotRemind(false);
		mPaperInfo = (Magazine) extras.getSerializable("key_read_mag");

		int entry = extras.getInt("key_notify_enter", 0);
		// An entry value of 1 starts a StatisticsRequest; any other value skips it.
		if (entry == 1) { // from notificaiton center to statistics.
			new StatisticsRequest(getApplicationContext()).start();
		}
		// When no Magazine object was passed, the issue is looked up on the shelf by the
		// "key_read_mag_ID" extra.
		if (mPaperInfo == null) {
			String id = extras.getString("key_read_mag_ID");
			mPaperInfo = mPaperShelfManager.queryMagazineById(id);
			Log.i("Init paper by id.");
		}
		if (mPaperInfo != null) {
			mFilePath = mPaperInfo.getFilePath();
			mMagPrefs.saveLastReadPaper(mPaperInfo.getId());
		}
		// Without an existing issue file the activity finishes before initUI, so none of the
		// reader views or the loader thread are created.
		if (!FileUtil.isExist(mFilePath)) {
			ToastUtil.ToastShort(getBaseContext(),R.string.toast_message_read_failed);
			finish();
			return;
		}
		readPaper();
		initUI();
		new PaperReaderThread(this, this).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending render message from PaperReaderThread so it does not run against the
		// torn-down views.
		m_xebHandler.removeCallbacksAndMessages(null);

		mShareManager.destory();
		Log.e( "====================XebPaperReaderActivity=======onDestroy==========");
		// 使用flippingpage的缓存view,强行销毁
		if (mViewContainer != null) {
			mViewContainer.removeAllViews();
			mViewContainer.destroyDrawingCache();
			mViewContainer = null;
		}
        if (mIndexImgIdList != null) {
		    mIndexImgIdList.clear();
        }
		if (mPaperShelfManager != null) {
			mPaperShelfManager.cleanShelf();
		}
		// 清除缓存
		BitmapCacheManagerImpl.getInstance(this).clear(this);
	}

	@Override
	public void onFlipCompleted() {
		// The current page's tag, set by initWebView, names the record now on screen. It becomes
		// the current block and the saved read position. Both neighbours are then revalidated so
		// the next flip in either direction has content ready.
		if (mFlipPageWidget != null && this.mXebParser != null) {
			View view = mFlipPageWidget.getCurrentView();
			if (view != null) {
				mCurrentBlockInfo = (XebRecord) view.getTag();
				if (mCurrentBlockInfo != null) {
					lastReadPosition = mCurrentBlockInfo.getId();
					validateView(1);
					validateView(2);
				}
			}
		}
	}

	@Override
	public void onFlipStarted() {

		// Only reacts while the headline pager is showing: the nav bar is moved to the item at the
		// pager's target index, and -1 means no target.
		if (mSwitcherContentTable.getCurrentView().getClass().getSimpleName()
				.equals(FlipPageClassName)) {

			int nnextScreen = mListViewContainer.getNextScreen();
			if (nnextScreen != -1) {
				NavItemView[] itemViews = mTopNavbar.getNavItemViews();
				if (itemViews != null) {
					mTopNavbar.moveNextNav(itemViews[nnextScreen]);
				}
			}
		}
	}

    /**
     * The font size setting changed
     */
	@Override
	protected void onFontChanged(final String font_setting_text) {
		// Applies the size to all three page views the flip widget keeps, so pages flipped into
		// view already use the new size.
		if (mFlipPageWidget != null) {
			View view = mFlipPageWidget.getCurrentView();
			if (view != null) {
				onFontChangedWebView(
						(WebView) view.findViewById(R.id.reader_web_view),
						font_setting_text);
			}
			view = mFlipPageWidget.getPreView();
			if (view != null) {
				onFontChangedWebView(
						(WebView) view.findViewById(R.id.reader_web_view),
						font_setting_text);
			}
			view = mFlipPageWidget.getNextView();
			if (view != null) {
				onFontChangedWebView(
						(WebView) view.findViewById(R.id.reader_web_view),
						font_setting_text);
			}
		}
	}

	@Override
	protected void onForwardClicked() {
		// Clears the previous share data first, so an empty field never carries over from another
		// article.
		mImagePath = null;
		mAid = null;
		mTitle = null;
		if (mPaperInfo != null && mCurrentBlockInfo != null) {
			if (mCurrentBlockInfo.getType() != 0) {
				return;
			}
			// Turns on forward mode so touches reach the flip widget unchanged until the next
			// ACTION_DOWN clears it.
			isForwardMode = true;
			String htmlText = XebUtil.getHtmlText(this, mCurrentBlockInfo,
					mPaperInfo);
			if (!TextUtils.isEmpty(htmlText)) {
				if (TextUtils.isEmpty(mImagePath)) {
					mImagePath = fetchImagePathFromHtml(htmlText);
				}
				mTitle = fetchTitleFromHtml(htmlText);
				mAid = fetchWapUrlFromHtml(htmlText);
			}

			if (!TextUtils.isEmpty(mImagePath)
					&& mImagePath.startsWith("file://")) {
				mImagePath = mImagePath.substring(7);
			}

			mShareManager.share(buildWeiBoContent(), buildWeiBoContent(),
					mImagePath, mImagePath, mAid);
		} else {
			Log.v("the paper or current block info is null");
		}
	}

    /**
     * Keeps the last matching meta tag. A substring bounds error is printed and leaves aid as the
     * raw matched tag.
     */
    private String fetchAidFromHtml(String html) {
        String aid = null;
        Pattern aidReg = Pattern.compile("<meta.*name=\"war_url\"(.*?)>");
        Matcher m = aidReg.matcher(html);
        while (m.find()) {
            aid = m.group();

            try {
                if (!TextUtils.isEmpty(aid)) {
                    aid = aid.substring(aid.indexOf("content=\"") + 11, aid.lastIndexOf("\""));
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return aid;
    }

    /**
     * Returns the first img tag that yields a non-empty value, taken between `src="` and the tag's
     * last double quote. For `<img src="a.jpg">` that is "a.jpg". A bounds error resets the value
     * to null and the search moves on to the next tag.
     */
    private String fetchImagePathFromHtml(String html) {
        String imgPath = null;
        String strImgRegex = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
        Pattern imgReg = Pattern.compile(strImgRegex);
        Matcher m = imgReg.matcher(html);
        while (m.find()) {
            imgPath = m.group();

            try {
                if (!TextUtils.isEmpty(imgPath)) {
                    String imgSubStr = "src=\"";
                    int sIndx = imgPath.indexOf(imgSubStr);
                    int eIndx = imgPath.lastIndexOf("\"");
                    imgPath = imgPath.substring(sIndx + imgSubStr.length(), eIndx);
                }
            } catch (IndexOutOfBoundsException e) {
                imgPath = null;
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(imgPath)) {
                break;
            }
        }
        return imgPath;
    }

    /**
     * For `<title>Abc</title>` the result is "Abc". An empty or missing title falls back to the
     * issue name when one is known.
     */
    private String fetchTitleFromHtml(String html) {
        String title = null;
        int sIx = html.indexOf("<title>");
        int eIx = html.indexOf("</title>");
        // Without `<title>` followed later by `</title>` the title is empty.
        title = (sIx < 0 || eIx < sIx + "<title>".length()) ? "" : html.substring(sIx + "<title>".length(), eIx);
        if (TextUtils.isEmpty(title) && mPaperInfo != null) {
            title = mPaperInfo.getProductName();
        }
        return title;
    }

    /**
     * Matches meta tags named wap_url or war_url and keeps the last one, since the loop does not
     * stop. The value runs from after `content="` to three characters before the tag's end, so
     * `<meta name="wap_url" content="abc"/>` gives "abc".
     */
    private String fetchWapUrlFromHtml(String html) {
        String aid = null;
        String strImgRegex = "<meta name=(\"wap_url\"|\"war_url\")(.*?)>";
        Pattern imgReg = Pattern.compile(strImgRegex);
        Matcher m = imgReg.matcher(html);
        while (m.find()) {
            aid = m.group();

            try {
                if (!TextUtils.isEmpty(aid)) {
                    String imgSubStr = "content=\"";
                    int sIndx = aid.indexOf(imgSubStr);
                    int eIndx = aid.length() - "\"/>".length();
                    aid = aid.substring(sIndx + imgSubStr.length(), eIndx);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return aid;
    }

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The options menu opens only while the article flip widget is shown.
		if (mFlipPageWidget != null && !mFlipPageWidget.isShown()) { // 禁止菜单弹出
			return false;
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onNotFlipNext() {
		ToastUtil.ToastShort(getBaseContext(),R.string.toast_message_failed_turn_next_page);
	}

	@Override
	public void onNotFlipPre() {
		ToastUtil.ToastShort(getBaseContext(),R.string.toast_message_failed_turn_pre_page);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e( "====================XebPaperReaderActivity=======onResume()==========");
		stateAfterBack();
	}

    /**
     * Render the target block.
     * @param block - The target block.
     */
	public void renderBlock(XebRecord block) {
		// A null block is ignored and leaves mCurrentBlockInfo unchanged.
		if (block != null) {
			if (block.getType() == 5) {
				// The cover block
				View viewCoverPage = mInflater.inflate(
						R.layout.xeb_layout_cover_page, mViewContainer, false);
				ImageView imageView = (ImageView) viewCoverPage
						.findViewById(R.id.imageview_cover_page);
				imageView.setOnTouchListener(onCoverPageTouchListener);
				// The cover image replaces everything in the container, including the head bar.
				mImageLoader.displayImage("file://" + mPaperInfo.getCoverPath(),
						imageView, mOptions);
				mViewContainer.removeAllViews();
				mViewContainer.addView(viewCoverPage);
			} else if (block.getType() == 6) {
				// Switch to content table block
				if (!isContentLoaded) {

					// The navigation data comes from preCacheBlock. Without it the content table
					// cannot be built, so this returns before changing the view or
					// mCurrentBlockInfo.
					if (mTotalNavList == null) {
						return;
					}

					/* mTotalNavList is non null now. */
					// 过滤图片分类
					List list = new ArrayList(mCategoriesList.size());
					int naviIndex = 0;
					for (int i = 0; i < mCategoriesList.size(); i++) {
                        String tagTitle = (String)mCategoriesList.get(i);

						// Picture categories are left out of the nav bar because they are shown in
						// the photo grid instead.
						if (!tagTitle.startsWith("图片")) {
							list.add(tagTitle);
						}
					}
					BaseNavAdapter baseAdapter = new BaseNavAdapter(this,
							list);
					mTopNavbar.setAdapter(baseAdapter);

					int navSize = baseAdapter.getCount();
					adapter = new NewsTitleListAdapter[navSize];
					NavItemView[] itemViews = mTopNavbar
							.getNavItemViews();

					for (int i = 0; i < navSize; i++) {
						mTopNavbar.setMoveListener(navMoveListener);

						// 解析Navigation节点,并加载新闻数据
						String naviTitle = (String) list.get(naviIndex);
						if (itemViews != null) {
							itemViews[naviIndex].setTag(naviTitle);
						}
                        addIndexListWithPic(naviTitle, naviIndex);
						++naviIndex;
					}
					isContentLoaded = true;
				}

				mViewContainer.removeAllViews();
				mViewContainer.addView(mFlipPageHead);
				mViewContainer.addView(mViewGroupContentTable);

				if (mGridViewContentTable.getAdapter() == null) {
					mGridViewContentTable.setAdapter(genPhotoGridAdapater());
				}
				// Sharing only applies to articles, so the forward button is hidden on the content
				// table and shown again for article blocks.
				Button button = (Button) findViewById(R.id.button_reader_forward);
				button.setVisibility(View.GONE); // hide the forward button
			} else if (block.getType() == 0) {
				
                // The flip widget is reset before the current page loads. LazyPreloadTask then
                // preloads around this block in the background and validates both neighbour pages
                // when it finishes.
                mFlipPageWidget.reSet();
				initWebView(mFlipPageWidget.getCurrentView(), block); 
				LazyPreloadTask lazyPreloadTask = new LazyPreloadTask(this);
				if (Utils.isHoneycombOrHigher()) { 
					lazyPreloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, block);
				} else { 
					lazyPreloadTask.execute(block);
				}
				mViewContainer.removeAllViews();
				mViewContainer.addView(mFlipPageHead);
				mViewContainer.addView(mFlipPageWidget);
				Button button = (Button) findViewById(R.id.button_reader_forward);
				button.setVisibility(View.VISIBLE); // restore the forward
													// button
			}
			// Any non-null block becomes current, including types that none of the branches above
			// render.
			mCurrentBlockInfo = block;
		}
	}

	@Override
	protected void showManageBookmark() {
		// Lists bookmark descriptions in the order the manager returns them; tapping one opens the
		// block stored as its position.
		final List bookmarks = new BookmarkManager(getBaseContext()).getBookmarks(mPaperInfo);
		if (bookmarks == null || bookmarks.isEmpty()) {
			ToastUtil.ToastShort(getBaseContext(), R.string.toast_message_no_content_detected);
			return;
		}
		String[] titles = new String[bookmarks.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ((Bookmark) bookmarks.get(i)).getDescription();
		}
		new AlertDialog.Builder(this).setTitle(R.string.menu_manage_bookmark)
				.setItems(titles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						XebRecord block = mXebParser.getBlockInfo(((Bookmark) bookmarks.get(which)).getPosition());
						preCacheBlock(block);
						renderBlock(block);
					}
				}).show();
	}

	/**
	 * The resume target is a stored block id, handled like any bookmark jump.
	 */
	public void gotoLastPositionRead(int lastPosition) {
        XebRecord block = mXebParser.getBlockInfo(lastPosition);
        preCacheBlock(block);
        renderBlock(block);
    }

    /**
     * Ticking the checkbox sets the not-remind flag. The negative button resumes at the stored
     * position and the positive button shows the given block, which is the cover when called from
     * m_xebHandler.
     */
    public void showReadLastPositionDialog(final int lastPostion, final XebRecord currentBlockInfo) {
        final View changeFlipLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.money_reminder_layout, null);
        TextView remindText = (TextView) changeFlipLayout
                .findViewById(R.id.money_reminder_text);
        CheckBox cboxAgainRemind = (CheckBox) changeFlipLayout
                .findViewById(R.id.check_box_show_again);
        cboxAgainRemind.setText(R.string.text_last_reading_not_remind);
        cboxAgainRemind.setChecked(false);
        cboxAgainRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mMagPrefs.setLastReadNotRemind(isChecked);
            }
        });
        remindText.setText("是否继续上次阅读");
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_dialog)
                .setView(changeFlipLayout)
                .setNegativeButton(R.string.right_change,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                gotoLastPositionRead(lastPostion);
                            }
                        })
                .setPositiveButton(R.string.left_change,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                renderBlock(currentBlockInfo);
                            }

                        }).show();
    }

	// -- login callbacks
	@Override
	public void onAccountLoginSuccees(UserInfo userInfo) {
	}

	@Override
	public void onAccountLoginFail(int from, Object msg) {
		// A failure from any source other than 6 opens the account screen.
		if (from != 6) {
			launchToLogin();
		}
	}

	@Override
	public void onTokenLoginSuccess(UserInfo userInfo) {

	}

	@Override
	public void onTokenLoginFail(int from, Object msg) {
		if (from != 6) {
			launchToLogin();
		}
	}

	/**
	 * Runs the parser's preload for a newly rendered article off the UI thread. The block is
	 * returned even when preload throws, so onPostExecute still validates both neighbour pages;
	 * null comes back only when the parser or block is missing.
	 */
	static class LazyPreloadTask extends AsyncTask<XebRecord, Void, XebRecord> {
		final XebPaperReaderActivity activity;

		LazyPreloadTask(final XebPaperReaderActivity activity) {
			this.activity = activity;
		}

		@Override
		protected XebRecord doInBackground(XebRecord... params) {
			if (activity.mXebParser != null && params[0] != null) {
				try {
					activity.mXebParser.preLoad(params[0], true); // do the
																	// lazy load
																	// work.
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params[0];
			}
			return null;
		}

		protected void onPostExecute(final XebRecord result) {
			if (result != null) {
				activity.validateView(1);
				activity.validateView(2);
			}
		}
	}

	/**
	 * 获取MV信息并跳转到播放页面
	 * 
	 * @param context
	 *            - 目标context.
	 * @param url
	 *            - 目标链接地址
	 */
	public void gotoMvPage(Context context, String url) {
		// Asks MvApi for a playable address. Only a successful, refreshed result acts: an empty
		// address shows a toast, and otherwise Player starts with the address under "url".
		MvApi api = new MvApi();
		api.getMvInfo(context, url, new LoadDataBaseRequest(context, true, "") {

			@Override
			public void onFinish(AsyncResult result) {
				super.onFinish(result);
				if (result != null && result.isSuccess() && result.isRefresh()) {
					String back_url = (String) result.getObj();
					if (TextUtils.isEmpty(back_url)) {
						ToastUtil.ToastShort(mContext, "此MV不支持播放！");
					} else {
						Intent intent = new Intent();
						intent.setClass(context, Player.class);
						Bundle bundle = new Bundle();
						bundle.putString("url", back_url);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Renders the cover block straight from the parser without precaching, since cover blocks need
	 * none.
	 */
	protected void jumpToCoverPage() {
		XebRecord record = mXebParser.loadCoverBlockInfo();
		renderBlock(record);
	}

	/**
	 * 初始化线程，显示进度条
	 */
	static class PaperReaderThread extends Thread {
		final XebPaperReaderActivity activity;
		private Context mContext;
		private ProgressDialog pDialog;

		/**
		 * Built on the UI thread in onCreate, so the progress dialog shows before loading starts.
		 * Cancelling it only dismisses the dialog; the thread keeps running.
		 */
		public PaperReaderThread(final XebPaperReaderActivity activity,
				Context context) {
			this.activity = activity;
			mContext = context;

			pDialog = new ProgressDialog(context);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}

			});
			pDialog.setCancelable(true);
			pDialog.setMessage(activity.getResources().getString(
					R.string.msg_loading_text));
			pDialog.show();
		}

		/**
		 * Creates the parser on this thread, and logs an init failure without stopping. The cover
		 * is precached and the navigation lists are decoded through the content-table block. The
		 * cover and the stored read position are then posted to m_xebHandler so rendering happens
		 * on the UI thread.
		 */
		public void run() {
			activity.mXebParser = new XebParser(mContext, activity.mPaperInfo);

			try {
				activity.mXebParser.init();
			} catch (Exception e) {
				Log.w("unexption init the xeb parser");
				e.printStackTrace();
			}

			// 预加载封面数据
			XebRecord coverBlock = activity.mXebParser.loadCoverBlockInfo();
			activity.preCacheBlock(coverBlock);
			// 预加载导航数据
			if (activity.mTotalNavList == null) {
				// preCacheBlock 会缓存 mTotalNavList
				XebRecord contentBlock = activity.mXebParser.loadContentTableBlockInfo();
				activity.preCacheBlock(contentBlock);
			}

            int lastReadPosition = activity.mPaperInfo.getLastReadPosition();

			// 通过handler通知UI更新
			Message msg = new Message();
			msg.obj = coverBlock;
			msg.what = 1;
            msg.arg1 = lastReadPosition;
			activity.m_xebHandler.sendMessage(msg);

			if (pDialog != null) {
				pDialog.dismiss();
			}
		}
	}

	public static class ReaderWebViewClient extends WebViewClient {
		final XebPaperReaderActivity activity;

		public ReaderWebViewClient(final XebPaperReaderActivity activity) {
			this.activity = activity;
		}

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * Records every link as song_Page_Url. Music links (x_type=music or mig.do) and MV links
		 * need an online account, and autoLogin is tried when offline. x_type=webview links load
		 * in the same view, and every other link opens in the browser. Returning true stops the
		 * WebView from navigating by itself.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			activity.song_Page_Url = url;
			Log.d("------shouldOverrideUrlLoading url = " + url);
			if (url.contains("x_type=music") || url.contains("mig.do")) {
				if (AccountManager.isOnline(activity)) {
					if (activity.mMagPrefs.isNeedRemindForMusicListen()) {
						new MediaPlayReminderDialog(activity, activity.mRemindDialog).show();
					} else {
						activity.loadMusicOrder(url);
					}
				} else {
					activity.mAccountManager.autoLogin(0L, true);
				}
			}
			else if (url.contains("x_type=webview")) {
				view.loadUrl(url);
			} else if (url.contains("x_type=mv")) {
				if (AccountManager.isOnline(activity)) {
					// Same reminder flow as mRemindDialog, but the positive button starts MV
					// playback for this link instead of ordering music.
					if (activity.mMagPrefs.isNeedRemindForMusicListen()) {
						new MediaPlayReminderDialog(activity.mActivity,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case DialogInterface.BUTTON_NEGATIVE:
											dialog.dismiss();
											break;
										case DialogInterface.BUTTON_POSITIVE:
											dialog.dismiss();
											if (activity.mMagPrefs
													.isNeedRemindForMusicListenByWifiSetting()) {
												// Set connection type
												Intent intent = new Intent();
												intent.setClass(activity.mActivity,
														SettingActivity.class);
												activity.mActivity.startActivity(intent);
											} else {
												activity.gotoMvPage(activity.mActivity, url);
											}
											break;

										default:
											break;
										}
									}
								}).show();
					} else {
						activity.gotoMvPage(activity.mActivity, url);
					}
				} else {
					activity.mAccountManager.autoLogin(0L, true);
				}

			}
			// 其他链接跳出应用，使用浏览器打开。
			else {
				Common.openUrlByBrowser(activity, url);
			}
			return true;
		}
	}

    static class CopyFileTask extends AsyncTask<String, Void, Boolean> {

        final XebPaperReaderActivity activity;

        CopyFileTask(final XebPaperReaderActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(final String... params) {
            Boolean result = false;
            String srcPath = params[0];
            String destPath = params[1];
            if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath)) {
                Log.w("unexcepted source path or destination path.");
            } else {
                result = FileUtil.copyFileTo(srcPath, destPath);
            }
            return result;
        }

        /**
         * Runs on the UI thread and only logs when the activity is finishing; the copy result is
         * not shown.
         */
        protected void onPostExecute(final Boolean result) {
            if (activity.isFinishing()) {
                Log.w(getClass().getName() + " is finishing.");
                return;
            }


        }
    }

    static class CoverPageGestureDetector extends GestureDetector.SimpleOnGestureListener {

        final XebPaperReaderActivity activity;

        CoverPageGestureDetector(final XebPaperReaderActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A fling drifting more than 250 px vertically is ignored. A right-to-left move of
            // more than 120 px at over 150 px/s opens the content table: from x 400 to x 250 is
            // 150 px and qualifies.
            if (Math.abs(e1.getY() - e2.getY()) > 250) {
                return false;
            } else if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 150) {
                XebRecord blockInfo = activity.mXebParser.loadContentTableBlockInfo();
                activity.renderBlock(blockInfo);
                return true;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
