/*
 * Fetches XML feeds for online news tabs, the channel list and subject pages, and turns each
 * parsed XmlPage into a result entity inside the request's handler. Each public request method
 * builds an optional cache file name and wraps the caller's RequestListener in a
 * BaseAsyncResponseHandler. That handler's parseSucObj maps the items of the page's first XmlBlock
 * onto entity objects, and the request then goes out as an HTTP GET. A null raw result marks the
 * parse as failed; otherwise an entity is attached, with a null list when no items were mapped.
 * The two package-private parse helpers do the item mapping for the subject requests.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.api.entity.ListItemInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineChannelListResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineChannelListResultInfo.OnlineChannelResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo.OnlineNewsResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsSubjectMagResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsSubjectNewsResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.async.net.RequestParams;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlImage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no fields of its own; every request goes through the action field from BaseApi, and
 * results reach only the listener passed into each call.
 */
public class OnlineNewsApi extends BaseApi {
    /**
     * Loads one page of a news tab from the item's URL, sending the item's page size and page
     * number as parameters; useCache is handed on unchanged to asyncRequest.
     */
    public void getOnlineNews(Context context, ListItemInfo mListItem,boolean useCache,
            RequestListener requestListener) {

        
        final String url = mListItem.getUrl();
        String fileName = null;
        if (mListItem != null && !TextUtils.isEmpty(mListItem.getUrl())) {
            // The cache name depends only on the URL's hash, so every page of one tab would map to
            // the same name; a negative hash such as -42 gives "online_news_tab_-42.xml".
            fileName = "online_news_tab_" + mListItem.getUrl().hashCode() + ".xml";
        }
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler(requestListener) {
            @Override
            public AsyncResult parseSucObj(AsyncResult result) {
                // parseResult starts from the incoming result; only its object and, on null input,
                // its success flag are changed here.
                AsyncResult parseResult = new AsyncResult(result);
                OnlineNewsListResultInfo onlineNewsListResultInfo = new OnlineNewsListResultInfo();
                if (result != null) {
                    XmlPage xmlPage = (XmlPage) result.getObj();
                    XmlBlock xmlBlock = null;
                    // Only the page's first element is examined, and only when it is an XmlBlock;
                    // any other shape returns the empty info as a success.
                    if (xmlPage != null && xmlPage.getElements().size() > 0
                            && (xmlPage.getElements().get(0) instanceof XmlBlock)) {
                        xmlBlock = (XmlBlock) xmlPage.getElements().get(0);

                        if (xmlBlock != null) {
                            // The count and server time come from the block itself and are set
                            // even when the block has no items.
                            onlineNewsListResultInfo.setNum(xmlBlock.getNum());
                            onlineNewsListResultInfo.setCurrentTimeMills(xmlBlock.getCurrentTime());
                        }
                        if (xmlBlock != null && xmlBlock.getElements() != null 
                                && xmlBlock.getElements().size() > 0) {
                            for (int i = 0; i < xmlBlock.getElements().size(); i++) {
                                // Every child of the block is cast to XmlItem, so this feed must
                                // hold only items at that level; parseSubjectOnlineNews skips
                                // non-items instead.
                                XmlItem item = (XmlItem) xmlBlock.getElements().get(i);
                                OnlineNewsResultInfo onlineNewsResultInfo = new OnlineNewsResultInfo();

                                onlineNewsResultInfo.setTitle(item.getTitle());
                                onlineNewsResultInfo.setSubTitle(item.getSubTitle());
                                onlineNewsResultInfo.setUrl(item.getHref());
                                onlineNewsResultInfo.setImg(item.getImg());
                                onlineNewsResultInfo.setBigImg(item.getBigImg());
                                onlineNewsResultInfo.setPubTime(item.getPubTime());
                                onlineNewsResultInfo.setProductName(item.getProductName());
                                onlineNewsResultInfo.setTopImg(item.getTopImg());
                                onlineNewsResultInfo.setTop(item.isTop());
                                onlineNewsResultInfo.setAttr(item.getAttr());
                                onlineNewsResultInfo.setTopicUrl(item.getTopicUrl());
                                onlineNewsResultInfo.setCommentUrl(item.getCommentUrl());
                                onlineNewsResultInfo.setCnum(item.getCnum());
                                onlineNewsResultInfo.setAttr(item.getAttr());
                                onlineNewsResultInfo.setSubjectHref(item.getSubjectHref());
                                onlineNewsResultInfo.setCommendNewsUrl(item.getCommendNewsUrl());
                                onlineNewsResultInfo.setCommendCmmentUrl(item.getCommendCmmentUrl());
                                onlineNewsResultInfo.setCategory(item.getCategory());
                                // The list is created lazily, so it stays null when the block has
                                // no items and callers must check for null rather than empty.
                                if (onlineNewsListResultInfo.mList == null) {
                                    onlineNewsListResultInfo.mList = new ArrayList<OnlineNewsResultInfo>();
                                }
                                onlineNewsListResultInfo.mList.add(onlineNewsResultInfo);
                            }
                        }
                    }

                    parseResult.setObj(onlineNewsListResultInfo);
                } else {
                    // A null raw result yields a failed parse with no object attached.
                    parseResult.setSuccess(false);
                }
                return parseResult;
            }
        };
        RequestParams requestParams = new RequestParams();
        // String concatenation turns the ints into text, for example page size 20 becomes "20".
        requestParams.put("pageSize", "" + mListItem.getPageSize());
        requestParams.put("pageNum", "" + mListItem.getPageNum());
        // Only page 1 passes the cache name; page 2 and later pass null, so they are requested
        // without a file name.
        action.asyncRequest(context, RESULT_TYPE.XMLPAGE, 
                (mListItem.getPageNum() == 1/*第一页缓存*/)?fileName:null, true, useCache,
                url, requestParams, null, HTTP_METHOD.GET, handler);
    }

