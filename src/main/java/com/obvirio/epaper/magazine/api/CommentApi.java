/*
 * Fetches a topic's comment list and posts a new comment through the request helper inherited from
 * BaseApi as action. Each method builds its own anonymous BaseAsyncResponseHandler around the
 * caller's RequestListener, and that handler's parseSucObj turns the parsed XML into the result
 * object. It then fires the request: a GET expecting an XmlPage for the list, or a POST expecting
 * an XmlResponse for a new comment. Nothing is shared between calls, so the methods may be called
 * in any order.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.api.entity.CommentInfo;
import com.obvirio.epaper.magazine.api.entity.CommentListInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.async.net.AsyncNetContact;
import com.obvirio.epaper.magazine.async.net.RequestParams;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;

import java.util.ArrayList;
import java.util.List;

public class CommentApi extends BaseApi {
	/**
	 * get the comment list
	 * @param context
	 * @param url: The comment list Url
	 * @param reqListener : callBack
	 */
	public void getCommentList(Context context , String url , RequestListener reqListener) {
		// An empty or null url is only logged here; the method does not return.
		if (TextUtils.isEmpty(url)) {
			Log.w("The topicUrl Url is Null. Failed to Comment.");
		}
		
		// Parses the XmlPage into a CommentListInfo. After this handler is built, the request is
		// sent as a GET with an empty RequestParams in the parameter slot and null in the body
		// slot.
		BaseAsyncResponseHandler baseAsynRespHandler = new BaseAsyncResponseHandler(reqListener){
			@Override 
			 public AsyncResult parseSucObj(AsyncResult asyncResult){
				 // A new result is built from the incoming one, and its object is replaced by the
				 // CommentListInfo; the incoming result is only read.
				 AsyncResult asyncResult_new = new AsyncResult(asyncResult);
				 CommentListInfo comListInfo = new CommentListInfo();
				if(asyncResult != null){
					XmlPage xmlPage = (XmlPage)asyncResult.getObj();
					// Only a page whose first element is an XmlBlock fills in the info. A null
					// page, an empty page or another first element still returns a blank
					// CommentListInfo as the object.
					if(xmlPage != null && xmlPage.getElements().size()>0 ){
						if (xmlPage.getElements().get(0) instanceof XmlBlock) {
							comListInfo.setSuccess(xmlPage.isResponse());
							comListInfo.setShow_info(xmlPage.getShow_info());
							comListInfo.setLastmodify(xmlPage.getLastModify());
							
							XmlBlock block = (XmlBlock)xmlPage.getElements().get(0);
							if(block != null){
								// The total is read even when the block has no items, so a count
								// can come back with no list.
								comListInfo.setTotalCommentNum(block.getTotalCommentNum());
							}
							// The list is set only when the block has at least one item; an empty
							// block leaves it unset.
							if (block != null && block.getElements() != null && block.getElements().size() > 0) {
								 int size = block.getElements().size();
								 List<CommentInfo> list = new ArrayList<CommentInfo>();
								 // 评论
								 for (int i = 0; i < size; i++) {
									 // Every child of the block is cast to XmlItem, and each one
									 // adds exactly one CommentInfo, so the list length equals
									 // size.
									 XmlItem item = (XmlItem)block.getElements().get(i);
									 CommentInfo commentInfo = new CommentInfo();
									 // elements : 评论内容， 时间， 评论人
									 List<XmlObject> elements = item.getElements();
									 // An item needs at least three elements, read in order as
									 // comment text, date and author; each is used only if it is
									 // an XmlText. Extra elements are ignored, and shorter items
									 // still add a blank CommentInfo. Example: the elements
									 // [XmlText, XmlText, non-text, XmlText] set the comment and
									 // date, leave the author unset and skip the fourth element.
									 if (elements != null && elements.size() > 2) {
										 int count = 0;
										 // 评论内容
										 XmlObject xmlObject = elements.get(count ++ );
										 if (xmlObject instanceof XmlText) {
											 XmlText xmlText = (XmlText)xmlObject;
											 commentInfo.setComment(xmlText.getText());
										 }
										 // 评论时间
										 XmlObject dataObj = elements.get(count ++ );
										 if (dataObj instanceof XmlText) {
											 XmlText dataXmlText = (XmlText)dataObj;
											 commentInfo.setDate(dataXmlText.getText());
										 }
										 // 评论人
										 XmlObject authorObj = elements.get(count ++ );
										 if (authorObj instanceof XmlText) {
											 XmlText authorObjText = (XmlText)authorObj;
											 commentInfo.setAuthor(authorObjText.getText());
										 }
									 }
									 list.add(commentInfo);
								 }
								 comListInfo.setmList(list);
							 }
						}
					}
					asyncResult_new.setObj(comListInfo);
				}else{
					// With no incoming result there is no object, and the new result is marked
					// failed.
					asyncResult_new.setSuccess(false);
				}
				return asyncResult_new;
			 }
			};
			//设定请求参数
			RequestParams params = new RequestParams();
		 // 发送异步请求
		 action.asyncRequest(context,AsyncNetContact.RESULT_TYPE.XMLPAGE,
				 "" ,
				 true, url,
				 params,
				 null,   
				 AsyncNetContact.HTTP_METHOD.GET,
				 baseAsynRespHandler);
		
	}
	
	/**
	 * post a comment
	 * @param context
	 * @param url: The comment Url
	 * @param comment : The Comment content
	 * @param reqListener : callBack
	 */
	public void postComment(Context context , String url , String comment , RequestListener reqListener) {
		if (TextUtils.isEmpty(url)) {
			Log.w("The Comment Url is Null. Failed to Comment.");
		}
		
		// The handler reduces the reply to a Boolean. The request then goes as a POST, with null
		// in the parameter slot and the serialized params string in the body slot.
		BaseAsyncResponseHandler baseAsynRespHandler = new BaseAsyncResponseHandler(reqListener){
			@Override 
			 public AsyncResult parseSucObj(AsyncResult asyncResult){
				 AsyncResult asyncResult_new = new AsyncResult(asyncResult);
				 Boolean isSuccess = false;
				if(asyncResult != null){
					XmlResponse xmlResponse = (XmlResponse)asyncResult.getObj();
					if(xmlResponse != null){
						// Only response code 0 counts as success. Any other code, a null response
						// or a null incoming result all give Boolean false, which is always set as
						// the object.
						isSuccess = (xmlResponse.getResponse_code() == 0);
					}
				}
				asyncResult_new.setObj(isSuccess);
				return asyncResult_new;
			 }
			};
			//设定请求参数
			RequestParams params = new RequestParams();
			// The comment text is the only field sent; the url is used unchanged.
			params.put("comment", comment);
		 // 发送异步请求
		 action.asyncRequest(context,AsyncNetContact.RESULT_TYPE.XMLRESPONSE,
				 "" ,
				 true, "" + url,
				 null,
				 params.toString(),   
				 AsyncNetContact.HTTP_METHOD.POST,
				 baseAsynRespHandler);
		
	}
}
