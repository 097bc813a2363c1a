/*
 * Builds and sends the magazine service requests. Each public method picks a URL (a fixed endpoint
 * or one passed in), a cache file name, query parameters and a response handler from this package.
 * It then hands them to action.asyncRequest with the GET method and a result type: XMLPAGE for
 * list pages, and XMLRESPONSE for the subscribe, renew and unsubscribe calls. The listener is
 * handed to the handler, whose parseSucObj turns the parsed XML into entity objects. Several
 * methods check the URL first and, when it is empty, only log a warning and send nothing.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.api.entity.MagCategoryListResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagItemClassResultInfo;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.async.net.AsyncNetContact.HTTP_METHOD;
import com.obvirio.epaper.magazine.async.net.AsyncNetContact.RESULT_TYPE;
import com.obvirio.epaper.magazine.async.net.RequestParams;
import com.obvirio.epaper.magazine.log.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MagazineApi extends BaseApi {

	/**
	 * Joins the items with commas and no trailing comma: ["a", "b", "c"] gives "a,b,c", a single
	 * item gives just that item, and an empty list gives an empty string. Every element must be a
	 * String, because each one is cast before it is appended.
	 */
	private String createBatchVpids(ArrayList list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i == list.size() - 1) {
				sb.append((String) list.get(i));
			} else {
				sb.append((String) list.get(i));
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * 读取推荐下载列表的数据
	 */
	public void getAppWall(Context context, RequestListener mRequestListener) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://epaper-api.example:881/ossnaif");
		sb.append("/naif/aw.do");

		BaseAsyncResponseHandler mResponseHandler = new AppWallHandler(this,
				mRequestListener);
		RequestParams params = new RequestParams();
		// The cache name is fixed, so every call to this endpoint shares one cache file.
		action.asyncRequest(context, RESULT_TYPE.XMLPAGE, "appwall.xml", true,
				sb.toString(), params, null, HTTP_METHOD.GET, mResponseHandler);
	}

	/**
	 * 续订接口
	 */
	public void getContinueOrder(Context context, String url,
			RequestListener mRequestListener) {
		BaseAsyncResponseHandler mResponseHandler = new ContinueOrderResponseHandler(
				this, mRequestListener);
		RequestParams params = new RequestParams();
		// No cache name is given, and "" + url turns a null url into the text "null" rather than
		// throwing.
		action.asyncRequest(context, RESULT_TYPE.XMLRESPONSE, null, true, ""
				+ url, params, null, HTTP_METHOD.GET, mResponseHandler);
	}

	/**
	 * 获取图片列表接口
	 */
	public void getImageListInfo(Context context, String url,
			RequestListener listener) {
		// An empty or null url only logs; no request is sent and the listener is not called.
		if (TextUtils.isEmpty(url)) {
			Log.w("The url is Null.");
		} else {
			// The cache name carries the URL's hash, "imagelist_" + hashCode + ".xml", so
			// different URLs are cached in separate files.
			String cacheName = "imagelist_" + url.hashCode() + ".xml";

			BaseAsyncResponseHandler mResponseHandler = new ImageListHandler(this,
					listener);
			RequestParams params = new RequestParams();
			action.asyncRequest(context, RESULT_TYPE.XMLPAGE, cacheName, true,
					url, params, null, HTTP_METHOD.GET, mResponseHandler);
		}

	}

	/**
	 * 杂志分类列表
	 */
	public void getMagazineCategory(Context context, String url,
			RequestListener listener) {
		BaseAsyncResponseHandler mResponseHandler = new CategoryHandler(this, listener,
				context);
		RequestParams params = new RequestParams();
		action.asyncRequest(context, RESULT_TYPE.XMLPAGE, "category.xml", true,
				"" + url, params, null, HTTP_METHOD.GET, mResponseHandler);
	}

	/**
	 * 杂志分类子列表
	 */
	public void getMagazineCategoryItem(Context context,
			MagCategoryListResultInfo.MagCategoryResultInfo magCategoryItem,
			RequestListener mRequestListener) {
		// The cache name is keyed by the category name, and the request goes to the category's
		// href; magCategoryItem must not be null.
		String cacheName = "subCategory_" + magCategoryItem.getName();
		String url = magCategoryItem.getHref();
		BaseAsyncResponseHandler mResponseHandler = new CategoryItemHandler(this,
				mRequestListener, context);
		RequestParams params = new RequestParams();

		action.asyncRequest(context, RESULT_TYPE.XMLPAGE, cacheName, true, ""
				+ url, params, null, HTTP_METHOD.GET, mResponseHandler);
	}

	/**
	 * 首页频道列表
	 */
	public void getMagazineChannel(Context context,
			RequestListener mRequestListener) {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("http://epaper-api.example:881/ossnaif");
		strBuf.append("/naif/na.do");
		BaseAsyncResponseHandler mResponseHandler = new ChannelHandler(this,
				mRequestListener);
		RequestParams params = new RequestParams();

		action.asyncRequest(context, RESULT_TYPE.XMLPAGE, "home_tab.xml", true,
				strBuf.toString(), params, null, HTTP_METHOD.GET,
				mResponseHandler);
	}

	/**
	 * 杂志订阅频道列表
	 */
	public void getMagazineInfo(Context context, String url, int pageNum,
			RequestListener mRequestListener) {

		String cacheName;
		// With an empty url every request shares the name "mag_info_". The page number is not part
		// of the name, so all pages of one url map to the same cache file.
		if (!TextUtils.isEmpty(url)) {
			cacheName = "mag_info_" + url.hashCode();
		} else {
			cacheName = "mag_info_";
		}

		BaseAsyncResponseHandler mResponseHandler = new MagazineInfoHandler(this,
				mRequestListener, context);
		RequestParams params = new RequestParams();

		params.put("pageNum", String.valueOf(pageNum));
		// The page size is fixed at 30 items per request.
		params.put("pageSize", "30");

		action.asyncRequest(context, RESULT_TYPE.XMLPAGE, cacheName, true, ""
				+ url, params, null, HTTP_METHOD.GET, mResponseHandler);
	}

	/**
	 * 杂志订阅里列表详情
	 */
	public void getMagazinePageInfo(Context context, String url,
			String cacheFileName, RequestListener mRequestListener) {

		// Both the url and the cache name are required; otherwise only a warning is logged.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cacheFileName)) {
			Log.w("The url or the cacheFileName is Null.");
		} else {
			BaseAsyncResponseHandler mResponseHandler = new PageInfoHandler(this,
					mRequestListener);
			RequestParams params = new RequestParams();
			action.asyncRequest(context, RESULT_TYPE.XMLPAGE, cacheFileName,
					true, url, params, null, HTTP_METHOD.GET, mResponseHandler);
		}
	}

	/**
	 * 杂志搜索
	 */
	public void getMagazineSearchResult(Context context, String keyWords,
			RequestParams timeParams, RequestListener mRequestListener) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://epaper-api.example:881/ossnaif");
		sb.append("/naif/search.do");
		BaseAsyncResponseHandler mResponseHandler = new SearchResultHandler(this,
				mRequestListener, context);

		// 关键字编码两次
		String keyWords2 = "";
		// Example: "a b" is encoded once to "a+b" and again to "a%2Bb". If UTF-8 encoding throws,
		// the value held before the failure is sent instead.
		try {
			keyWords = URLEncoder.encode(keyWords, "UTF-8");
			keyWords2 = keyWords;
			keyWords2 = URLEncoder.encode(keyWords2, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			keyWords2 = keyWords;
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		// Only the twice-encoded keyword goes into params; the once-encoded value is kept only for
		// the fallback.
		params.put("search", keyWords2);

		// timeParams is not merged into params; its toString output is appended to the URL after a
		// '?'.
		if (timeParams != null) {
			sb.append("?");
			sb.append(timeParams.toString());
		}
		action.asyncRequest(context, RESULT_TYPE.XMLPAGE, null, true,
				sb.toString(), params, null, HTTP_METHOD.GET, mResponseHandler);
	}

	/**
	 * 获取订购杂志分类列表
	 */
	public void getOrderCategoryItem(Context context, String url, String mbe,
			RequestListener mRequestListener) {

		BaseAsyncResponseHandler mResponseHandler = new OrderCategoryHandler(this,
				mRequestListener, context);
		RequestParams params = new RequestParams();
		// The type parameter is always "1", and mbe is passed through unchanged.
		params.put("type", "1");
		params.put("mbe", mbe);
		action.asyncRequest(context, RESULT_TYPE.XMLPAGE, "orders.xml", true,
				"" + url, params, null, HTTP_METHOD.GET, mResponseHandler);
	}

	/**
	 * 订购分类推荐列表
	 */
	public void getOrderRecommendCategoryItem(Context context,
			RequestListener mRequestListener) {

		StringBuilder sb = new StringBuilder();
		sb.append("http://epaper-api.example:881/ossnaif");
		sb.append("/naif/recommend.do");
		// The show_id query value is part of the fixed URL, not of params.
		sb.append("?show_id=986");

		BaseAsyncResponseHandler mResponseHandler = new RecommendCategoryHandler(this,
				mRequestListener, context);
		RequestParams params = new RequestParams();

		action.asyncRequest(context, RESULT_TYPE.XMLPAGE, "orders_recommend.xml", true,
				sb.toString(), params, null, HTTP_METHOD.GET, mResponseHandler);
	}

	/**
	 * 专题列表详情
	 */
	public void getSubjectItemListInfo(Context context, String url,
			RequestListener listener) {
		if (TextUtils.isEmpty(url)) {
			Log.w("The url is Null.");
		} else {
			String cacheName = "subject_item_list_" + url.hashCode() + ".xml";
			BaseAsyncResponseHandler mResponseHandler = new SubjectItemListHandler(this,
					listener, context);
			
			RequestParams params = new RequestParams();
			action.asyncRequest(context, RESULT_TYPE.XMLPAGE, cacheName, true,
					url, params, null, HTTP_METHOD.GET, mResponseHandler);
		}
	}

	/**
	 * 专题订阅里列表详情
	 */
	public void getSubjectItemPageInfo(Context context, String url,
			RequestListener mRequestListener) {
		// url.hashCode runs before getMagazinePageInfo checks the url, so url must not be null
		// here; an empty url still reaches that check and is only logged.
		getMagazinePageInfo(context, url, "subject_item_" + url.hashCode()
				+ ".xml", mRequestListener);
	}

	/**
	 * 专题列表
	 */
	public void getSubjectListInfo(Context context, String url,
			RequestListener listener) {
		if (TextUtils.isEmpty(url)) {
			Log.w("The url is Null.");
		} else {
			BaseAsyncResponseHandler mResponseHandler = new SubjectListHandler(this,
					listener);
			RequestParams params = new RequestParams();
			action.asyncRequest(context, RESULT_TYPE.XMLPAGE, "subjectlist.xml",
					true, url, params, null, HTTP_METHOD.GET, mResponseHandler);
		}
	}

	/**
	 * 专题订阅里列表详情
	 */
	public void getSubjectPageInfo(Context context, String url,
			RequestListener mRequestListener) {
		// All subject pages share the fixed cache name "subject.xml".
		getMagazinePageInfo(context, url, "subject.xml", mRequestListener);
	}

	/**
	 * 专题列表
	 */
	public void getSubjectSingleItemPageInfo(Context context, String url,
			RequestListener mRequestListener) {
		getMagazinePageInfo(context, url, "subject_single_item_"
				+ url.hashCode() + ".xml", mRequestListener);
	}

	/**
	 * 单期列表详情
	 */
	public void getSubjectSingleListInfo(Context context, String url,
			RequestListener listener) {
		if (TextUtils.isEmpty(url)) {
			Log.w("The url is Null.");
		} else {
			String cacheName = "subject_single_list_" + url.hashCode()
					+ ".xml";
			BaseAsyncResponseHandler mResponseHandler = new SubjectSingleListHandler(
					this, listener);
			RequestParams params = new RequestParams();
			action.asyncRequest(context, RESULT_TYPE.XMLPAGE, cacheName, true,
					url, params, null, HTTP_METHOD.GET, mResponseHandler);
		}

	}

	/**
	 * 退订接口
	 */
	public void getUnOrder(Context context, String url,
			RequestListener mRequestListener) {

		BaseAsyncResponseHandler mResponseHandler = new UnOrderResponseHandler(this,
				mRequestListener);
		RequestParams params = new RequestParams();
		action.asyncRequest(context, RESULT_TYPE.XMLRESPONSE, null, true, ""
				+ url, params, null, HTTP_METHOD.GET, mResponseHandler);
	}

	/**
	 * 订购杂志
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            请求url
	 * @param vpids
	 *            产品ID列表
	 * @param rec_mms
	 *            是否需要彩信通知
	 * @param canalInfo
	 *            计费通道信息
	 * @param mRequestListener
	 *            请求监听
	 */
	public void orderMagazine(Context context, String url,
			ArrayList vpids, int rec_mms, MagItemClassResultInfo.MagCanalResultInfo canalInfo,
			RequestListener mRequestListener) {
		StringBuilder sb = new StringBuilder();
		// An empty url falls back to the fixed subscribe endpoint; otherwise the caller's URL is
		// used as is.
		if (TextUtils.isEmpty(url)) {
			sb.append("http://epaper-api.example:881/orderif");
			sb.append("/orderif/sub.do");
		} else {
			sb.append(url);
		}

		BaseAsyncResponseHandler mResponseHandler = new OrderResponseHandler(this,
				mRequestListener);
		RequestParams params = new RequestParams();

		// The vpid parameter is skipped when the URL text already contains "vpid". A URL like
		// ".../sub.do?vpid=7" therefore keeps its own value, and no second vpid is added.
		if (vpids != null && vpids.size() > 0
				&& !sb.toString().contains("vpid")) {
			String vpidStr = createBatchVpids(vpids);
			params.put("vpid", vpidStr);
		}

		// rec_mms follows the same rule: it is only added when the URL does not already name it.
		if (!sb.toString().contains("rec_mms")) {
			params.put("rec_mms", String.valueOf(rec_mms));
		}

		// Without canal info, the request carries no canalid or sid parameters.
		if (canalInfo != null) {
			params.put("canalid",
					String.valueOf(canalInfo.getId()));
			params.put("sid",
					String.valueOf(canalInfo.getServiceid()));
		}

		action.asyncRequest(context, RESULT_TYPE.XMLRESPONSE, null, true,
				sb.toString(), params, null, HTTP_METHOD.GET, mResponseHandler);

	}

}
