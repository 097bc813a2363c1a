/*
 * Fetches one page of the recommend list in the background and stores its magazines in the
 * database under listUrl. It then hands the outcome to handleGridRecommend on the main thread. The
 * page URL comes as the execute argument, while listUrl and currentRows come through the
 * constructor. Every path returns an AsyncTaskResult built by handlexcetionResult; failures carry
 * the exception.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Context;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.io.InputStream;

/**
 * 加载推荐杂志列表的一页：取回并解析分页地址，把杂志写进推荐表（以列表地址 listUrl 区分），
 * 然后由 handleGridRecommend 从第 currentRows 行起读出并显示。
 */
class MagazineRecommendActivity$LoadGridRecommendTask extends AsyncTask<String, Void, AsyncTaskResult> {
	final MagazineRecommendActivity activity;
	private Context mContext;
	private String listUrl;
	/**
	 * Passed through unchanged to handleGridRecommend as the row from which it reads.
	 */
	private int currentRows;

	public MagazineRecommendActivity$LoadGridRecommendTask(MagazineRecommendActivity activity, Context context,
			String listUrl, int currentRows) {
		this.activity = activity;
		mContext = context;
		this.listUrl = listUrl;
		this.currentRows = currentRows;
	}

	@Override
	protected AsyncTaskResult doInBackground(String... params) {
		String url = params[0];
		try {
			InputStream is = Common.printInputStream(new NetConnection(mContext).requestGetInputStream(url));
			XmlPage page = (XmlPage) new PageTypeXmlParser().parse(is);
			is.close();
			// A null page, or one whose isResponse is false, counts as a failure with a plain new
			// Exception. The page is still passed along with it.
			if (page == null || !page.isResponse()) {
				return activity.handlexcetionResult(false, null, page, new Exception());
			}
			// The database write happens on the worker thread before success is returned, so
			// handleGridRecommend runs after the rows are written.
			activity.writeRecommendToDatabase(page, listUrl);
			return activity.handlexcetionResult(true, null, page, null);
		} catch (ConnectionException e) {
			Log.w("NetworkConnectionException occurs when load the recommend list MsgType = " + e.getMsgType());
			return activity.handlexcetionResult(false, null, null, e);
		} catch (Exception e) {
			Log.w("Exception occurs when load the recommend list, url = " + url);
			return activity.handlexcetionResult(false, null, null, e);
		}
	}

	@Override
	protected void onPostExecute(AsyncTaskResult result) {
		activity.handleGridRecommend(result, listUrl, currentRows);
	}
}
