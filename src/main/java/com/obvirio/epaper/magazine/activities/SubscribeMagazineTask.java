/*
 * Sends the subscription GET request on a background thread and passes the response stream through
 * Common.printInputStream. It then parses the stream as an XmlResponse and closes it. A failed
 * request or a parse error yields null. onPostExecute treats only a non-null response with code 0
 * as success, and then has the activity broadcast the order-succeeded action through the
 * application context.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Context;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.IOException;
import java.io.InputStream;

class SubscribeMagazineTask extends AsyncTask <String, Void, XmlResponse>
{
	final GuidePageActivity activity;
	
    public SubscribeMagazineTask (GuidePageActivity aActivity, Context applicationContext) {
		super ();
		activity= aActivity;
		mApplicationCtx = applicationContext;
	}
	/**
	 * Used for the broadcast rather than the activity, which LancheMainAct finishes right after
	 * starting this task.
	 */
	private Context mApplicationCtx;
	
	@Override
	protected XmlResponse doInBackground (String... params)
	{
		InputStream inputStream = null;
		final String url = params [0];
		final NetConnection connection = new NetConnection (activity);
		try
		{
			inputStream = connection.requestGetInputStream (url);
			// The stream returned here replaces the original and is the one that is parsed and
			// closed.
			inputStream = Common.printInputStream (inputStream);
		} 
		catch (ConnectionException e)
		{
			Log.e ("gp", "SubscribeMagazineTask doInBackground ConnectionException");
			e.printStackTrace ();
		} 
		catch (Exception e)
		{
			Log.e ("gp", "SubscribeMagazineTask doInBackground Exception");
			e.printStackTrace ();
		}

		// Null only if the request itself failed. If printInputStream threw, the original stream
		// is still set and parsing goes ahead.
		if (inputStream == null)
		{
			Log.e ("gp", "SubscribeMagazineTask doInBackground Request stream is null.");
			return null;
		}
		
		final IXmlParser parser = new ResponseTypeXmlParser ();
		XmlResponse returnData = null;
		try
		{
			returnData = (XmlResponse) parser.parse (inputStream);
		}
		catch (Exception e)
		{
			Log.e ("gp", "SubscribeMagazineTask doInBackground Parser error");
		}
		finally
		{
			// Runs whether parsing succeeded or not, so the stream is always closed once obtained.
			if (inputStream != null)
			{
				try
				{
					inputStream.close ();
				} 
				catch (IOException e)
				{
					Log.e ("gp", "SubscribeMagazineTask doInBackground IOException");
		
					e.printStackTrace ();
				}
			}
		}
		
		return returnData;
	}
	
	@Override
	protected void onPostExecute (XmlResponse result)
	{			
		Log.e ("gp", "SubscribeMagazineTask onPostExecute result = " + result);
		
		// Only response code 0 counts as success; any other code, or no response, is just logged.
		if (result != null && result.getResponse_code () == 0)
		{
		
			Log.e ("gp", "SubscribeMagazineTask onPostExecute subscribe succeed  result.getResponse_code () = " + result.getResponse_code ());
			activity.sendQueryDownloadCmd (mApplicationCtx);
			
			
		}
		else
		{
			Log.e ("gp", "SubscribeMagazineTask onPostExecute subscribe failed");
		}
	}
}
