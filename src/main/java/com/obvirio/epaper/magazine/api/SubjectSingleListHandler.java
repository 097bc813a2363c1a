/*
 * Converts a parsed single-issue list page into a MagSubjectSingleListInfo. parseSucObj copies the
 * page flags, then maps each child XmlItem of the first top-level XmlBlock to a
 * MagSubjectSingleItemInfo filled from the item's attributes. The promotional word comes from the
 * item's first child, with any CDATA wrapper removed, and every item is added.
 */
package com.obvirio.epaper.magazine.api;

import com.obvirio.epaper.magazine.api.entity.MagSubjectSingleItemInfo;
import com.obvirio.epaper.magazine.api.entity.MagSubjectSingleListInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 单期列表结果处理类
 */
class SubjectSingleListHandler extends BaseAsyncResponseHandler {

	final MagazineApi magazineApi;

	SubjectSingleListHandler(MagazineApi magazineApi,RequestListener mRequestListener) {
		super(mRequestListener);
		this.magazineApi = magazineApi;
	}

	@Override
	public AsyncResult parseSucObj(AsyncResult asyncResult) {

		AsyncResult parseObj = new AsyncResult(asyncResult);

		MagSubjectSingleListInfo msg = new MagSubjectSingleListInfo();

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

			if (block01 == null || block01.getElements().size() <= 0) {
				parseObj.setObj(msg);
				return parseObj;
			}
			
			ArrayList<MagSubjectSingleItemInfo> list = new ArrayList<MagSubjectSingleItemInfo>();
			for (int i = 0; i < block01.getElements().size(); i++) {
				XmlItem item = (XmlItem) block01.getElements().get(i);

				MagSubjectSingleItemInfo result = new MagSubjectSingleItemInfo();
				
				result.setId(item.getId());
				result.setPid(item.getPid());
				result.setName(item.getName());
				result.setImageUrl(item.getImg());
				result.setCreateTime(item.getCreateTime());
				// The use time and free flag are always empty strings, not read from the XML.
				result.setUseTime("");
				result.setIsFree("");
				result.setHref(item.getHref());
				result.setClassificationId(item.getClassificationId());
				result.setClassificationName(item.getClassificationName());
				// Image and cover URLs are stored as given, without NetConnection.
				result.setCoverImageUrl(item.getCover_img());
				result.setOnlineurl(item.getOnline());
				
				List<XmlObject> list01 = item.getElements();
				
				// Fewer than three children only logs; processing continues.
				if(list01 == null||
						list01.isEmpty()|| list01.size()<3){
					Log.w("The XmlItem has no element.");
				}
				int listSize = list01 == null ? 0 : list01.size();
				for(int j=0;j<listSize;j++){
					// Each pass reads the first child, so the stored word is that child's text
					// whatever listSize is; an item with no children leaves the word unset.
					String tempDesc = ((XmlObject)item.getElements().get(0)).getElementText();
					// 去掉 CDATA 包装
					if(tempDesc != null && tempDesc.startsWith("![CDATA[")){
						// The 8-character "![CDATA[" prefix and the last two characters are cut:
						// "![CDATA[Hi]]" has length 12, and substring(8, 10) gives "Hi".
						tempDesc = tempDesc.substring(8, tempDesc.length()-2);
					}
					
					result.setPopularize_word(tempDesc);
				}
				
				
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
