/*
 * Queues magazine and music download results and reports each one as an HTTP GET whose reply is
 * parsed as XML. addReportTask appends the task to a list and records its status in a table keyed
 * by the task. It then drains the queue on the calling thread. For each queue head,
 * startReportQueue builds a URL from the task's type, calls makeReport, and removes the head from
 * both collections. The shared lock guards both collections, and the report outcome is only
 * logged.
 */
package com.obvirio.epaper.magazine.mag;

import android.content.Context;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 杂志统计上报管理器
 */
public class MagStatReportManager {
	
	private Context mContext;
	
	/**
	 * Held for the whole handling of each queue head, including its network request, so an
	 * addReportTask on another thread waits at its synchronized block.
	 */
	private Object lock = new Object();
	
	/**
	 * First-in, first-out queue of tasks; index 0 is always handled next.
	 */
	private List mReportList;
	
	/**
	 * Maps each queued task to the status given to addReportTask, which is sent as the result
	 * parameter.
	 */
	private Hashtable mReportHashtable;
	
	public static final int STAT_SUCCESS = 0;
	public static final int STAT_FAILURE = 1;
	
	public MagStatReportManager (Context context) {
		this.mContext = context;
		mReportList = new LinkedList();
		mReportHashtable = new Hashtable();
	}
	
	/**
	 * 发出上报请求
	 */
	private boolean makeReport(String url) {
		// Gives false on a connection or read exception, a parse exception, a null parse result, a
		// result of another type, or response code 1. Any other code counts as success; for
		// example, code 0 gives true.
		boolean ret = false;
		NetConnection connection = new NetConnection(mContext);
		
		InputStream is = null;
		try {
			is = connection.requestGetInputStream(url);
			is = Common.printInputStream(is);
		} catch (ConnectionException e) {
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		IXmlParser parser =new ResponseTypeXmlParser();
		XmlObject xo = null;
		try {
			
			xo = parser.parse(is);
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		if (xo == null) {
			ret = false;
		} else {
			if (xo instanceof XmlPage || xo instanceof XmlResponse) {
				XmlResponse response = (XmlResponse)xo;
				if (response.getResponse_code() == 1) {
					ret = false;
				} else {
					ret = true;
				}
			} else {
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Loops until the list is empty and then clears the table. A task that is neither a
	 * MagazineXebTask nor a MusicFileTask gets no URL, so no request is made, but the task is
	 * still removed.
	 */
	private void startReportQueue() {
		
		while(true) {
			synchronized (lock) {
				if (mReportList.isEmpty()) {
					mReportHashtable.clear();
					break;
				} else {
					Cache cache = (Cache) mReportList.get(0);
					String url = null;
					if (cache != null && cache instanceof MagazineXebTask) {//普通杂志上报
						MagazineXebTask task = (MagazineXebTask) cache;
						
						String name;
						// Keeps the text after the last '/'. For example, "dir/b.xebt" gives
						// "b.xebt", and the check below trims that to "b.xeb".
						name = task.getFilePath().substring(task.getFilePath().lastIndexOf('/') + 1);
						if(name.endsWith("xebt")){
							name = name.substring(0, name.length() - 1);
						}//去除末尾t，修改xxxx.xeb.xebt==>xxxx.xeb
						
						StringBuilder sb = new StringBuilder();
						sb.append("http://stats.magazine.example:881/dss");
						sb.append("/mncp/dss/stat_rep.do");
						sb.append("?type=" + 1);
						sb.append("&name=" + name);
						sb.append("&productId=" + task.getProductId());
						sb.append("&msgId=" + task.getId());
						sb.append("&result=" + mReportHashtable.get(task));
						// Any repeat value other than 1 adds rd=1.
						if(task.getRepeat() != 1){
							sb.append("&rd=1");
						}
						url = sb.toString();
					} else if (cache != null && cache instanceof MusicFileTask) {//移动音频
						MusicFileTask task = (MusicFileTask) cache;
						
						StringBuilder sb = new StringBuilder();
						sb.append("http://stats.magazine.example:881/dss");
						sb.append("/mncp/dss/mdl_rep.do");
						sb.append("?contentid=" + task.getContentid());
						sb.append("&type=" + task.getType());
						sb.append("&result=" + mReportHashtable.get(task));
						url = sb.toString();
					}
					
					try {
						if(!TextUtils.isEmpty(url))
						{
							boolean isSucess = makeReport(url);
							Log.e("--------------Report = " + isSucess + " url = "+url);
						}
						
						// The table entry is removed while the head is still in the list, because
						// the entry is looked up through that head.
						mReportHashtable.remove(mReportList.get(0));
						mReportList.remove(0);
					} catch (Exception e) {
						e.printStackTrace();						
					}
				}
			}
		}
		
	}
	
	public void addReportTask(Cache cache, int status) {
		// Recreates a collection only if it is null, which guards against it being cleared to null
		// elsewhere.
		if (mReportList == null) {
			mReportList = new LinkedList();
		}
		if (mReportHashtable == null) {
			mReportHashtable = new Hashtable();
		}
		
		// cache must be non-null, because Hashtable rejects null keys.
		synchronized (lock) {
			mReportList.add(cache);
			mReportHashtable.put(cache, status);
		}		
		
		// Runs outside the lock and returns only after the queue is empty, including any tasks
		// other threads add in the meantime.
		startReportQueue();
	}
}
