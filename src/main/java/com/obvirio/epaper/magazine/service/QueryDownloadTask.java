/*
 * Runs one query cycle on a background thread for a QueryTimer. When a UID is stored, it fires the
 * recommendation, push-news, log-upload and statistics requests, then fetches the download list,
 * parses it and, if auto-download is on, turns the entries into tasks for the callback's queue.
 * All state is read from the owning QueryTimer, and the notify flag is passed unchanged to every
 * notifyQueryResult and handleException call.
 */
package com.obvirio.epaper.magazine.service;

import android.text.TextUtils;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;
import java.util.List;

class QueryDownloadTask extends Thread{

    final QueryTimer queryTimer;
    boolean notify;

    @Override
    public void run(){
        // Without a stored UID nothing is requested and the callback is never told, so a caller
        // waiting on notifyQueryResult gets no answer from this run.
        if(!TextUtils.isEmpty(queryTimer.mMagPrefs.getUID())){
            // The first two queries start their own threads and are not awaited; only the download
            // list query below runs on this thread.
            queryTimer.queryRecommendNotification();
            //请求Push新闻
            queryTimer.queryOnlineNewsNotification();
            //日志统计上报
            queryTimer.mLogUploader.upload();
            //自定义产品订购
            queryTimer.statistics();

            final String requestUrl = new StringBuilder()
                    .append("http://magazine.example:10007/")
                    .append("req").append("/mncp/npdis/dl_inq.do")
                    .append("?pt=1").toString();//请求下载的类型为1,免费
            final InputStream is;
            XmlResponse response;
            try {
                NetConnection netConnection = new NetConnection(queryTimer.mContext);
                is = Common.printInputStream(netConnection.requestGetInputStream(requestUrl));

                ResponseTypeXmlParser rtp;
                rtp = new ResponseTypeXmlParser();
                response = (XmlResponse) rtp.parse(is);
            } catch (ConnectionException e) {
                queryTimer.handleException(notify, e.getMsgType());
                e.printStackTrace();
                Log.w("" + e);
                return;
            } catch (Exception e) {
                queryTimer.handleException(notify,999);
                e.printStackTrace();
                Log.w("" + e);
                return;
            }

            List items = response.getElements();

            if (items != null && !items.isEmpty()) {
                List tasks;
                Log.i("qt", "run() mConfigManager.isAutoDownloadMag() = "+queryTimer.mConfigManager.isAutoDownloadMag());
                // When auto-download is off, a non-empty result is only logged and the callback
                // hears nothing.
                if (queryTimer.mConfigManager.isAutoDownloadMag()) {
                    tasks = queryTimer.buildDownloadTaskList(items);
                    if(queryTimer.callback != null){
                        // A non-empty list reports its size with code 1013; if every entry was
                        // filtered out, 0 with 1012 is reported and failed queued tasks are
                        // restarted. addTaskList is called in both cases, possibly with an empty
                        // list.
                        if(tasks.size() > 0){
                            queryTimer.callback.notifyQueryResult(tasks.size(), notify, 1013);
                        } else {
                            queryTimer.callback.notifyQueryResult(0, notify, 1012);
                            queryTimer.callback.reStartErrorTaskInQueue();
                        }
                        queryTimer.callback.addTaskList(tasks);
                        Log.i("qt", "run() tasks.size "+tasks.size());
                    } else {
                        Log.w("qt", "run() callback object is null, can't add task list.");
                    }
                }
                Log.i("qt", "run() delay_retry = "+queryTimer.delay_retry);
            } else {
                // An empty or missing element list reports 0 with 1012, the same code as a fully
                // filtered list.
                if(queryTimer.callback != null) queryTimer.callback.notifyQueryResult(0, notify, 1012);
                Log.i("qt", "run() Query list is empty, schedule timer to start the task after " + queryTimer.delay_retry);
            }
        }
    }

    public QueryDownloadTask(QueryTimer queryTimer, boolean notify) {
        this.queryTimer = queryTimer;
        this.notify = notify;
    }
}
