/*
 * Drives the startup preload of online content: it gets a user ID, downloads and stores the
 * channel list, stores a category's news titles and caches the home tab pages. startPreload starts
 * RequestUID only when no channels are selected and the network is up; once an ID exists,
 * RequestUID calls loadOnlineChannel and startService. Cache tasks get this object as their
 * handler, and handleResult routes each page by cache file name, so home_tab.xml leads to
 * reommend_block.xml and then to the recommend pages. mMagPrefs holds the user ID and the
 * last-modified stamps that decide whether a page is rendered again.
 */
package com.obvirio.epaper.magazine.utils;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.CacheChannelAsynTask;
import com.obvirio.epaper.magazine.core.CacheXmlAsynTask;
import com.obvirio.epaper.magazine.core.IAsyncTaskHandler;
import com.obvirio.epaper.magazine.db.DatabaseHelper.OnlineNewsColumns;
import com.obvirio.epaper.magazine.entity.ChannelItem;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.OnlineNewsChannelManager;
import com.obvirio.epaper.magazine.mag.OnlineNewsManager;
import com.obvirio.epaper.magazine.service.DownloadService;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.util.Date;
import java.util.List;

public class PreloadManager implements IAsyncTaskHandler {
	private static final String TAG_PRELOAD = "preload";
	private PreloadManager preManager;

	private Context mContext;

	/**
	 * Page size appended to each news title request; loadOnlineNewsTitle always asks for page 1.
	 */
	private final int LOAD_NEWS_MAX_SIZE = 20;

	MagPrefs mMagPrefs;

	AccountManager mAccountManager;

	/**
	 * Last position handed out to channels whose selected mode is not 1; -1 means none yet, so the
	 * first such channel gets 0.
	 */
	private int selectPosition = -1;

	/**
	 * Last position handed out to channels with selected mode 1, counted separately from
	 * selectPosition.
	 */
	private int unselectPosition = -1;

	private OnlineNewsManager mOnlineNewsManager;

	private OnlineNewsChannelManager mChannelManager;

	public PreloadManager(Context context) {

		mContext = context;
		mMagPrefs = new MagPrefs(mContext);
		mAccountManager = new AccountManager(mContext);
		mOnlineNewsManager = new OnlineNewsManager(mContext);
		mChannelManager = new OnlineNewsChannelManager(mContext);
	}

	/**
	 * Numbers channels in arrival order within their own group: mode 1 channels draw from
	 * unselectPosition and all others from selectPosition. For example, modes 1, 0, 1 in that
	 * order get positions 0, 0 and 1. Neither counter is reset in this class, so a second render
	 * by the same manager continues from the last number.
	 */
	private int getDefaultPosition(ChannelItem channelItem) {
		int position = 0;

		if (channelItem.getSelectedMode() == 1) {
			int length = unselectPosition + 1;
			unselectPosition = unselectPosition + 1;
			position = length;
		} else {
			int len = selectPosition + 1;
			selectPosition = selectPosition + 1;
			position = len;
		}
		return position;
	}

	/**
	 * Maps the channel's selected mode to its stored status: mode 1 gives 0, and any other mode
	 * gives 1.
	 */
	private int getSelecteStatusBySelectedMode(int selectedMode) {
		int status = 0;

		if (selectedMode == 1) {
			status = 0;
		} else {
			status = 1;
		}
		return status;
	}

	/**
	 * Main-thread callback of LoadOnlineNewsTask. A failed result skips the database write but
	 * still reaches loadHomeTab; only a null result, or a successful result without a page,
	 * returns early.
	 */
	final void handleOnlineNews(AsyncTaskResult result, String category,
			int position) {
		if (result == null) {
			Log.w("unexpected async task result");
			return;
		}

		if (result.isSuccess()) {

			Log.e("handle --------------------" + result.getCacheFileName());

			XmlPage xmlPage = (XmlPage) result.getXmlObject();
			if (xmlPage == null) {
				Log.w("unexpection XmlPage is null");
				return;
			}

			Log.e("getLastModify --------------------"
					+ xmlPage.getLastModify());

			Log.d("write news to database category = " + category);

			// Position 0 is the first page, so the category's old rows are deleted and the new
			// page replaces them. The category is escaped with sqlEscapeString because it is
			// joined into the where clause.
			if (position == 0) {
				String whereClause = String.valueOf(OnlineNewsColumns.category);
				mOnlineNewsManager.deleteOnlineNewsItems(whereClause + "="
						+ DatabaseUtils.sqlEscapeString(String.valueOf(category)));
			}
			writeNewsToDatabase(xmlPage, category);
		}

		// Runs whether the news load succeeded or failed.
		loadHomeTab();
	}

