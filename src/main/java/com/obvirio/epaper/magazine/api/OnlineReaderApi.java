/*
 * Fetches two magazine pages, an online-reader page and an order page, through the inherited
 * action object, and turns each XML response into a result entity. Each public method builds an
 * optional cache key from a hash of its string argument. It then defines an anonymous handler
 * whose parseSucObj walks the parsed XmlPage tree, and starts a GET request that expects an
 * XMLPAGE result. The handlers copy fields from XmlItem, XmlContent, XmlButton, XmlOrder, XmlClass
 * and XmlCanal nodes into OnlineReaderResultInfo or OrderInfoResultInfo. The filled entity goes
 * back to the listener inside a new AsyncResult.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.api.entity.MagButtonResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagCategoryItemListResultInfo.MagCategoryItemResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagItemClassResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagItemClassResultInfo.MagCanalResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineReaderResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineReaderResultInfo.OnlineReaderCatalogItemResultInfo;
import com.obvirio.epaper.magazine.api.entity.OrderInfoResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.async.net.AsyncNetContact.HTTP_METHOD;
import com.obvirio.epaper.magazine.async.net.AsyncNetContact.RESULT_TYPE;
import com.obvirio.epaper.magazine.async.net.RequestParams;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlButton;
import com.obvirio.epaper.magazine.xmlparser.data.XmlCanal;
import com.obvirio.epaper.magazine.xmlparser.data.XmlClass;
import com.obvirio.epaper.magazine.xmlparser.data.XmlContent;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlOrder;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no fields of its own; each call builds its own handler and result entity, so two
 * requests in flight do not write into the same result object.
 */
public class OnlineReaderApi extends BaseApi{

