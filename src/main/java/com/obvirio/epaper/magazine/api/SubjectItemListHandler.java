/*
 * Converts a parsed subject detail page into a MagSubjectItemListInfo. parseSucObj copies the page
 * flags, then maps each child XmlItem of the first top-level XmlBlock to a MagSubjectItemInfo. The
 * id, subscription state, title, href and pid come from the item, and its children are then
 * scanned for an image. Every item is added, even one whose children are missing.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;

import com.obvirio.epaper.magazine.api.entity.MagSubjectItemInfo;
import com.obvirio.epaper.magazine.api.entity.MagSubjectItemListInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlImage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题列表详情结果处理类
 */
class SubjectItemListHandler extends BaseAsyncResponseHandler {

	final MagazineApi magazineApi;
	private final Context context;

	SubjectItemListHandler(MagazineApi magazineApi,RequestListener mRequestListener, Context context) {
		super(mRequestListener);
		this.magazineApi = magazineApi;
		this.context = context;
	}

	@Override
	public AsyncResult parseSucObj(AsyncResult asyncResult) {

		// The connection is created before the input is checked, so it exists even for a null
		// input.
		NetConnection nt = new NetConnection(context);
		
		AsyncResult parseObj = new AsyncResult(asyncResult);

		MagSubjectItemListInfo msg = new MagSubjectItemListInfo();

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
			
			ArrayList<MagSubjectItemInfo> list = new ArrayList<MagSubjectItemInfo>();
			for (int i = 0; i < block01.getElements().size(); i++) {
				XmlItem item = (XmlItem) block01.getElements().get(i);

				MagSubjectItemInfo result = new MagSubjectItemInfo();
				
				result.setId(item.getId());
				result.setSubscribed(item.getSubscribed());
				result.setTitle(item.getTitle());
				result.setHref(item.getHref());
				result.setPid(item.getPid());
				// ppid is always an empty string.
				result.setPpid("");
				
				List<XmlObject> listELe = item.getElements();
				// Fewer than three children only logs a warning; the item is still processed and
				// added.
				if(listELe == null||
						listELe.isEmpty() || listELe.size()<3){
					Log.w("The XmlItem has no element.");
				}
				
				// A null child list counts as empty, so the loop below does not run.
				int listSize = listELe == null ? 0 : listELe.size();
				XmlObject xmlObject;
				for(int j=0;j<listSize;j++){
					xmlObject = listELe.get(j);
					//seperate these values
					if(xmlObject instanceof XmlText){
						XmlText textObj = (XmlText)xmlObject;
						// XmlText children are only checked by name and never stored; names other
						// than title and subTitle, in any letter case, log at info level. The name
						// must be non-null.
						if(!textObj.getName().equalsIgnoreCase("title")
								&& !textObj.getName().equalsIgnoreCase("subTitle")){
							Log.i("Unknow Object, XmlText");
						}
					}else if(xmlObject instanceof XmlImage){
						XmlImage imageObj = (XmlImage)xmlObject;
						// The image goes through buildHttpParams, and a later image replaces an
						// earlier one.
						result.setImageUrl(nt.buildHttpParams(imageObj.getSrc()));
					}else{
						Log.w("Nothing to do.");
					}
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