	/**
	 * Builds the result that LoadOnlineNewsTask returns: on success xmlObject carries the parsed
	 * page, and on failure e carries the cause.
	 */
	final AsyncTaskResult handlexcetionResult(boolean success,
			String cacheFileName, XmlObject xmlObject, Bitmap bitmap,
			Exception e) {
		AsyncTaskResult result = new AsyncTaskResult(success);
		result.setCacheFileName(cacheFileName);
		result.setXmlObject(xmlObject);
		result.setBitmap(bitmap);
		result.setException(e);

		return result;
	}

	/**
	 * Caches the page at url under xmlCacheFile. handleResult acts only on the reommend_block.xml
	 * name, so the other names passed in by parserRecommendBlock get no further handling there.
	 */
	private void loadHomeRecommend(String url,String xmlCacheFile) {
		CacheXmlAsynTask task = new CacheXmlAsynTask(mContext, this, xmlCacheFile,true);
		// executeOnExecutor exists only from Honeycomb on and lets these tasks run in parallel on
		// the shared pool; older releases fall back to execute.
		if (Utils.isHoneycombOrHigher()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
		} else {
			task.execute(url);
		}
	}

	/**
	 * Without a stored user ID the home tab is not cached at all.
	 */
	private void loadHomeTab() {
		//只要有uid 就cache首页的xml
		if (TextUtils.isEmpty(mMagPrefs.getUID())) {
			return;
		}

		// handleResult matches this name to send the page to renderHomeTab.
		String xmlCacheFileName = "home_tab.xml";

		CacheXmlAsynTask task = new CacheXmlAsynTask(
				mContext, this, xmlCacheFileName,true);
		if (Utils.isHoneycombOrHigher()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://mag-service.example:881/ossnaif/naif/na.do");
		} else {
			task.execute("http://mag-service.example:881/ossnaif/naif/na.do");
		}
	}

	/**
	 * Called by RequestUID once an ID is known; the online_news_tab.xml name routes the result to
	 * renderOnlineNewsTabView.
	 */
	final void loadOnlineChannel() {
		String xmlCacheFileName = "online_news_tab.xml";
		CacheChannelAsynTask task = new CacheChannelAsynTask(
				mContext, this, xmlCacheFileName);
		if (Utils.isHoneycombOrHigher()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://mag-service.example:881/sif/channels.do");
		} else {
			task.execute("http://mag-service.example:881/sif/channels.do");
		}
	}

