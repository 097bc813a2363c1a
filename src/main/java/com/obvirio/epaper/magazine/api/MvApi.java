/*
 * Asks for MV data at the address passed as song_id and delivers only the page's URL string to the
 * listener. parseSucObj marks the result unsuccessful when the reply or its object is null, or
 * when the XmlPage reports isResponse() false. Otherwise the stored object is that URL string, not
 * an entity.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;

import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.async.net.AsyncNetContact;
import com.obvirio.epaper.magazine.async.net.AsyncNetContact.HTTP_METHOD;
import com.obvirio.epaper.magazine.async.net.RequestParams;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

public class MvApi extends BaseApi{
	
	/**
	 * No request parameters are sent, and song_id, turned into a string by concatenation, is the
	 * full request address.
	 */
	public void getMvInfo(Context context, String song_id, RequestListener listener){
		
		@SuppressWarnings("rawtypes")
		BaseAsyncResponseHandler asyncResHanlder = new BaseAsyncResponseHandler(listener) {
			@Override
			public AsyncResult parseSucObj(AsyncResult result) {
				AsyncResult asyncResult = new AsyncResult(result);
				if (result != null && result.getObj() != null) {
						XmlPage xp = (XmlPage)result.getObj();
					if(xp.isResponse())
					{
						String url = xp.getUrl();
						asyncResult.setObj(url);
					}else
					{
						asyncResult.setSuccess(false);
					}				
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
				""+song_id,
				params,
				null,
				HTTP_METHOD.GET,
				asyncResHanlder);
		
	}
	
}