    /**
     * Requests the channel list from a fixed endpoint with no parameters, no cache file and no
     * useCache flag.
     */
    public void getOnlineChannel(Context context, RequestListener requestListener) {
        StringBuilder sb = new StringBuilder("http://epaper.example:881/");
        sb.append("sif/channels.do");
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler(requestListener) {
            @Override
            public AsyncResult parseSucObj(AsyncResult result) {
                AsyncResult parseResult = new AsyncResult(result);
                OnlineChannelListResultInfo onlineChannelListResultInfo = new OnlineChannelListResultInfo();
                if (result != null) {
                    XmlPage xmlPage = (XmlPage) result.getObj();
                    if (xmlPage != null) {
                        // lastModify is read from the page before the block check, so it is kept
                        // even when the page has no block.
                        onlineChannelListResultInfo.lastModify = xmlPage.getLastModify();
                    }
                    XmlBlock xmlBlock = null;
                    if (xmlPage != null && xmlPage.getElements().size() > 0
                            && (xmlPage.getElements().get(0) instanceof XmlBlock)) {
                        xmlBlock = (XmlBlock) xmlPage.getElements().get(0);

                        if (xmlBlock != null && xmlBlock.getElements().size() > 0) {
                            for (int i = 0; i < xmlBlock.getElements().size(); i++) {
                                // As in getOnlineNews, each child is cast to XmlItem; the item's
                                // cType value goes into the channel's type.
                                XmlItem item = (XmlItem) xmlBlock.getElements().get(i);
                                OnlineChannelResultInfo onlineNewsResultInfo = new OnlineChannelResultInfo();

                                onlineNewsResultInfo.setId(item.getId());
                                onlineNewsResultInfo.setTitle(item.getTitle());
                                onlineNewsResultInfo.setSubTitle(item.getSubTitle());
                                onlineNewsResultInfo.setImg(item.getImg());
                                onlineNewsResultInfo.setType(item.getcType());
                                onlineNewsResultInfo.setSelect(item.getSelect());
                                onlineNewsResultInfo.setHref(item.getHref());
                                onlineNewsResultInfo.setLevel(item.getLevel());
                                if (onlineChannelListResultInfo.mList == null) {
                                    onlineChannelListResultInfo.mList = new ArrayList<OnlineChannelResultInfo>();
                                }
                                onlineChannelListResultInfo.mList.add(onlineNewsResultInfo);
                            }
                        }
                    }

                    parseResult.setObj(onlineChannelListResultInfo);
                } else {
                    parseResult.setSuccess(false);
                }
                return parseResult;
            }
        };
        // Uses the shorter asyncRequest form that has no useCache argument.
        action.asyncRequest(context, RESULT_TYPE.XMLPAGE, null, true, sb.toString(), null, null,
                HTTP_METHOD.GET, handler);
    }

