/*
 * Obtains the user ID that PreloadManager needs before it loads channels or starts the download
 * service. The ID already saved in the manager's preferences is read at construction.
 * doInBackground returns it directly when it is not empty; otherwise it requests the given URL and
 * parses the XML response for a new one. onPostExecute saves a non-empty ID, may trigger a token
 * login, then starts the channel load and the service. A null or empty result ends the chain.
 */
package com.obvirio.epaper.magazine.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;

class RequestUID extends AsyncTask<String, Void, String> {
    final PreloadManager manager;
	private String UID = "";
	private Context context;
	
	public RequestUID(PreloadManager manager,Context context){
		super();
	    this.manager = manager;
		this.context = context;
		// Read once here, so an ID saved after the task is created is not seen by doInBackground.
		UID = manager.mMagPrefs.getUID();
	}

	@Override
	protected String doInBackground(String... params) {
		 Log.e("preload","RequestUID uid++++++++++++++++++request uid++++++++++++++++");
		 String url = params[0];
		 String uid = UID;
		 // 已有uid时直接返回，否则从服务器获取
		 if (TextUtils.isEmpty(uid)){
			 Log.d("preload","RequestUID uid++++++++++++++++++++start get uid");
			 NetConnection connection = new NetConnection(context);
			 InputStream in = null;
			 try {
				in = connection.requestGetInputStream(url);
				ResponseTypeXmlParser parser = new ResponseTypeXmlParser();
				XmlResponse response = (XmlResponse)parser.parse(in);
				Log.d("preload","RequestUID +++++++++++uid = " + response.getUid());
				return response.getUid();
			} catch (ConnectionException e) {
				Log.d("preload","RequestUID ConnectionException e.message" + e.getMessage());
				e.printStackTrace();
			} catch (ParserException e) {
				Log.d("preload","RequestUID ParserException e.message" + e.getMessage());
				e.printStackTrace();
			}
			// Connection and parser failures end here; null makes onPostExecute skip every
			// follow-up step.
			return null;
		 }
		 return uid;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d("preload","RequestUID onPostExecute result = " + result);
		if(!TextUtils.isEmpty(result)){
			// Saved before the calls below because startService returns early while the stored ID
			// is empty.
			manager.mMagPrefs.setUID(result);
			
			if(manager.mMagPrefs.getIsendMsg()){
				manager.mAccountManager.tokenLogin(AccountManager.TOKEN_LOGIN_DELAY,false);
			}
			
			manager.loadOnlineChannel();
			manager.startService();
		}
	}
	
	
}