	/**
	 * Builds the paged URL with a separator that fits it: "list.do" becomes
	 * "list.do?pageSize=20&pageNum=1", and "list.do?c=3" becomes
	 * "list.do?c=3&pageSize=20&pageNum=1". Position 0 is passed to the task, so the category's
	 * stored news is replaced. An empty url only logs a warning.
	 */
	private void loadOnlineNewsTitle(String url, String category) {
		if (TextUtils.isEmpty(url)) {
			Log.w("Load online news title, unexception url is empty");
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(url);
			if (url.indexOf("?") > 0) {
				sb.append("&");
			} else {
				sb.append("?");
			}
			sb.append("pageSize=").append(LOAD_NEWS_MAX_SIZE);
			sb.append("&pageNum=1");

			if (Utils.isHoneycombOrHigher()) {
				LoadOnlineNewsTask task = new LoadOnlineNewsTask(this,mContext,category, 0);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sb.toString());
			} else {
				new LoadOnlineNewsTask(this, mContext, category, 0).execute(sb.toString());
			}
		}
	}
	 /**
	  * Handles reommend_block.xml. The page must hold exactly one container block, and each of its
	  * first num items starts a cache load chosen by the item's block type.
	  */
	 private void parserRecommendBlock(XmlPage xmlPage){
		 if(xmlPage == null){
				Log.w("Unexpteced parser recommend block.");
				return;
			}
			
			List<XmlBlock> list = xmlPage.getElements();
			
			
			
			if(list == null || list.isEmpty() || list.size() != 1){
				Log.w("The subscribe entry category xml template is not supported");
				return;
			}
			XmlBlock xmlBlock = list.get(0);
			switch(xmlBlock.getBlockType()){
			case XmlBlock.BLOCK_TYPE_CONTAINER:
				int num = xmlBlock.getNum();
				
				List<XmlItem> tempList = xmlBlock.getElements();
				// Reads num items by index, so the element list must hold at least num entries.
				for(int i = 0; i < num; i++){
					XmlItem xmlItem = tempList.get(i);
					Log.e("parser recommend block id = "+xmlItem.getId()+", blocktype = "+xmlItem.getBlocktype()+", href = "+xmlItem.getHref());
					// Exhibit items are cached as recommend_news_img.xml and cover lists as
					// recommend_special.xml; other types are only logged.
					if(xmlItem.getBlocktype() == XmlBlock.BLOCK_TYPE_EXHIBIT){
						loadHomeRecommend(xmlItem.getHref(),"recommend_news_img.xml");
					}else if(xmlItem.getBlocktype() == XmlBlock.BLOCK_TYPE_COVER_LIST){
						loadHomeRecommend(xmlItem.getHref(),"recommend_special.xml");
					}else{
						Log.w("Unknow type");
					}
				}
				break;
				default:
					Log.w("The subscribe entry category xml template is not supported");
			}
	 }

	/**
	 * Handles home_tab.xml. It stores the page's last-modified stamp, then expects exactly one
	 * navigation block and caches the page linked from its first item as reommend_block.xml, which
	 * handleResult passes on to parserRecommendBlock.
	 */
	private void renderHomeTab(XmlPage xmlPage) {
		String subscribeHref = null;
		if (xmlPage == null) {
			Log.w(TAG_PRELOAD,"renderHomeTab() Failure when load subscribe entry category");
		} else {
			String lastModify = xmlPage.getLastModify();
            String oldLastModify = mMagPrefs.getHomeTabLastModify();
            
            Log.v(TAG_PRELOAD,"renderHomeTab()---------the old lastModify="+oldLastModify+"-----------");
            Log.v(TAG_PRELOAD,"renderHomeTab() ---------the new lastModify="+lastModify+"-----------");
            
            if(lastModify != null){
            	 if (lastModify.equals(oldLastModify)) {
            		 	//无论是否变化都继续渲染
            	 }
            }
            
            // The stamp is stored, and the page rendered, whether or not it changed or is null.
            mMagPrefs.setHomeTabLastModify(lastModify);
            
            List<XmlBlock> list = xmlPage.getElements();
            
            if ((list == null) || (list.isEmpty()) || (list.size() != 1)){
            	Log.w(TAG_PRELOAD, "renderHomeTab() The subscribe entry category xml template is not supported");
            } else {
            	XmlBlock xmlBlock = (XmlBlock) list.get(0);
            	int num;
            	switch (xmlBlock.getBlockType()) {
            	case XmlBlock.BLOCK_TYPE_NAV:
            		num = xmlBlock.getNum();
            		List<XmlItem> tempList = xmlBlock.getElements();
            		for (int i = 0; i < num; ++ i) {
            			XmlItem xmlItem = (XmlItem) tempList.get(i);
            			// Only the first item's href is kept.
            			if (i == 0){
            				subscribeHref = xmlItem.getHref();
						}
            		}
            		// A missing or empty first link means no recommend block is loaded.
            		if (!TextUtils.isEmpty(subscribeHref)){
            			loadHomeRecommend(subscribeHref,"reommend_block.xml");
					}
            		break;
            	default:
            		Log.w(TAG_PRELOAD, "renderHomeTab() The subscribe entry category xml template is not supported");
            	}
            }
		}
	}

	/**
	 * Handles online_news_tab.xml. Each category item block becomes ChannelItem rows stored
	 * through mChannelManager, with selection status and position derived from each item's select
	 * value. Blocks of any other type are skipped with a warning. The page's stamp is saved first,
	 * so handleResult skips this page next time if the stamp has not changed.
	 */
	private void renderOnlineNewsTabView(XmlPage xmlPage) {
		if (xmlPage == null) {
			Log.w("unexception XmlPage is null");
		} else {
			Log.d("-----lastModify=" + xmlPage.getLastModify());
			mMagPrefs.setOnlineNewsTabLastModify(xmlPage.getLastModify());

			List<XmlBlock> list = xmlPage.getElements();

			if ((list == null) || (list.isEmpty()) || (list.size() <= 0)) {
				Log.w("The online news tab xml template is not supported");
			}

			else {
				Log.d(TAG_PRELOAD, "list.size() = " + list.size());

				for (int i = 0; i < list.size(); i++) {
					XmlBlock xmlBlock = (XmlBlock) list.get(i);

					switch (xmlBlock.getBlockType()) {

					case XmlBlock.BLOCK_TYPE_CATEGORY_ITEM:

						int totalNum = xmlBlock.getTotalnum();
						int type = xmlBlock.getBlockType();

						Log.d(TAG_PRELOAD, "renderOnlineNewsTabView() totalNum = "
								+ totalNum);
						Log.d(TAG_PRELOAD, "renderOnlineNewsTabView()  type = " + type);

						List<XmlItem> tempList = xmlBlock.getElements();
						XmlItem xmItem;
						for (int j = 0; j < tempList.size(); j++) {

							xmItem = (XmlItem) tempList.get(j);
							ChannelItem channel = new ChannelItem();
							channel.setId(xmItem.getId());
							channel.setTitle(xmItem.getTitle());
							channel.setSubTitle(xmItem.getSubTitle());
							channel.setImg(xmItem.getImg());
							channel.setType(xmItem.getType());

							
							// The raw select value is kept as the mode and also mapped to a
							// status, so mode 1 is stored with status 0.
							channel.setSeletedMode(xmItem.getSelect());
							channel.setSelectedStatus(getSelecteStatusBySelectedMode(xmItem.getSelect()));
							
							channel.setHref(xmItem.getHref());
							channel.setLevel(xmItem.getLevel());
							// Must come after setSeletedMode, because getDefaultPosition picks its
							// counter from the mode.
							channel.setPosition(getDefaultPosition(channel));
							channel.setCreateTime(new Date().getTime());
							Log.d(TAG_PRELOAD,"renderOnlineNewsTabView()  j = " + j + "  channel = " + channel.toString());
							mChannelManager.addOnlineNewsChannelItem(channel);
						}
						break;

					default:
						Log.w("The online news tab list xml template is not supported, No type fits.");
						break;
					}
				}
			}

		}
	}

	/**
	 * Mirrors mChannelManager.hasEditChannels into preferences after each channel render.
	 */
	private void updateChannelEditStateInPrefs() {
		if (mChannelManager.hasEditChannels()) {
			mMagPrefs.setHasEditChannel(true);
		} else {
			mMagPrefs.setHasEditChannel(false);
		}
	}

	/**
	 * Stores each item of every news title block as an OnlineNewsInfo row under the given
	 * category. The item id fills both the id and the product id, and each row gets the current
	 * time in milliseconds as it is built. Blocks of other types are skipped with a warning, and a
	 * matching block with a null item list writes nothing.
	 */
	private void writeNewsToDatabase(XmlPage xmlPage, String category) {
		if (xmlPage == null) {
			Log.w("unexception XmlPage is null");

		} else {
			List<XmlBlock> list = xmlPage.getElements();

			if ((list == null) || (list.isEmpty()) || (list.size() <= 0)) {
				Log.w("The online news title list xml template is not supported");

			} else {

				for (int i = 0; i < list.size(); i++) {

					XmlBlock xmlBlock = (XmlBlock) list.get(i);
					switch (xmlBlock.getBlockType()) {
					case XmlBlock.BLOCK_TYPE_CATEGORY_NEWS_TITLE_ITEM:
						int totalNum = xmlBlock.getTotalnum();

						int type = xmlBlock.getBlockType();

						Log.d("totalNum = " + totalNum);
						Log.d("type = " + type);
						List<XmlItem> tempList = xmlBlock.getElements();

						if (tempList == null) {
							Log.w("The online news list is null");
						} else {

							XmlItem xmItem;
							for (int j = 0; j < tempList.size(); j++) {
								xmItem = (XmlItem) tempList.get(j);
								String tempId = xmItem.getId();

								xmItem.setId(tempId);

								long currentTime = System.currentTimeMillis();
								OnlineNewsInfo onlineNewsItem = new OnlineNewsInfo();
								onlineNewsItem.setId(tempId);

								onlineNewsItem.setProductId(tempId);
								onlineNewsItem.setCeateTaskTime(currentTime);

								onlineNewsItem.setTitle(xmItem.getTitle());

								onlineNewsItem.setSubTitle(xmItem
										.getSubTitle());

								onlineNewsItem.setUrl(xmItem.getHref());

								onlineNewsItem.setImg(xmItem.getImg());

								onlineNewsItem.setCategory(category);
								onlineNewsItem.setPubTime(xmItem.getPubTime());

								onlineNewsItem.setProductName(xmItem
										.getProductName());
								onlineNewsItem.setTopImg(xmItem.getTopImg());
								boolean isTop = xmItem.isTop();
								onlineNewsItem.setTop(isTop);
								mOnlineNewsManager
										.addOnlineNewsItem(onlineNewsItem);
							}
						}
						break;

					default:
						Log.w("The online news title list xml template is not supported, No type fits.");
						break;
					}
				}

			}
		}

	}

	/**
	 * Receives finished cache task results; failures and null pages are only logged. Routing goes
	 * by the cache file name the task was created with, so each name here must match the one used
	 * when the load was started.
	 */
	@Override
	public void handleResult(AsyncTaskResult result) {

		if (result == null) {
			Log.w(TAG_PRELOAD,"handleResult() unexpected async task result");

		} else if (result.isSuccess()) {
			Log.e(TAG_PRELOAD,"handleResult() handle --------------------" + result.getCacheFileName());
			XmlPage xmlPage = (XmlPage) result.getXmlObject();
			if (xmlPage == null) {
				Log.w(TAG_PRELOAD,"handleResult() unexpection XmlPage is null");
			} else {
				if ("online_news_tab.xml".equals(result
						.getCacheFileName())) {

					// A saved stamp equal to the new page's stamp means the channels are already
					// stored, so rendering and the edit-state update are skipped; with no saved
					// stamp the page is always rendered.
					if ((mMagPrefs.getOnlineNewsTabLastModify() != null)
							&& (mMagPrefs.getOnlineNewsTabLastModify()
									.equals(xmlPage.getLastModify()))) {
						Log.i(TAG_PRELOAD,"handleResult() view online news tab don't need render");
					} else {
						renderOnlineNewsTabView(xmlPage);
						updateChannelEditStateInPrefs();
					}

				} else if ("reommend_block.xml".equals(result.getCacheFileName())){
					parserRecommendBlock(xmlPage);
				} else if ("home_tab.xml".equals(result.getCacheFileName())) {
					renderHomeTab(xmlPage);
				}
			}
		}
	}

	/**
	 * Starts RequestUID, which returns the stored ID without a network call when one exists.
	 */
	public void loadUID() {
		StringBuilder sb = new StringBuilder();
		sb.append("http://mag-service.example:881/accountif");
		sb.append("/account/gid.do");
		RequestUID requestUID = new RequestUID(this, mContext);
		if (Utils.isHoneycombOrHigher()) {
			requestUID.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sb.toString());
		} else {
			requestUID.execute(sb.toString());
		}
	}

	/**
	 * Preloads only when no channels are selected yet and the network is reachable; any exception
	 * while starting the request is printed and ignored.
	 */
	public void startPreload() {

		List<ChannelItem> list = mChannelManager.getSelectedChannels();
		// 下载频道列表数据
		if (list == null || list.size() <= 0) {
			if (Common.checkNetWorkState(mContext)) {
				try {
					loadUID();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Starts DownloadService with the start action, but only after a user ID has been stored.
	 */
	public void startService(){
		
		if(TextUtils.isEmpty(mMagPrefs.getUID())){
			return;
		}
		Intent i= new Intent(mContext, DownloadService.class);
		i.setAction("com.obvirio.epaper.magazine.action.start.Service");
		mContext.startService(i);
	
	}
}
