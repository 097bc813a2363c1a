/*
 * Fetches pushed award notices for the stored user on a background thread, saves each as an unread
 * AwardInfo row, and notifies a Handler. getAwardDB starts the thread, which reads the UID from
 * MagPrefs and parses the award page with PageTypeXmlParser. For every item in an award block, it
 * inserts a record through AwardInfoPersistence, sets the prefs award-read flag to false and sends
 * MSG_AWARD_PUSH_DB. Network and parse errors are logged and dropped, so on failure the handler
 * receives nothing.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;

import com.obvirio.epaper.magazine.db.AwardInfoPersistence;
import com.obvirio.epaper.magazine.entity.AwardInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AwardPushApi extends BaseApi{
	
		/**
		 * This is the what value of each message sent to the handler, one message per stored
		 * award.
		 */
		public static final int MSG_AWARD_PUSH_DB = 10;

		/**
		 * Used inside the worker thread to create the prefs, the connection and the database
		 * helper.
		 */
		Context mContext = null;
		
	    public AwardPushApi(Context context) {
	        mContext = context;
	    }
	 
		/**
		 * Returns at once, and all the work runs on the new thread. The handler delivers the
		 * messages on its own looper.
		 */
		public void getAwardDB(final Handler handler) { 
			Thread t = new Thread(){
			    @Override
			    public void run() { 			
					List<XmlBlock> blocks = null;

					try {
						MagPrefs prefs = new MagPrefs(mContext);
						String uid = prefs.getUID();
						// Without a stored UID, nothing is fetched and no message is sent.
						if(uid != null)
						{

							String urlStr = "http://api.example:881/activity/award_push.do";
								 
							// Parse Xml 
							InputStream is;
								is = Common.printInputStream(new NetConnection(mContext).requestGetInputStream(urlStr));

							PageTypeXmlParser xmlParser = new PageTypeXmlParser();
							// The cast assumes the parser returns an XmlPage for this response.
							XmlPage page = (XmlPage) xmlParser.parse(is);
							
							blocks = page.getElements();
							List<XmlItem> blockList = new ArrayList<XmlItem>();
							
							 // An empty page ends the thread without any message.
							 if (blocks == null || blocks.isEmpty()) {
				                    return;
				                }

			                int size = blocks.size();
			                if (size > 0) {
			                    for (int i = 0; i < size; i++) {
			                        XmlBlock block = blocks.get(i);
			                        // Only award-item blocks are processed, and blocks of other
			                        // types are skipped.
			                        switch (block.getBlockType()) {
			                            case XmlBlock.BLOCK_TYPE_AWARD_ITEM: {//后台推送   				
			                            	AwardInfoPersistence awardDB = new AwardInfoPersistence(mContext);

			                            	//获取中奖信息
											List<XmlItem> items = block.getElements();
											if ( items != null&&items.size()>0) {
												for (int j = 0; j < items.size(); j++) {
													XmlItem item = items.get(j);											
								                    blockList.add(item);
								                    
													String awardId = item.getId();
													AwardInfo mAward = new AwardInfo();
													mAward.setAwardId(awardId);
													mAward.setTitle(item.getTitle());
													mAward.setSubTitle(item.getSubTitle());
													mAward.setType(item.getvType());
													// get message time
													long msgTime = System.currentTimeMillis();
													String date;
													if (msgTime != 0) {
														date = DateFormat.format("yyyy-MM-dd kk:mm:ss", msgTime).toString();
													} else {
														date = "未知";
													}	
													mAward.setDate(date);
													// Every new award starts unread. Each insert also
													// sets the prefs award-read flag to false.
													mAward.setIsRead("0");
													mAward.setUid(uid);

													//保存数据库
													awardDB.insert(mAward);
													prefs.setAwardIsRead(false);
													
													// One message is sent per inserted item, so a block
													// with three items sends three MSG_AWARD_PUSH_DB
													// messages.
													Message msg = new Message();
													msg.what = MSG_AWARD_PUSH_DB;
													handler.sendMessage(msg);
												}
											}
			                            	break;
			                            }
			                        }
			                    }
			                }
							 						
						}
					} catch (ConnectionException e) {
						// Any exception ends the thread after logging, and rows inserted before
						// the failure are kept.
						e.printStackTrace();
						Log.w(e + "");
					} catch (Exception e) {
						e.printStackTrace();
						Log.w(e + "");
					}			    	  
			    }
			};
			t.start();
	    } 
	
}