    /**
     * Requests the reader page for onlineId and parses it into an OnlineReaderResultInfo holding
     * item details, the catalog list and up to two buttons.
     */
    public void getOnlineReader(Context context, String onlineId, RequestListener listener) {
        String cacheKey = null;
        // An empty or null id yields no key, so null is passed as the cache key.
        if(!TextUtils.isEmpty(onlineId)) {
            // The key depends only on the id's String.hashCode, so two ids with equal hash codes
            // produce the same key.
            cacheKey = "mag_online_read_" + onlineId.hashCode();
        }
        
        // No query parameters are sent; the id itself is the request target argument below.
        RequestParams params = null;
        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler(listener) {
            @Override
            public AsyncResult parseSucObj(AsyncResult asyncResult) {
                // Builds the returned result from the incoming one, then either attaches the
                // parsed object or marks it unsuccessful.
                AsyncResult parseResult = new AsyncResult(asyncResult);

                OnlineReaderResultInfo resultInfo = new OnlineReaderResultInfo();
                if (asyncResult != null) {
                    XmlPage omxPage = (XmlPage)asyncResult.getObj();
                    if(omxPage != null) {
                        // Only the first top-level element is examined, and only when it is an
                        // XmlBlock; any later blocks on the page are ignored.
                        if(omxPage.getElements().size() > 0) {
                            Object obj = omxPage.getElements().get(0);
                            if(obj instanceof XmlBlock) {
                                XmlBlock block = (XmlBlock) obj;
                                if (block != null && block.getElements() !=null && block.getElements().size() > 0) {
                                    // Children are handled by type in one pass, so a second
                                    // XmlItem overwrites the fields set by the first, and the last
                                    // one wins.
                                    for(XmlObject item : (List<XmlObject>) block.getElements()) {
                                        if(item != null && item instanceof XmlItem ) {
                                            XmlItem xmlItem = (XmlItem)item;
                                            resultInfo.setVpid(xmlItem.getVpid());
                                            resultInfo.setCid(xmlItem.getCid());
                                            resultInfo.setCover_img(xmlItem.getCover_img());
                                            resultInfo.setImg(xmlItem.getImg());
                                            // A missing name becomes an empty string, while the
                                            // other copied fields may stay null.
                                            resultInfo.setName(xmlItem.getName() != null? xmlItem.getName() : "");
                                            resultInfo.setPid(xmlItem.getPid());
                                            resultInfo.setIsSubscribe(xmlItem.getSubcribed());
    
                                            resultInfo.setCreateTime(xmlItem.getCreateTime());
                                            resultInfo.setvType(xmlItem.getvType());
    
                                            resultInfo.setClassificationId(xmlItem.getClassificationId());
                                            resultInfo.setClassificationName(xmlItem.getClassificationName());
    
                                            // The first child of the item holds the promotional
                                            // text.
                                            if(xmlItem.getElements() != null && xmlItem.getElements().size() > 0) {
                                                String content = ((XmlObject) xmlItem.getElements().get(0)).getElementText();
                                                // Strips a CDATA wrapper by dropping the
                                                // eight-character prefix and the last two
                                                // characters. For example, "![CDATA[Hello]]" has
                                                // length 15, and substring(8, 13) gives "Hello".
                                                if(content.startsWith("![CDATA[")) {
                                                     content = content.substring(8, content.length()-2);
                                                }
                                                resultInfo.setPopularize_word(content);
                                            }
                                        }
                                        else if (item != null && item instanceof XmlContent) {
                                            XmlContent xmlContent = (XmlContent) item;
                                                if (xmlContent != null && xmlContent.getElements() != null && xmlContent.getElements().size() > 0) {
                                                    // A fresh list is created per XmlContent node, so a
                                                    // later content node replaces an earlier catalog
                                                    // instead of appending to it.
                                                    resultInfo.mList = new ArrayList<OnlineReaderCatalogItemResultInfo>();
                                                    for (int i = 0; i < xmlContent.getElements().size(); i++) {
                                                        // Every child of the content node is cast straight
                                                        // to XmlItem, so the catalog relies on the server
                                                        // sending only item nodes here.
                                                        XmlItem xmlItem = (XmlItem) xmlContent.getElements().get(i);
                                                        OnlineReaderCatalogItemResultInfo itemResultInfo = new OnlineReaderCatalogItemResultInfo();
                                                        // Each catalog entry keeps both the regular href and
                                                        // the wap_href, plus the read flag, so the caller
                                                        // can choose which link to open.
                                                        itemResultInfo.setHref( xmlItem.getHref()) ;
                                                        itemResultInfo.setId( xmlItem.getId()) ;
                                                        itemResultInfo.setRead( xmlItem.getRead()) ;
                                                        itemResultInfo.setSubTitle( xmlItem.getSubTitle()) ;
                                                        itemResultInfo.setTitle( xmlItem.getTitle()) ;
                                                        itemResultInfo.setWap_href( xmlItem.getWap_href()) ;
    
                                                        resultInfo.mList.add(itemResultInfo);
                                                    }
                                                }
                                        }
                                        else if (item != null && item instanceof XmlButton) {
                                            XmlButton button = (XmlButton) item;
                                            // Buttons are told apart only by exact name match
                                            // against the two literals. The first fills
                                            // subscribeBtn with href and price, and the second
                                            // fills downloadBtn with only its dl value. Buttons
                                            // with any other name are dropped.
                                            if (button != null && button.getName().equals("订购")) {
                                                resultInfo.subscribeBtn = new MagButtonResultInfo();
                                                resultInfo.subscribeBtn.setName(button.getName());
                                                resultInfo.subscribeBtn.setHref(button.getHref());
                                                resultInfo.subscribeBtn.setPrice(button.getPrice());
                                            } else if (button != null && button.getName().equals("下载") ) {
                                                resultInfo.downloadBtn = new MagButtonResultInfo();
                                                resultInfo.downloadBtn.setName(button.getName());
                                                resultInfo.downloadBtn.setDl(button.getDl());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    // Set whenever a raw result exists, even if the page was empty or malformed,
                    // so the listener may receive an entity whose fields are all unset.
                    parseResult.setObj(resultInfo);
                } else {
                    // A null raw result is the only case reported as a failure from this parser.
                    parseResult.setSuccess(false);
                }

                return parseResult;
            }
        };
        
        // The string concatenation turns a null onlineId into the text "null" rather than passing
        // null. The true flag and null argument are forwarded unchanged to the shared action.
        action.asyncRequest(context, RESULT_TYPE.XMLPAGE, cacheKey, true, "" + onlineId, params, null, HTTP_METHOD.GET, handler);
    }

    /**
     * Requests the order page at orderUrl and parses it into an OrderInfoResultInfo with category
     * details, two optional buttons and pricing data. The type argument is not used by the
     * request, and context is final because the handler reads it.
     */
    public void getOrderInfo(final Context context, String orderUrl, int type, RequestListener listener) {
        String cacheKey = null;
        if(!TextUtils.isEmpty(orderUrl)) {
            // The prefix differs from the reader-page key, so a reader id and an order URL with
            // equal hash codes still map to different cache entries.
            cacheKey = "mag_online_read_order_" + orderUrl.hashCode();
        }

        BaseAsyncResponseHandler handler = new BaseAsyncResponseHandler(listener) {
            @Override
            public AsyncResult parseSucObj(AsyncResult asyncResult) {
                AsyncResult parseResult = new AsyncResult(asyncResult);

                OrderInfoResultInfo resultInfo = new OrderInfoResultInfo();
                new NetConnection(context);
                if (asyncResult != null) {
                    XmlPage omxPage = (XmlPage)asyncResult.getObj();
                    // Page-level flags (response, show_info, last modify) are copied only when the
                    // page has at least one element; otherwise the entity keeps its defaults.
                    if(omxPage != null && omxPage.getElements().size() > 0) {
                        resultInfo.setSuccess(omxPage.isResponse());
                        resultInfo.setShow_info(omxPage.getShow_info());
                        resultInfo.setLastmodify(omxPage.getLastModify());
                        // Unlike the reader parser, every top-level element is scanned, and each
                        // XmlBlock among them contributes children.
                        for (int i = 0; i < omxPage.getElements().size(); i++) {
                            XmlObject obj = (XmlObject) omxPage.getElements().get(i);
                            if(obj instanceof XmlBlock) {
                                XmlBlock block = (XmlBlock) obj;
                                if (block != null && block.getElements() != null) {
                                    for (int j = 0; j < block.getElements().size(); j++) {
                                        XmlObject item = (XmlObject) block.getElements().get(j);
                                        if (item instanceof XmlItem) {
                                            XmlItem xmlItem = (XmlItem) item;
                                            // A new category object is made for each XmlItem, so
                                            // with several items only the last one's name, image
                                            // and title survive.
                                            resultInfo.mCategoryItem = new MagCategoryItemResultInfo();
                                            resultInfo.mCategoryItem.setName(xmlItem.getName());
                                            // The item's img value is stored as the category cover
                                            // image, not a separate cover field.
                                            resultInfo.mCategoryItem.setCover_img(xmlItem.getImg());
                                            resultInfo.mCategoryItem.setTitle(xmlItem.getTitle());
                                            resultInfo.setIsSubscribe(xmlItem.getSubcribed());
                                            resultInfo.setMemlevel(xmlItem.getMemLevel());
                                        }
                                        else if (item instanceof XmlButton) {
                                            XmlButton button = (XmlButton) item;
                                            // Buttons are matched by numeric type: 1004 fills
                                            // privilegeBtn and 1005 fills continueSubscribeBtn,
                                            // each with name and href; other types are skipped.
                                            if (1004 == button.getButtonType()) {
                                                resultInfo.privilegeBtn = new MagButtonResultInfo();
                                                resultInfo.privilegeBtn.setName(button.getName());
                                                resultInfo.privilegeBtn.setHref(button.getHref());
                                            } else if (1005 == button.getButtonType()) {
                                                resultInfo.continueSubscribeBtn = new MagButtonResultInfo();
                                                resultInfo.continueSubscribeBtn.setName(button.getName());
                                                resultInfo.continueSubscribeBtn.setHref(button.getHref());
                                            }
                                        }
                                        else if (item instanceof XmlOrder) {
                                            XmlOrder order = (XmlOrder) item;
                                            if (order != null && order.getElements() != null) {
                                                // Each XmlClass under the order replaces classInfo,
                                                // so after the loop only the last class's prices and
                                                // factors remain.
                                                for (int k = 0; k < order.getElements().size(); k++) {
                                                    XmlClass xmlClass = (XmlClass) order.getElements().get(k);
                                                    resultInfo.classInfo = new MagItemClassResultInfo();
                                                    resultInfo.classInfo.setBase_price(xmlClass.getBase_price());
                                                    resultInfo.classInfo.setTypeShow(xmlClass.getTypeShow());
                                                    resultInfo.classInfo.setBuy_factor(xmlClass.getBuy_factor());
                                                    resultInfo.classInfo.setFee_factor(xmlClass.getFee_factor());
                                                    resultInfo.classInfo.setFee_type(xmlClass.getFee_type());
                                                    // The class's children are read as raw canal nodes;
                                                    // only the first one is used below.
                                                    List canals = xmlClass.getElements();
                                                    if (canals != null && canals.size() > 0) {
                                                        // With several canals, only index 0 supplies the
                                                        // canal name, fee values, id and service id; the
                                                        // rest are ignored.
                                                        XmlCanal canal = (XmlCanal) canals.get(0);
                                                        if (canal != null) {
                                                            resultInfo.classInfo.canalInfo = new MagCanalResultInfo();
                                                            resultInfo.classInfo.canalInfo.setCanalidName(canal.getName());
                                                            resultInfo.classInfo.canalInfo.setFee_factor(canal.getFee_factor());
                                                            resultInfo.classInfo.canalInfo.setFee_price(canal.getFee_price());
                                                            resultInfo.classInfo.canalInfo.setId(canal.getId());
                                                            resultInfo.classInfo.canalInfo.setServiceid(canal.getServiceId());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // As in the reader parser, the entity is attached even when nothing was
                    // parsed. Only a null raw result sets failure.
                    parseResult.setObj(resultInfo);
                } else {
                    parseResult.setSuccess(false);
                }

                return parseResult;
            }
        };

        // An empty parameter object is sent here, whereas the reader request passes null. The
        // orderUrl, turned into text by concatenation, is the request target.
        RequestParams params = new RequestParams();
        action.asyncRequest(context, RESULT_TYPE.XMLPAGE, cacheKey, true, "" + orderUrl, params, null, HTTP_METHOD.GET, handler);
    }
}
