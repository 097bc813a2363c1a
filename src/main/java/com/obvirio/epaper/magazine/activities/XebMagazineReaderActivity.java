/*
 * Opens a downloaded magazine file in the xeb format and shows it as a cover image, then as
 * swipeable page images, with a flip animation that switches to a text view of the current page.
 * onCreate reads the Magazine from the intent, or by id from the shelf manager. It sends vType "0"
 * magazines to XebPaperReaderActivity; otherwise it builds the views and starts XebReaderThread.
 * That thread parses each block, caches it through preCacheBlock and posts messages to
 * m_xebHandler, which renders the cover and builds the pager on the UI thread. The navigation
 * lists, parser and cover bitmap are filled on the worker thread and then read on the UI thread,
 * and finish() stores the current page as the last read position.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norronex.xeb.model.CompressedRecord;
import com.norronex.xeb.model.IntegerRecord;
import com.norronex.xeb.model.RecordDecoder;
import com.norronex.xeb.model.XebBookInfo;
import com.norronex.xeb.model.XebRecord;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.effect.RotateAnimation;
import com.obvirio.epaper.file.FileUtil;
import com.obvirio.epaper.magazine.adapter.MagReaderContentAdapter;
import com.obvirio.epaper.magazine.adapter.MagReaderPagerAdapter;
import com.obvirio.epaper.magazine.api.MvApi;
import com.obvirio.epaper.magazine.api.MvResponseHandler;
import com.obvirio.epaper.magazine.core.StatisticsRequest;
import com.obvirio.epaper.magazine.core.cache.BitmapCacheManagerImpl;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.html.DefaultHtmlFetcherImpl;
import com.obvirio.epaper.magazine.html.XebNaviNode;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.MagazineShelfManager;
import com.obvirio.epaper.magazine.service.NotificationManagerImpl;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.ImageUtil;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xeb.XebParser;
import com.obvirio.epaper.magazine.xeb.XebParserImpl;
import com.obvirio.epaper.sharesdk.onekeyshare.ShareManager;
import com.obvirio.epaper.widget.MagContentView;
import com.obvirio.epaper.widget.MediaPlayReminderDialog;
import com.obvirio.epaper.xeb.XebUtil;
import com.obvirio.epaper.magazine.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

public class XebMagazineReaderActivity extends ReaderActivity implements RotateAnimation.InterpolatedTimeListener, AccountManager.OnUserLoginLisenter {

	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Text-page layout; kept hidden until a flip replaces the image container with it.
	 */
	private LinearLayout magTextLayout;
	Bitmap mCoverBitmap;
	ImageView mCoverImgView;
	ViewPager mMagImgViewPager;
	LinearLayout mMagReaderContaier;
	Button mBtnContent;
	private Button btnBack;
	private Button btnReadInverse;
	private TextView mHeadTitle;

	XebParser mXebParser;
	protected DisplayImageOptions mOptions;

	/**
	 * Image URLs, one per navigation node in the same order, so pager position k always means
	 * mTotalNavList entry k.
	 */
	private List<String> mListBitmapUrls;
	/**
	 * Category titles from the navigation block; renderImgViewPager turns them into the table of
	 * contents.
	 */
	private List mCategoriesList;
	/**
	 * Navigation nodes parsed from the type-6 block; each gives the block id of one page.
	 */
	private List mTotalNavList;
	/**
	 * Maps a category title to the id, as a string, of that category's index image block.
	 */
	private Map mIndexImgIdList;

	MagPrefs mMagPrefs;
	/**
	 * One-shot flag set by inverse() so interpolatedTime swaps the visible layout exactly once per
	 * flip.
	 */
	private boolean enableRefresh;

	Activity mActivity;

	AccountManager mAccountManager;
	MagContentView mMagContentView;
	private ShareManager mShareManager;
	private WebView mWebView;

	/**
	 * Block that sharing uses as the current page; set by renderBlock and on every page check.
	 */
	private XebRecord mCurrentBlockInfo;

	private RelativeLayout xebReadMain_RL;
	/**
	 * Last flip animation started; it is rebuilt on every inverse() call.
	 */
	private RotateAnimation rotateAnim = null;

	/**
	 * Magazine being read
	 */
	Magazine magazine;

	/** 返回键之后要去的模块；为空时只关闭阅读器 */
	private String mNextModule = "";

	/**
	 * Handles a table-of-contents tap: the list position is used directly as the pager index, the
	 * inverse button is updated for that page and the popup closes.
	 */
	private AdapterView.OnItemClickListener mMagContentOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos,
				long id) {

			mMagImgViewPager.setCurrentItem(pos, true);
			checkMagReadText(pos);
			if(mMagContentView != null){
				mMagContentView.dismiss();
			}
		}
	};

	/**
	 * Shared by the content, back and inverse buttons and told apart by view id.
	 */
	private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			
			case R.id.reading_content_btn:
				// Toggles the table-of-contents popup on each tap of the content button.
				if (mMagContentView != null && mMagContentView.isShown()) {
					mMagContentView.dismiss();
				} else if(mMagContentView != null){
					mMagContentView.show();
				}
				
				break;

			case R.id.btn_back:
				// Back only acts while the table-of-contents popup is closed, and only when a
				// magazine is loaded.
				if (mMagContentView == null || !mMagContentView.isShown()) {

					if (magazine != null) {
						// Marks the magazine as read and returns refresh=true so the caller can
						// update its list before this screen closes.
						magShelfManager.setMagReadRead(magazine);
						Intent intent = new Intent();
						intent.putExtra("refresh", true);
						setResult(RESULT_OK, intent);
						// With no next module the reader just closes with the close animation;
						// otherwise it goes back to the main screen's magazine tab.
						if (mNextModule.isEmpty()) {
							XebMagazineReaderActivity.this.finish();
							overridePendingTransition(0,
									R.anim.activity_close_out);
						} else {
							backToMain();
						}
					}

				}
				break;

			case R.id.btn_read_inverse:
				inverse();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Restores the enabled button backgrounds after the popup closes, but only once the cover is
	 * gone; while the cover shows, the buttons keep their initial look.
	 */
	private PopupWindow.OnDismissListener magContentOnDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			if(mCoverImgView != null && !mCoverImgView.isShown()){
				mBtnContent.setBackgroundResource(R.drawable.btn_read_directory_selector);
				btnBack.setBackgroundResource(R.drawable.btn_read_back_selector);
			}
		}
	};

	private PopupWindow.OnDismissListener magReaderOnDismissListener = new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		};

	private MagazineShelfManager magShelfManager;
	
	private ViewPager.OnPageChangeListener magOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Wraps the pager position into the URL list range, so a position of 12 with 10 pages
			// selects page 2; the popup highlight and inverse button follow that page.
			int selectedPage = position % mListBitmapUrls.size();
			if (mMagContentView != null) {
				mMagContentView.setCurrentItem(selectedPage);
			}
			checkMagReadText(selectedPage);

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};
	/**
	 * Shows the inverse button only when the page's html has body text.
	 * @param position page index
	 */
	final void checkMagReadText(int position){
		// Any failure here, including a position outside the navigation list or a missing cache
		// file, is caught and printed, leaving the button as it was.
		try {
			XebNaviNode node = (XebNaviNode) mTotalNavList.get(position);
			if (mXebParser != null) {
				XebRecord  block = mXebParser.getBlockInfo(node.getBlockId());
				// Records this page's block so a later share uses the page now shown.
				mCurrentBlockInfo = block;
				Log.d("block = " + block);
				// Writes the block to the parser's cache directory so it can be read back as a
				// file named by the block id.
				mXebParser.saveCacheBlock(block, false);
				String cachePath = mXebParser.getCachePath();
				String name = String.valueOf(block.getId());
				String path = cachePath + name;
				String html = null;
				InputStream in = new FileInputStream(path);
				int count = 0;
				byte[] bytes = new byte[1024];
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				try {
					// Reads the whole cached file in 1024-byte chunks before decoding it as UTF-8.
					while ((count = in.read(bytes)) != -1) {
						output.write(bytes, 0, count);
					}
				} finally {
					in.close();
				}
				bytes = output.toByteArray();
				html = new String(bytes,"UTF-8");
				Log.e("html = " + html);
				// Jsoup drops the markup, so a page with only images or tags gives empty body text
				// and hides the inverse button.
				org.jsoup.nodes.Document doc = Jsoup.parse(html);
				String text = doc.body().text();
				if (!TextUtils.isEmpty(text)) {
					btnReadInverse.setVisibility(View.VISIBLE);
				} else {
					btnReadInverse.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Created on the UI thread as a field initializer, so messages posted from XebReaderThread run
	 * on the UI thread where views may be touched.
	 */
	Handler m_xebHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			XebRecord block = null;
			switch (msg.what) {
			// render a cover or navigation block
			case 1: {
				block = (XebRecord) msg.obj;
				renderBlock(block);
				break;
			}

			// navigation is parsed, fill the image pages
			case 2: {
				renderImgViewPager();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Parses the xeb file off the UI thread and hands renderable blocks to m_xebHandler.
	 */
	private class XebReaderThread extends Thread {

		Activity mActivity;

		public XebReaderThread(Activity activity) {
			this.mActivity = activity;
		}

		@Override
		public void run() {	
			Log.d("magazine.geteBookURL()= " + magazine.geteBookURL());
			Log.d("magazine.getExpiryDate = " + magazine.getExpiryDate());
			// With no file path nothing is parsed and the reader stays on its initial views.
			if(!TextUtils.isEmpty(mFilePath)){
			mXebParser = new XebParserImpl();
			mXebParser.init(mFilePath, null, false);
			XebBookInfo bookInfo = mXebParser.getBookInfo();
			Log.i("Read book info = " + bookInfo.toString());

			int blockIds[] = null;
			List bids = bookInfo.getBlockIds();

			// Copies the book's block id list into an int array; a null list leaves blockIds null
			// and skips the loop.
			if (bids != null) {
				Log.d("blockIds.size()------- " + bids.size());
				blockIds = new int[bids.size()];
				int i = 0;
				for (i = 0; i < bids.size(); i++) {
					Integer id = (Integer) bids.get(i);
					blockIds[i] = id;
				}
			}

			if (blockIds != null) {
				for (int id : blockIds) {
					XebRecord block = mXebParser.getBlockInfo(id);
					Log.i("Block by id[" + id + "] = " + block.toString());
					int type = block.getType();
					Log.d("getType = " + type);
					// Every block is cached before any message is posted, so cover and navigation
					// data exist when the handler reads them.
					preCacheBlock(block);
					// Type 5 is handled as the cover and type 6 as the navigation block; for type
					// 6 message 1 only records the block, and message 2 builds the pages.
					if (type == 5 || type == 6) {
						m_xebHandler.obtainMessage(1, block).sendToTarget();
						if (type == 6) {
							m_xebHandler.obtainMessage(2, block).sendToTarget();
						}
					}
				}
			}

			}
		}
	}

	/**
	 * Starts MainActivity with key_tab_mag=true in a new task; this activity is not finished here.
	 */
	private void backToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putBoolean("key_tab_mag", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void renderBlock(XebRecord block){
		if (block != null) {

			int type = block.getType();
			Log.d("xbi type = " + type);
			// Shows the cover bitmap decoded by preCacheBlock; if decoding failed it is null and
			// the view shows no image.
			if (type == 5 && mCoverImgView != null) {
				mCoverImgView.setImageBitmap(mCoverBitmap);
				mCoverImgView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// leave the cover and show the magazine pages
						mCoverImgView.setVisibility(View.GONE);
						// Tapping the cover is what first reveals the page images and the inverse
						// button.
						mMagReaderContaier.setVisibility(View.VISIBLE);
						checkMagReadText(mMagImgViewPager.getCurrentItem());
						btnReadInverse.setVisibility(View.VISIBLE);
					}
				});
			}
			mCurrentBlockInfo = block;
		}
	}

	/**
	 * Confirm action of the music reminder dialog: it goes ahead with the order for the stored
	 * song page.
	 */
	DialogInterface.OnClickListener mRemindDialog = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			loadMusicOrder(song_Page_Url);
		}
	};

	/**
	 * Needs magazine and magShelfManager set beforehand; onCreate does both before calling it.
	 */
	private void initUI() {
		magShelfManager.readMagazine(magazine);
		
		xebReadMain_RL = (RelativeLayout) findViewById(R.id.xeb_read_main);
		//cover image
		mCoverImgView = (ImageView) findViewById(R.id.cover);
		mMagReaderContaier = (LinearLayout) findViewById(R.id.mag_reader_contaier);
		// Pages stay hidden until the cover is tapped or a last read position is restored.
		mMagReaderContaier.setVisibility(View.GONE);
		//set conent text view
		magTextLayout = (LinearLayout) findViewById(R.id.mag_text_layout);
		magTextLayout.setVisibility(View.GONE);

		mListBitmapUrls = new ArrayList<String>();
		//set viewpager view
		mMagImgViewPager = (ViewPager) findViewById(R.id.mag_reader_img_viewpager);
	    //listener current viewpager id
		mMagImgViewPager.setOnPageChangeListener(magOnPageChangeListener);

		//top menu content popup
		mBtnContent = (Button) findViewById(R.id.reading_content_btn);
		// The popup is anchored to the content button and sends list taps to
		// mMagContentOnItemClickListener.
		mMagContentView = new MagContentView(this, mBtnContent, mMagContentOnItemClickListener);
		mMagContentView.setOnDismissListener(magContentOnDismissListener);
		
		//inverse
		btnReadInverse = (Button) findViewById(R.id.btn_read_inverse);
		mBtnContent.setVisibility(View.VISIBLE);

		// top title
		mHeadTitle = (TextView) findViewById(R.id.top_title);
		mHeadTitle.setText(magazine.getProductName());
		// The content button starts with the disabled drawable until the popup is dismissed with
		// the cover hidden, or a flip changes it.
		mBtnContent.setBackgroundResource(R.drawable.btn_read_directory_disable);
		mBtnContent.setOnClickListener(mBtnOnClickListener);
		btnReadInverse.setOnClickListener(mBtnOnClickListener);
		//top bar btnback
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(mBtnOnClickListener);
		
		initWebViewReader();
	}

	/**
	 * Sets up the WebView used for the text side of a flip.
	 */
	private void initWebViewReader() {
		mWebView = (WebView) findViewById(R.id.web_view_reader);
		mWebView.setWebViewClient(new WebViewClient() {
		});
		WebSettings setting = mWebView.getSettings();
		setting.setSupportZoom(false);
		// Uses cached content when present and loads from the network only otherwise.
		setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		setting.setDefaultTextEncodingName("UTF-8");
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Applies the stored font setting only when mConfigManager is set; otherwise the WebView
		// keeps its default text size.
		if (mConfigManager != null) {
			String value = mConfigManager.getFontSettingValue();
			onFontChangedWebView(mWebView, value);
		}
	}
	
	private void onFontChangedWebView(WebView webView, String value) {
		if (webView != null) {
			String[] values = getResources()
					.getStringArray(R.array.font_settings_entry_values);
			// Maps the font setting to a size: entry 0 gives LARGEST, entry 2 gives SMALLER and
			// any other value, including null, gives LARGER.
			if (values[0].equals(value)) {
				webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
			} else if (values[2].equals(value)) {
				webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
			} else {
				webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			}
		}
	}
	
	/**
	 * Runs on the worker thread and from renderImgViewPager; each branch needs mXebParser to be
	 * initialised.
	 */
	final void preCacheBlock(XebRecord block) {
		if (block != null && mXebParser != null) {
			if (block.getType() == 5) {
				// The cover is decoded only once; later type-5 blocks are ignored while a bitmap
				// is held.
				if (mCoverBitmap == null) {
					RecordDecoder record = mXebParser.loadBlockData(block);
					if (!(record instanceof IntegerRecord)) {
						Log.w("Unexpected xeb image block data!");
					} else {
						IntegerRecord imageInfo = (IntegerRecord) record;
						try {
							mCoverBitmap = BitmapFactory.decodeByteArray(
									imageInfo.getImageBytes(), 0,
									imageInfo.getImageBytes().length);
							Log.d("Cover bitmap = " + mCoverBitmap);
						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							System.gc();
							e.printStackTrace();
							Log.e("-----" + e);
						}
					}
				}
			} else if (block.getType() == 6) {
				RecordDecoder record = mXebParser.loadBlockData(block);
				if (record instanceof CompressedRecord) {
					CompressedRecord cr = (CompressedRecord) record;
					byte[] compressed = cr.getContentBytes();
					DefaultHtmlFetcherImpl fetcher = new DefaultHtmlFetcherImpl();
					// The navigation content is decoded as GBK text and parsed into nodes,
					// category titles and the title-to-image-id map.
					fetcher.init(compressed, "GBK");
					mTotalNavList = fetcher.fetch();

					Iterator it = mTotalNavList.iterator();
					while (it.hasNext()) {
						XebNaviNode node = (XebNaviNode) it.next();
						Log.d("node = " + node);
					}

					mCategoriesList = fetcher.getCategoryList();
					it = mCategoriesList.iterator();
					while (it.hasNext()) {
						String s = (String) it.next();
						Log.d("string " + s);
					}
					mIndexImgIdList = fetcher.getIndexImgIdList();
					for (int i = 0; i < mIndexImgIdList.size(); i++) {
						String s1 = (String) mIndexImgIdList.get(i);
						Log.d("mIndexImgIdList = " + s1);
					}

					Iterator itv = mIndexImgIdList.entrySet().iterator();
					for (; itv.hasNext();) {
						Map.Entry element = (Map.Entry) itv.next();
						Log.d("key=" + (String) element.getKey() + ", value="
								+ (String) element.getValue());
					}
				}
			} else {
				// Other block types are only written to the cache, so pages can later be read or
				// loaded as files.
				try {
					mXebParser.saveCacheBlock(block, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Hands the magazine to XebPaperReaderActivity and closes this one; initUI has not run on this
	 * path, so finish() finds no pager and saves no position.
	 */
	private void readerTextMag(Magazine magazine) {
	    Intent intent = new Intent();
		intent.setClass(this, XebPaperReaderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_read_mag", magazine);
		intent.putExtras(bundle);
		startActivityForResult(intent, 99);
		finish();
	}
	/**
	 * render img view page
	 */
	final void renderImgViewPager() {
		// Clears old views and URLs so a second call, such as from gotoLastPositionRead, rebuilds
		// the pager from scratch.
		mMagImgViewPager.removeAllViews();
		mListBitmapUrls.clear();
		// Image URLs are resolved against the cache directory as a file URL.
		String baseUrl = "file://" + mXebParser.getCachePath();
		for (int i = 0; i < mTotalNavList.size(); i++) {
			XebNaviNode node = (XebNaviNode) mTotalNavList.get(i);
			int id = node.getBlockId();
			XebRecord block = mXebParser.getBlockInfo(id);
			preCacheBlock(block);
			RecordDecoder decoder = mXebParser.loadBlockData(block);
			// Each navigation block is cast to CompressedRecord, and its content yields the page's
			// image URL.
			CompressedRecord record = (CompressedRecord) decoder;
			byte[] compressed = record.getContentBytes();
			String bitmapUrl = ImageUtil.FetchBitmpUrl(this, compressed, null,
					baseUrl);
			mListBitmapUrls.add(bitmapUrl);
		}
		//set pager view adapter
		MagReaderPagerAdapter adapter = new MagReaderPagerAdapter(this, mListBitmapUrls);
		mMagImgViewPager.setAdapter(adapter);
		mMagImgViewPager.setCurrentItem(0);

		//list image id for page
		List indexImgIds = new ArrayList<String>();
		//list content text for page
		List<String> contentTextList = new ArrayList<String>();
		
		// Pager index of the first navigation node whose title equals each category, in category
		// order.
		List indexPositionList = new ArrayList<Integer>();
		try {
			//top menu data
			for (int i = 0; i < mCategoriesList.size(); i++) {
				//page
				String s2 = (String) mCategoriesList.get(i);
				for (int k = 0; k < mTotalNavList.size(); k++) {
					XebNaviNode node = (XebNaviNode) mTotalNavList.get(k);
					// Only the first node with a matching title is used for each category.
					if (node.getTitle().equals(s2)) {
						//block page position
						indexPositionList.add(Integer.valueOf(k));
						//add list item
						contentTextList.add(node.getSpanText());
						break;
					}
				}

				// add img view
				String s3 = (String) mIndexImgIdList.get(s2);
				indexImgIds.add(s3);

				// image
				XebRecord block = mXebParser.getBlockInfo(Integer.parseInt(s3));
				mXebParser.saveCacheBlock(block, false);
			}
		} catch (Exception e) { e.printStackTrace(); }


		// text content
		MagReaderContentAdapter magReaderContentAdapter = new MagReaderContentAdapter(this,
				contentTextList, indexImgIds, indexPositionList, baseUrl);
		//set open menu view adapter
		mMagContentView.setMagConentAdapter(magReaderContentAdapter);
		// Sets the inverse button for the first page, which the pager was just moved to.
		checkMagReadText(0);
	}

	/**
	 * 在图片页和文字页之间切换
	 */
	private void setHint(){
		// Called at the midpoint of a flip; it swaps the image container and text layout and their
		// button drawables, so the back button looks disabled on the text side.
		if(mMagReaderContaier.isShown()){
			mMagReaderContaier.setVisibility(View.GONE);
			magTextLayout.setVisibility(View.VISIBLE);
			mBtnContent.setBackgroundResource(R.drawable.btn_read_directory_selector);
			btnBack.setBackgroundResource(R.drawable.btn_read_back_disable);
		} else {
			mMagReaderContaier.setVisibility(View.VISIBLE);
			magTextLayout.setVisibility(View.GONE);
			mBtnContent.setBackgroundResource(R.drawable.btn_read_directory_disable);
			btnBack.setBackgroundResource(R.drawable.btn_read_back_selector);
		}
	}
	/*********************** share msg ****************************/

	private String fetchAidFromHtml(String html) {
		// The loop keeps the last matching AID meta tag, and the value is cut from a fixed offset
		// after content=".
		String aid = null;
		String regEx = "<meta.*name=\"AID\"(.*?)>";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(html);

		while (matcher.find()) {
			aid = matcher.group();
			try {
				if (!TextUtils.isEmpty(aid)) {
					int start = aid.indexOf("content=\"") + 11;
					int end = aid.lastIndexOf("\"");
					aid = aid.substring(start, end);
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		return aid;
	}

	/**
	 * Returns the src of the last img tag found, or null when no tag matches or slicing fails.
	 */
	private String fetchImagePathFromHtml(String html) {
		String imgPath = null;
		String regEx = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(html);

		while (matcher.find()) {
			imgPath = matcher.group();
			try {
				if (!TextUtils.isEmpty(imgPath)) {
					int index = imgPath.indexOf("src=\"");
					int start = index + "src=\"".length();
					int end = imgPath.lastIndexOf("\"");
					imgPath = imgPath.substring(start, end);
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				imgPath = null;
			}
		}

		return imgPath;
	}

	private String fetchTitleFromHtml(String html) {
		// With "<title>Spring</title>" at the start, index is 0, start 7 and end 13, giving
		// "Spring"; a missing or reversed tag gives "", which falls back to the product name.
		int index = html.indexOf("<title>");
		int start = index + "<title>".length();
		int end = html.indexOf("</title>");
		String title = (index < 0 || end < start) ? "" : html.substring(start, end);
		if (TextUtils.isEmpty(title) && magazine != null) {
			return magazine.getProductName();
		}

		return title;
	}

	private String fetchWapUrlFromHtml(String html) {
		String wapUrl = null;
		// Accepts either meta name shown; the last matching tag wins.
		String regEx = "<meta name=(\"wap_url\"|\"war_url\")(.*?)>";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(html);

		while (matcher.find()) {
			wapUrl = matcher.group();
			try {
				if (!TextUtils.isEmpty(wapUrl)) {
					int index = wapUrl.indexOf("content=\"");
					int start = index + "content=\"".length();
					// Keeps the text after content=" and drops the last three characters, so a tag
					// ending in "/> yields just the quoted value.
					wapUrl = wapUrl.substring(start, wapUrl.length()
							- "\"/>".length());
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		return wapUrl;
	}

	/**
	 * Joins the title, a "from 《product》" phrase and the link; any missing part is left out, so
	 * all missing gives "".
	 */
	public String buildWeiBoContent() {
		StringBuilder message = new StringBuilder();

		if (!TextUtils.isEmpty(mTitle)) {
			message.append(mTitle);
		}
		if (magazine != null && !TextUtils.isEmpty(magazine.getProductName())) {
			message.append(" 来自于《").append(magazine.getProductName())
					.append("》 ");
		}
		if (!TextUtils.isEmpty(mAid)) {
			message.append(" ").append(mAid);
		}

		return message.toString();
	}

	protected void onShareWeiboClicked() {
		// Clears earlier share data so values from a previous page are not reused.
		mImagePath = null;
		mAid = null;
		mTitle = null;
		if (magazine != null && mCurrentBlockInfo != null) {
			int currentIndex = mMagImgViewPager.getCurrentItem();
			// The current pager image is the preferred share image; the html img tag is used only
			// when it is empty.
			mImagePath = mListBitmapUrls.get(currentIndex);
			// Only type-0 (html) blocks are shared; other types are only logged.
			if (mCurrentBlockInfo.getType() != 0) {
				Log.v("the paper block type is not html");
			} else {
				String html = XebUtil.getHtmlText(this, mCurrentBlockInfo, magazine);

				if (!TextUtils.isEmpty(html)) {
					if (TextUtils.isEmpty(mImagePath)) {
						mImagePath = fetchImagePathFromHtml(html);
					}

					mTitle = fetchTitleFromHtml(html);
					mAid = fetchWapUrlFromHtml(html);
				}

				if (!TextUtils.isEmpty(mImagePath)
						&& mImagePath.startsWith("file://")) {
					mImagePath = mImagePath.substring(7);
				}

				// The same text goes in both content arguments and the same path in both image
				// arguments.
				mShareManager.share(buildWeiBoContent(), buildWeiBoContent(),
						mImagePath, mImagePath, mAid);
			}
		} else {
			Log.v("the paper or current block info is null");
		}
	}

	/**
	 * Restores a saved page: it rebuilds the pager, skips the cover and jumps only when the
	 * position is inside the adapter's range.
	 */
	@Override
	public void gotoLastPositionRead(int position) {
		super.gotoLastPositionRead(position);
		renderImgViewPager();
		//set photo UI show
		mMagReaderContaier.setVisibility(View.VISIBLE);
		mCoverImgView.setVisibility(View.GONE);
		btnReadInverse.setVisibility(View.VISIBLE);

		if (mMagImgViewPager != null && mMagImgViewPager.getAdapter() != null) {
			if (position >= 0 && position < mMagImgViewPager.getAdapter().getCount()) {
				mMagImgViewPager.setCurrentItem(position);
			}
		}
		Log.e(">>>>>>" + mMagImgViewPager.getAdapter());
	}

	@Override
	public void onAccountLoginSuccees(UserInfo userInfo) {
	}

	@Override
	public void onAccountLoginFail(int reason, Object data) {
		// Every failure reason except 6 opens the login screen.
		if (reason != 6) {
			launchToLogin();
		}
	}

	@Override
	public void onTokenLoginSuccess(UserInfo userInfo) {
	}

	@Override
	public void onTokenLoginFail(int reason, Object data) {
		if (reason != 6) {
			launchToLogin();
		}
	}

	private void launchToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, AccountManagementActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request 3 with a stored song page goes on to the music
		// order, after the reminder dialog when the prefs ask for it.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 3 && song_Page_Url != null
					&& song_Page_Url.length() > 0) {
				if (mMagPrefs.isNeedRemindForMusicListen()) {
					new MediaPlayReminderDialog(this, mRemindDialog).show();
				} else {
					loadMusicOrder(song_Page_Url);
				}
			}
			break;
		default:
			break;
		}
	}

	final void loadMusicOrder(String url) {
		LoadMusicOrderTask orderMusicTask = new LoadMusicOrderTask(this, this);
		// On Honeycomb and later, execute() runs tasks one at a time, so the thread pool executor
		// is chosen so the order is not queued behind other tasks.
		if (Utils.isHoneycombOrHigher()) {
			orderMusicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					url);
		} else {
			orderMusicTask.execute(url);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xeb_reader_main);
		mActivity = this;
		mAccountManager = new AccountManager(this);
		mAccountManager.setOnUserLoginListener(this);
		mShareManager=new ShareManager(this);
		mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.icon_broken_magazine)
					.showImageOnFail(R.drawable.icon_broken_magazine).imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		mMagPrefs = new MagPrefs(this);
		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();
		// Extras must be present; the magazine object is preferred and the id is used only when it
		// is absent.
		String magazineId = bundle.getString("key_read_mag_ID");
		magazine = (Magazine) bundle.getSerializable("key_read_mag");
		
		int comeFrom = bundle.getInt("key_notify_enter", 0);
		// Value 1 means the reader was opened from a notification, which sends a statistics
		// request.
		if(comeFrom == 1){
			StatisticsRequest request = new StatisticsRequest(getApplicationContext());
			request.start();
		}
		magShelfManager = new MagazineShelfManager(this);
		if(magazine == null){
			magazine = magShelfManager.queryMagazineById(magazineId);
			Log.i("Init reader magazine by id.");
		}

		if (magazine != null) {
			mFilePath = magazine.getFilePath();
		}
		
		Log.d("Reader magazine file path = " + mFilePath);
		if (FileUtil.isExist(mFilePath)) {
			// vType "0" goes to the text reader; every other type is read here as images.
			if ("0".equals(magazine.getvType())) {
				readerTextMag(magazine);		
			} else {
				initUI();
				XebReaderThread xebReaderThread = new XebReaderThread(this);
				xebReaderThread.start();
				// Clears the current notification once the image reader has started.
				NotificationManagerImpl.getInstance(this).clearCurNotification();
			}
		} else {
			ToastUtil.ToastShort(getBaseContext(), R.string.mag_file_deleted);
			finish();
		}

	}

	/**
	 * Flips the screen about its center; the direction depends on whether the images are showing,
	 * and setHint does the actual swap halfway through.
	 */
	final void inverse() {
		enableRefresh = true;
		float cX = xebReadMain_RL.getWidth()/2.0f;
		float cY = xebReadMain_RL.getHeight() /2.0f;
		if(mMagReaderContaier.isShown()){
			rotateAnim = new RotateAnimation(cX, cY, true);
		} else {
			rotateAnim = new RotateAnimation(cX, cY, false);
		}
		
		if (rotateAnim != null) {
			rotateAnim.setInterpolatedTimeListener(this);
			// Keeps the final rotated state instead of snapping back when the animation ends.
			rotateAnim.setFillAfter(true);
			xebReadMain_RL.startAnimation(rotateAnim);
		}
		
		// When leaving the images, the current page's html is loaded into the WebView so it is
		// ready when the text side shows.
		if(mMagReaderContaier.isShown()){
			try{
				showMagReadText();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	private void showMagReadText() throws
			IOException {
		// The pager index is used as the navigation index, so both lists must stay aligned.
		int currentIndex = mMagImgViewPager.getCurrentItem();
		XebNaviNode node = (XebNaviNode) mTotalNavList.get(currentIndex);
		if (mXebParser != null) {
			XebRecord  block = mXebParser.getBlockInfo(node.getBlockId());
			Log.d("block = " + block);
			mXebParser.saveCacheBlock(block, false);
			String cachePath = mXebParser.getCachePath();
			String name = String.valueOf(block.getId());
			String path = cachePath + name;
			// Loads the same cached file, named by block id, that checkMagReadText reads.
			mWebView.loadUrl("file://" + path);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending worker messages so no render runs against views torn down below.
		m_xebHandler.removeCallbacksAndMessages(null);
		mShareManager.destory();
		if (mMagImgViewPager != null) {
			mMagImgViewPager.removeAllViews();
		}
		
		if (mWebView != null) {
			mWebView.removeAllViews();
			mWebView.destroy();
		}

		if (mListBitmapUrls != null) {
			mListBitmapUrls.clear();
		}

		if (mTotalNavList != null) {
			mTotalNavList.clear();
		}

		if (mCategoriesList != null) {
			mCategoriesList.clear();
		}
		if (mIndexImgIdList != null) {
			mIndexImgIdList.clear();
		}

		//recycle image
		BitmapCacheManagerImpl.getInstance(this).clear(this);
		// Recycles the cover bitmap decoded in preCacheBlock, so its memory is freed at once
		// rather than left to the garbage collector.
		if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
			mCoverBitmap.recycle();
			mCoverBitmap = null;
		}
		if (mCoverImgView != null) {
			mCoverImgView = null;
		}
		//anim
		if (xebReadMain_RL != null) {
			xebReadMain_RL.clearAnimation();
			xebReadMain_RL.removeAllViews();
			xebReadMain_RL.destroyDrawingCache();
			xebReadMain_RL = null;
		}
		
		System.gc();
		Log.d("----------recycle bitmap---------");
	}

	@Override
	public void interpolatedTime(float interpolatedTime) {
		// The first animation frame past the halfway point swaps the layouts, and the flag stops
		// later frames from swapping again.
		if(enableRefresh == true && interpolatedTime > 0.5f){
			//start setHint
			setHint();
			//disenable
			enableRefresh = false;
		}
	}
	
	public void gotoMvPage(final Context context, String productId) {
		new MvApi().getMvInfo(context, productId, new MvResponseHandler(context, true, "") {

			@Override
			public void onVodResponse(String url, String mvImageUrl) {
				if (!TextUtils.isEmpty(url)) {
					Intent playMvIntent = new Intent(Intent.ACTION_VIEW);
					playMvIntent.setDataAndType(Uri.parse(url), "video/*");
					context.startActivity(playMvIntent);
				}
			}
			
		});
	}

	@Override
	public void onBackPressed() {
		// On the cover or the image pages, back behaves normally; on the text side it flips back
		// to the images instead.
		if(mCoverImgView != null && mCoverImgView.isShown()){
			super.onBackPressed();
		} else if(!mMagReaderContaier.isShown()){
			inverse();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		if (mMagImgViewPager != null) {
			// Every close of the activity saves the current page as the last read position,
			// provided the pager exists.
			updateMagazineLastReadPosition(magazine, mMagImgViewPager.getCurrentItem());
		}
		super.finish();
	}

	/**
	 * Formats milliseconds as minutes and seconds, keeping minutes modulo 60: 3725000 gives 3725
	 * seconds, 62 minutes and 5 seconds, so "02:05".
	 */
	public String toTime(int millis) {
		int totalSeconds = millis / 1000;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		return String.format("%02d:%02d", Integer.valueOf(minutes % 60), Integer.valueOf(seconds));
	}
}
