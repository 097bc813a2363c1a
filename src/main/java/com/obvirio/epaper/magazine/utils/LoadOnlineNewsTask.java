/*
 * Fetches one page of online news titles for a channel category in the background and hands the
 * outcome to PreloadManager. doInBackground parses the URL's response as a page XML document and
 * wraps it with manager.handlexcetionResult. Any exception becomes a failed result instead of
 * escaping. onPostExecute runs on the main thread and passes the result, category and page
 * position to manager.handleOnlineNews, which writes the titles to the database.
 */
package com.obvirio.epaper.magazine.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.io.InputStream;

class LoadOnlineNewsTask extends
		AsyncTask<String, Void, AsyncTaskResult> {
	private String category;
	private Context mContext;
	private int position;
	
	
	final PreloadManager manager;
	
	
	public LoadOnlineNewsTask(PreloadManager manager,Context context,String category,int position){
	    super();
		this.manager = manager;
			mContext = context;
			this.category = category;
			this.position = position;
		}
	
	@Override
	protected AsyncTaskResult doInBackground(String... params) {
		// Only the first argument is read, so the task must be started with at least one URL.
		String url = params[0];
		AsyncTaskResult result;
		final NetConnection conn = new NetConnection(mContext);
		
		try {

			Log.d("load online news url = " + url);
			InputStream in = conn.requestGetInputStream(url);
			in = Common.printInputStream(in);
			
			PageTypeXmlParser parser = new PageTypeXmlParser();
			XmlPage xmlPage = (XmlPage) parser.parse(in);//解析成pojo对象
			// The category fills the result's cache file name slot; handleOnlineNews gets the
			// category separately and only logs this value.
			result = manager.handlexcetionResult(true,category, xmlPage, null, null);
		} catch (ConnectionException e) {
			e.printStackTrace();
			Log.w("NetworkConnectionException occurs when execute load online news MsgType = "
					+ e.getMsgType() + ", url = " + url);
			result = manager.handlexcetionResult(false, category, null, null, e);
		} catch (ParserException e) {
			e.printStackTrace();
			Log.w("ParserException occurs when execute the download xml task!,  url = "+ url);
			result = manager.handlexcetionResult(false, category, null, null, e);
		}  catch (Exception e) {
			e.printStackTrace();
			Log.w("Exception occurs when execute the download xml task!,  url = "+ url);
			result = manager.handlexcetionResult(false, category, null, null, e);
		}  
		return result;
	}

	@Override
	protected void onPostExecute(AsyncTaskResult result) {
		super.onPostExecute(result);
		// A position of 0 makes the manager delete that category's stored news before writing this
		// page.
		manager.handleOnlineNews(result, category,position);

	}
}
