/*
 * Sends one statistics GET request on its own thread, six seconds after start. It sends only if a
 * user UID was stored when the object was built. The response is passed to Common.printInputStream
 * and otherwise ignored.
 */
package com.obvirio.epaper.magazine.core;

import android.content.Context;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.MagPrefs;

/**
 * 统计上报线程
 * @brief 已有用户UID时，延迟一段时间后发送一次统计请求
 */
public class StatisticsRequest extends Thread {
	
	private Context mContext;
	private String mUrl;
	private boolean mNeedRun;

	public StatisticsRequest(Context context) {
		mUrl = "http://stats.example:881/dss/mncp/dss/open_rep.do";
		mNeedRun = true;
		mContext = context;
		initRunState(context);
	}

	private void initRunState(Context context) {
		MagPrefs magPrefs = new MagPrefs(context);
		// The UID is read once at construction, so a UID saved later does not enable this
		// instance.
		mNeedRun = !TextUtils.isEmpty(magPrefs.getUID());
	}

	@Override
	public void run() {
		if (!mNeedRun) {
			return;
		}
		try {
			Thread.sleep(6000);
			NetConnection conn = new NetConnection(mContext);
			Common.printInputStream(conn.requestGetInputStream(mUrl));
			// Failures are only printed; there is no retry.
			return;
		} catch (ConnectionException ce) {
			ce.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