    /**
     * Delegates to MagazineApi so subject page info is loaded the same way as a magazine page,
     * under its own cache file name.
     */
    public void getOnlineNewsSubjectPageInfo(Context context, String productId,
            RequestListener requestListener) {
        String fileName = null;
        // A null productId leaves fileName null, which MagazineApi receives as is.
        if (productId != null) {
            fileName = "onlinenews_subject_"
                    + productId.toString().hashCode() + ".xml";
        }
        new MagazineApi().getMagazinePageInfo(context, productId, fileName, requestListener);
    }

    /**
     * Loads the news list of a subject page; mItemPath must be non-null because its hash is taken
     * before the request is built.
     */
    public void getSubjectRelOnlineNew(Context context, String mItemPath,
            RequestListener requestListener) {
        // Same prefix and hash as in getSubjectTopMag, so both requests for one path share one
        // cache file name.
        String fileName = "online_news_subject_"
                + mItemPath.hashCode() + ".xml";
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler(requestListener) {
            @Override
            public AsyncResult parseSucObj(AsyncResult result) {
                AsyncResult parseResult = new AsyncResult(result);
                OnlineNewsSubjectNewsResultInfo onlineNewsResultInfo = new OnlineNewsSubjectNewsResultInfo();
                if (result != null) {
                    XmlPage xmlPage = (XmlPage) result.getObj();
                    XmlBlock xmlBlock = null;
                    // Item mapping is left to parseSubjectOnlineNews, which tolerates children
                    // that are null or not XmlItem.
                    if (xmlPage != null && xmlPage.getElements().size() > 0) {
                        if ((xmlPage.getElements().get(0) instanceof XmlBlock)) {
                            xmlBlock = (XmlBlock) xmlPage.getElements().get(0);

                            if (xmlBlock != null && xmlBlock.getElements().size() > 0) {
                                // Reached only when the block has at least one child, so on an
                                // empty block mOnlineNewsList stays unset on the result.
                                parseSubjectOnlineNews(onlineNewsResultInfo, xmlBlock);
                            }
                        }
                    }
                    parseResult.setObj(onlineNewsResultInfo);
                } else {
                    parseResult.setSuccess(false);
                }
                return parseResult;
            }
        };
        // Appending "" turns the path into the request URL string.
        action.asyncRequest(context, RESULT_TYPE.XMLPAGE, fileName, true, mItemPath + "", null, null,
                HTTP_METHOD.GET, handler);
    }

