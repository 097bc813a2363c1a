/*
 * Downloads a page document from the first URL parameter on a background thread, parses it as an
 * XmlPage, and on the main thread passes the elements of the page's first block to
 * GuidePageActivity as the default order list. A connection or parser exception leaves the result
 * null. Every unusable outcome calls onLoadDefaultOrderDataFailed instead: a null page, a page
 * without elements, a first element that is not a block, or an empty block. isSucceed records
 * whether any page arrived, and onCancelled resets it.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.io.InputStream;
import java.util.List;

class DefaultOrderTask extends AsyncTask <String, Void, XmlPage>
{
	final GuidePageActivity activity;
	/**
	 * Set true as soon as a non-null page reaches onPostExecute, even if its contents then fail
	 * the checks below.
	 */
	private boolean isSucceed = false;
	
	DefaultOrderTask (GuidePageActivity aActivity) {
		super ();
		activity = aActivity;

	}
	@Override
	protected XmlPage doInBackground (String... params)
	{
		XmlPage result = null;
		try
		{
			// Only the first parameter is read as the request URL.
			final String url = params [0];
			Log.d ("gp", "DefaultOrderTask doInBackground() url = " + url);
			final NetConnection connection = new NetConnection (activity.getBaseContext ());
			Log.d ("gp", "url =  " + url);
			final InputStream inputStream = connection.requestGetInputStream (url);
			final PageTypeXmlParser parser = new PageTypeXmlParser ();
			// The cast relies on this parser producing an XmlPage for this response.
			result = (XmlPage) parser.parse (inputStream);
		} 
		catch (ConnectionException e)
		{
			Log.d ("gp", "DefaultOrderTask doInBackground() ConnectionException");
			e.printStackTrace ();
		} 
		catch (ParserException e)
		{
			Log.d ("gp", "DefaultOrderTask doInBackground() ParserException");
			e.printStackTrace ();
		}

		// A null result here means one of the two catch blocks ran.
		Log.d ("gp", "DefaultOrderTask doInBackground() xmlPage = " + result);
		return result;
	}
	
	protected boolean isSucceed()
	{
		return isSucceed;
	}

	@Override
	protected void onCancelled ()
	{
		super.onCancelled ();
		isSucceed = false;
	}
	
	@Override
	protected void onPostExecute (XmlPage result)
	{
		super.onPostExecute (result);

		if (result != null)
		{
			isSucceed = true;
			List blocks = result.getElements ();
			Log.d ("gp", "DefaultOrderTask blocks = " + blocks);
			if (blocks != null && blocks.size () > 0)
			{
				List orderlist = null;
				XmlObject firstBlock = (XmlObject) blocks.get (0);

				// Only a block in the first position is accepted; any other element type counts as
				// a failed load.
				if (firstBlock != null && firstBlock instanceof XmlBlock)
				{
					XmlBlock block = (XmlBlock) firstBlock;
					orderlist = block.getElements ();
				} 
				else
				{
					activity.onLoadDefaultOrderDataFailed ();
					return;
				}

				if (orderlist != null && orderlist.size () > 0)
				{
					orderlist.get (0);
					Log.d ("gp", "DefaultOrderTask order size = " + orderlist.size ());
					// The activity turns each entry into a Magazine and hands the list to the
					// pager adapter.
					activity.createDefaultMagazineOrderList (orderlist);
				} 
				else
				{
					activity.onLoadDefaultOrderDataFailed ();
				}
			} 
			else
			{
				activity.onLoadDefaultOrderDataFailed ();
			}
		} 
		else
		{
			activity.onLoadDefaultOrderDataFailed ();
		}
	
	}
}
