/*
 * Converts a parsed XML page into an ImageListInfo for an image list. parseSucObj copies the page
 * flags, then maps each child XmlItem of the first top-level XmlBlock to an ImageItemInfo with id,
 * href, title, subtitle, image URL and description. The list is stored with setmList. Image URLs
 * are copied as given, without passing through NetConnection.
 */
package com.obvirio.epaper.magazine.api;

import com.obvirio.epaper.magazine.api.entity.ImageItemInfo;
import com.obvirio.epaper.magazine.api.entity.ImageListInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.util.ArrayList;

/**
 * 图片列表结果处理类
 */
class ImageListHandler extends BaseAsyncResponseHandler {

	final MagazineApi magazineApi;

	ImageListHandler(MagazineApi magazineApi,RequestListener mRequestListener) {
		super(mRequestListener);
		this.magazineApi = magazineApi;
	}

	@Override
	public AsyncResult parseSucObj(AsyncResult asyncResult) {

		AsyncResult parseObj = new AsyncResult(asyncResult);

		ImageListInfo msg = new ImageListInfo();

		if (asyncResult != null) {
			XmlPage xml = (XmlPage) asyncResult.getObj();
			if (xml == null || xml.getElements().size() <= 0 || !(xml.getElements().get(0) instanceof XmlBlock)) {
				parseObj.setObj(msg);
				return parseObj;
			}
			msg.setSuccess(xml.isResponse());
			msg.setShow_info(xml.getShow_info());
			msg.setLastmodify(xml.getLastModify());

			XmlBlock block01 = (XmlBlock) xml.getElements().get(0);

			// This check also covers a null child list before its size is read.
			if (block01 == null || block01.getElements() == null || block01.getElements().size() <= 0) {
				parseObj.setObj(msg);
				return parseObj;
			}

			// The list is filled here and set in one step, so a result that reaches setmList
			// always holds at least one item.
			ArrayList<ImageItemInfo> list = new ArrayList<ImageItemInfo>();
			for (int i = 0; i < block01.getElements().size(); i++) {
				XmlItem item = (XmlItem) block01.getElements().get(i);
				ImageItemInfo result = new ImageItemInfo();

				result.setId(item.getId());
				result.setHref(item.getHref());
				result.setTitle(item.getTitle());
				result.setSubTitle(item.getSubTitle());
				result.setHref(item.getHref());
				result.setImageUrl(item.getImg());
				// The click flag and issue time are fixed values ("0" and an empty string), not
				// read from the XML.
				result.setIsClick("0");
				result.setIssueTime("");
				result.setDescripe(item.getDesc());
				list.add(result);
			}
			msg.setmList(list);

			parseObj.setObj(msg);
		} else {
			// A null input gives a failed result with no entity.
			parseObj.setSuccess(false);
		}
		return parseObj;
	}
}
