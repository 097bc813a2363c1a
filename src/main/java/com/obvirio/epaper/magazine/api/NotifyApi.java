/*
 * Fetches the recommended magazine list from a fixed address with a fixed show_id and turns the
 * first XmlBlock of the reply into a MagCategoryItemListResultInfo. The page-level flag, show info
 * and last-modify value go on the entity. Each XmlItem becomes one MagCategoryItemResultInfo
 * appended to mList.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;

import com.obvirio.epaper.magazine.api.entity.MagCategoryItemListResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.async.net.AsyncNetContact;
import com.obvirio.epaper.magazine.async.net.AsyncNetContact.HTTP_METHOD;
import com.obvirio.epaper.magazine.async.net.RequestParams;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.util.ArrayList;

public class NotifyApi extends BaseApi{
	
	public void getNotifyRecommendMagazine(Context context, RequestListener listener){	
		StringBuilder builder = new StringBuilder();
		builder.append("http://magazine.example:881/ossnaif");
		builder.append("/naif/recommend.do");
		builder.append("?show_id=1040");
		
		@SuppressWarnings("rawtypes")
		BaseAsyncResponseHandler asyncResHanlder = new BaseAsyncResponseHandler(listener) {
			@Override
			public AsyncResult parseSucObj(AsyncResult result) {
				AsyncResult asyncResult = new AsyncResult(result);
				MagCategoryItemListResultInfo info = new MagCategoryItemListResultInfo();
				// Any non-null result stores the entity, even when the page is null or its first
				// element is not an XmlBlock. In that case the entity keeps only its defaults and
				// mList stays null.
				if (result != null) {
						XmlPage xp = (XmlPage)result.getObj();
						if(xp!=null){
							if(xp.getElements().size()>0&& xp.getElements().get(0) instanceof XmlBlock)
							{			
								// success mirrors xp.isResponse(), so it can be false while items
								// are still parsed below.
								info.setSuccess(xp.isResponse());
								info.setShow_info(xp.getShow_info());
								info.setLastmodify(xp.getLastModify());
								XmlBlock xb = (XmlBlock)xp.getElements().get(0);
								if(xb!=null&&xb.getElements().size()>0)
								{
									// One NetConnection serves all items. Only the cover image is
									// passed through buildHttpParams, while bigimg and href are
									// copied unchanged.
									NetConnection connection = new NetConnection(context);
									for(int i=0;i<xb.getElements().size();i++)
									{								
										XmlItem xi = (XmlItem)xb.getElements().get(i);
										MagCategoryItemListResultInfo.MagCategoryItemResultInfo item = 
												new MagCategoryItemListResultInfo.MagCategoryItemResultInfo();
										item.setBigimg(xi.getBigImg());
										String cover_img = connection.buildHttpParams(xi.getImg());
										item.setCover_img(cover_img);
										item.setDesc(xi.getDesc());
										item.setFrequency(xi.getFrequency());
										item.setId(xi.getId());
										item.setName(xi.getName());
										item.setTitle(xi.getTitle());
										item.setUrl(xi.getHref());									
										// mList is created at the first item, so an empty block
										// leaves it null.
										if(info.mList == null){
											info.mList = new ArrayList<MagCategoryItemListResultInfo.MagCategoryItemResultInfo>();
										}
										info.mList.add(item);
									} 
								}
							}
						}
					asyncResult.setObj(info);
				}else{
					asyncResult.setSuccess(false);
				}
				return asyncResult;
			}
		};
		RequestParams params = new RequestParams();
		action.asyncRequest(context,
				AsyncNetContact.RESULT_TYPE.XMLPAGE,
				null,
				true,
				builder.toString(),
				params,
				null,
				HTTP_METHOD.GET,
				asyncResHanlder);
		
	}
	
}