    /**
     * Loads the magazines listed on a subject page, mapping each item to a Magazine through
     * parseSubjectMag.
     */
    public void getSubjectTopMag(Context context, String mItemPath,
            RequestListener requestListener) {
        String fileName = "online_news_subject_"
                + mItemPath.hashCode() + ".xml";
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler(requestListener) {
            @Override
            public AsyncResult parseSucObj(AsyncResult result) {
                AsyncResult parseResult = new AsyncResult(result);
                OnlineNewsSubjectMagResultInfo onlineNewsResultInfo = new OnlineNewsSubjectMagResultInfo();
                if (result != null) {
                    XmlPage xmlPage = (XmlPage) result.getObj();
                    XmlBlock xmlBlock = null;
                    if (xmlPage != null && xmlPage.getElements().size() > 0) {
                        if ((xmlPage.getElements().get(0) instanceof XmlBlock)) {
                            xmlBlock = (XmlBlock) xmlPage.getElements().get(0);

                            if (xmlBlock != null && xmlBlock.getElements().size() > 0) {
                                parseSubjectMag(onlineNewsResultInfo, xmlBlock);
                            }
                        }
                    }
                    parseResult.setObj(onlineNewsResultInfo);
                } else {
                    parseResult.setSuccess(false);
                }
                return parseResult;
            }
        };
        action.asyncRequest(context, RESULT_TYPE.XMLPAGE, fileName, true, mItemPath + "", null, null,
                HTTP_METHOD.GET, handler);
    }

    /**
     * Fills the news list of a subject result from one block's items, with the same field mapping
     * as getOnlineNews.
     */
    final void parseSubjectOnlineNews(OnlineNewsSubjectNewsResultInfo onlineNewsResultInfo,
            XmlBlock xmlBlock) {
        // The wrapper is replaced before any check, so after this call it is always non-null even
        // if the block has no element list.
        onlineNewsResultInfo.mOnlineNewsList = new OnlineNewsListResultInfo();
        List<XmlObject> xmlObjects = xmlBlock.getElements();
        if (xmlObjects == null) {
            return;
        }
        for (int i = 0; i < xmlObjects.size(); i++) {
            XmlObject xmlObject = (XmlObject) xmlObjects.get(i);
            if (xmlObject == null) {
                continue;
            }
            // Children that are not XmlItem are skipped instead of cast, so mixed blocks do not
            // stop the loop.
            if (!(xmlObject instanceof XmlItem)) {
                continue;
            }

            XmlItem xmlItem = (XmlItem) xmlObject;
            OnlineNewsResultInfo xmlNewsItem = new OnlineNewsResultInfo();
            xmlNewsItem.setTitle(xmlItem.getTitle());
            xmlNewsItem.setSubTitle(xmlItem.getSubTitle());
            xmlNewsItem.setUrl(xmlItem.getHref());
            xmlNewsItem.setImg(xmlItem.getImg());
            xmlNewsItem.setBigImg(xmlItem.getBigImg());
            xmlNewsItem.setPubTime(xmlItem.getPubTime());
            xmlNewsItem.setProductName(xmlItem.getProductName());
            xmlNewsItem.setTopImg(xmlItem.getTopImg());
            xmlNewsItem.setTop(xmlItem.isTop());
            xmlNewsItem.setAttr(xmlItem.getAttr());
            xmlNewsItem.setTopicUrl(xmlItem.getTopicUrl());
            xmlNewsItem.setCommentUrl(xmlItem.getCommentUrl());
            xmlNewsItem.setCnum(xmlItem.getCnum());
            xmlNewsItem.setAttr(xmlItem.getAttr());
            xmlNewsItem.setSubjectHref(xmlItem.getSubjectHref());
            xmlNewsItem.setCommendNewsUrl(xmlItem.getCommendNewsUrl());
            xmlNewsItem.setCommendCmmentUrl(xmlItem.getCommendCmmentUrl());
            xmlNewsItem.setCategory(xmlItem.getCategory());
            // Debug log of each item's category under a fixed tag.
            Log.d("tt", "category = " + xmlItem.getCategory());
            if (onlineNewsResultInfo.mOnlineNewsList.mList == null) {
                onlineNewsResultInfo.mOnlineNewsList.mList = new ArrayList<OnlineNewsResultInfo>();
            }
            onlineNewsResultInfo.mOnlineNewsList.mList.add(xmlNewsItem);
        }
    }

