/*
 * Sends a user's feedback text as a POST to a fixed endpoint and reports success as a Boolean. The
 * handler maps an XmlResponse with response code 0 to true, and anything else, including a missing
 * response, to false. The body is the serialized RequestParams, in the same form used for posting
 * comments.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;

import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.async.net.AsyncNetContact;
import com.obvirio.epaper.magazine.async.net.RequestParams;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

public class FeedbackApi extends BaseApi {
	/**
	 * send user feedback
	 * @param context : Context
	 * @param feedback : The feedback content
	 * @param reqListener : callBack
	 */
	public void feedback(Context context , String feedback , RequestListener reqListener) {
		// The endpoint is fixed; nothing from the caller changes the URL.
		StringBuilder httpUrl = new StringBuilder().append("http://203.0.113.10:881/iapintf/mncp/iapwis/review.do");
		
		BaseAsyncResponseHandler baseAsynRespHandler = new BaseAsyncResponseHandler(reqListener){
			@Override 
			 public AsyncResult parseSucObj(AsyncResult asyncResult){
				 AsyncResult asyncResult_new = new AsyncResult(asyncResult);
				 Boolean isSuccess = false;
				if(asyncResult != null){
					XmlResponse xmlResponse = (XmlResponse)asyncResult.getObj();
					if(xmlResponse != null){
						// A non-zero code, a null response or a null result all leave isSuccess
						// false.
						isSuccess = (xmlResponse.getResponse_code() == 0);
					}
				}
				asyncResult_new.setObj(isSuccess);
				return asyncResult_new;
			 }
			};
			//设定请求参数
			RequestParams params = new RequestParams();
			// The topicId is the same constant on every call; only the comment field carries
			// caller input.
			params.put("topicId", "393_1022");
			params.put("comment", feedback);
		 // 发送异步请求
		 action.asyncRequest(context,AsyncNetContact.RESULT_TYPE.XMLRESPONSE,
				 "" ,
				 true, httpUrl.toString(),
				 null,
				 params.toString(),   
				 AsyncNetContact.HTTP_METHOD.POST,
				 baseAsynRespHandler);
		
	}
}