    /**
     * Builds one Magazine per XmlItem in the block; the item's title becomes the product name and
     * its pid the product id.
     */
    final void parseSubjectMag(OnlineNewsSubjectMagResultInfo onlineNewsResultInfo,
            XmlBlock xmlBlock) {
        List<XmlObject> xmlObjects = xmlBlock.getElements();
        if (xmlObjects == null) {
            return;
        }
        for (int i = 0; i < xmlObjects.size(); i++) {
            XmlObject xmlObject = (XmlObject) xmlObjects.get(i);
            if (xmlObject == null) {
                continue;
            }
            if (!(xmlObject instanceof XmlItem)) {
                continue;
            }

            XmlItem xmlItem = (XmlItem) xmlObject;
            if (xmlItem != null) {
                Magazine magazine = new Magazine();
                magazine.setId(xmlItem.getId());
                magazine.setProductName(xmlItem.getTitle());
                // Logs each item's href under a fixed tag before it is stored as the magazine URL.
                Log.d("migu_href", xmlItem.getHref());
                magazine.setUrl(xmlItem.getHref());
                magazine.setProductId(xmlItem.getPid());
                magazine.setSubcribed(xmlItem.getSubcribed());

                List<XmlObject> xmlObjects2 = xmlItem.getElements();
                // An item's own children carry its cover image and labelled text fields.
                for (XmlObject xmlObject2 : xmlObjects2) {
                    if (xmlObject2 instanceof XmlImage) {
                        String imagePath = ((XmlImage) xmlObject2).getSrc();
                        if (imagePath != null) {
                            // Append the missing tracking parameters to the cover URL
                            if (imagePath.indexOf("scode") == -1) {
                                // A "?" is added only when the URL has none, and each parameter
                                // then starts with "&"; for "a.jpg" the first step gives
                                // "a.jpg?&scode=...", and the later steps find the "?" and only
                                // append.
                                if (imagePath.indexOf("?") == -1) {
                                    imagePath += "?";
                                }
                                imagePath += "&scode=";
                                imagePath += "mag.migu";
                            }

                            // Each check is a plain substring search anywhere in the URL, so a
                            // path that merely contains the text counts as already present and
                            // nothing is appended.
                            if (imagePath.indexOf("pcode") == -1) {
                                if (imagePath.indexOf("?") == -1) {
                                    imagePath += "?";
                                }
                                imagePath += "&pcode=";
                                imagePath += "migu";
                            }

                            if (imagePath.indexOf("from") == -1) {
                                if (imagePath.indexOf("?") == -1) {
                                    imagePath += "?";
                                }
                                imagePath += "&from=";
                                // The value is read from ConfigManager.from at the moment each
                                // cover is parsed.
                                imagePath += ConfigManager.from;
                            }

                        }
                        // Set once per image child, so with several images the last one wins, and
                        // an image whose source is null stores null.
                        magazine.setCoverPath(imagePath);
                    } else if (xmlObject2 instanceof XmlText) {
                        String title = "简介";
                        // Text children are matched by exact name against fixed labels; getName
                        // must be non-null here, and the first label fills the description.
                        if (((XmlText) xmlObject2).getName().equals(title)) {
                            magazine.setDescription(((XmlText) xmlObject2).getText());
                        }

                        title = "发送频率";
                        if (((XmlText) xmlObject2).getName().equals(title)) {
                            // The second label fills the frequency.
                            magazine.setFrequency(((XmlText) xmlObject2).getText());
                        }

                        title = "作者";
                        if (((XmlText) xmlObject2).getName().equals(title)) {
                        }
                    }
                }

                // Lazily created, so mList stays null when the block holds no items.
                if (onlineNewsResultInfo.mList == null) {
                    onlineNewsResultInfo.mList = new ArrayList<Magazine>();
                }
                onlineNewsResultInfo.mList.add(magazine);
            }

        }
    }
}
