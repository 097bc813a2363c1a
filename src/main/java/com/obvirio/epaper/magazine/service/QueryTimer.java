/*
 * Coordinates the periodic magazine query for the download service. schedule() sets an RTC_WAKEUP
 * alarm that broadcasts to AlarmReceiver with the notifyCallback flag, and
 * startQueryDownloadTask() runs a QueryDownloadTask that reads this object's package-private
 * fields. That task calls the notification queries, the statistics request and
 * buildDownloadTaskList, which checks server entries against local magazines and the live download
 * queue before creating waiting tasks. Results and failures reach the UI only through
 * notifyQueryResult on the IFeedback callback. mNotificationManagerImpl is assigned only in
 * schedule(), so the notification queries rely on schedule having run first.
 */
package com.obvirio.epaper.magazine.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.floating.LogUploader;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.core.StatisticsRequest;
import com.obvirio.epaper.magazine.db.DatabaseHelper;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.db.LocalMagazinePersistence;
import com.obvirio.epaper.magazine.download.task.DownloadTask;
import com.obvirio.epaper.magazine.download.task.ITaskStatus;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.service.receiver.AlarmReceiver;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponseItem;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 查询定时器
 *
 * @see AlarmManager
 */
public class QueryTimer {

    private static final String TAG_QUERY_TIMER = "qt";

    /**
     * Extension appended by buildDownloadSaveFilePath to every task's file path, for example abc
     * becomes abc.xebt.
     */
    public static final String PAPER_SUFFIX_TMP = "xebt";

    /**
     * 查询报纸单位时间间隔
     */
    public static long DEFAULT_INTERVAL = 1 * 60 * 1000L;
    /*
     * 重新发起查询的延时
     */
    long delay_retry = 0;
    /**
     * 定时器
     *
     * @see AlarmManager
     */
    private AlarmManager timer;
    /**
     * 手动查询
     */
    private boolean manual;
    /**
     * 回调接口
     */
    IFeedback callback;
    /**
     * 上下文
     */
    Context mContext;
    /**
     * 文件管理
     */
    private LocalFileManager mLocalFileManager;

    /**
     * Millisecond-precision pattern used both to format each task's product date and to parse the
     * server's publish time in buildDownloadTaskList.
     */
    private SimpleDateFormat sdf;
    /**
     * Holds the UID checked before each query cycle and the ids of pushes and recommendations
     * already notified.
     */
    MagPrefs mMagPrefs;
    LogUploader mLogUploader;

    ConfigManager mConfigManager;

    /**
     * 通知管理
     **/
    NotificationManagerImpl mNotificationManagerImpl;

    /**
     * 查询定时器实例化
     *
     * @param l 回调事件处理接口实现
     */
    public QueryTimer(Context context, IFeedback l) {
        // Only builds helpers; no alarm is set and no notification manager is obtained until
        // schedule() is called.
        this.mContext = context;

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        callback = l;
        mLocalFileManager = new LocalFileManager(context);
        mMagPrefs = new MagPrefs(context);
        mLogUploader = new LogUploader(context);
        mConfigManager = new ConfigManager(mContext);
        Log.d(TAG_QUERY_TIMER, "init QueryTimer");
    }

    /**
     * 创建暂存的文件名
     * @param url
     * @return
     */
    private String buildDownloadSaveFilePath(String url) {
        // Keeps the URL's last path segment minus its extension: a URL ending in /files/abc.xeb
        // gives the download directory plus /abc.xebt. The URL needs a '.' after its last '/' for
        // the substring bounds to be valid.
        return mLocalFileManager.getPath("key_download") + File.separatorChar
                + url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'))
                + "." + PAPER_SUFFIX_TMP;
    }

    /**
     * 根据查询的报纸列表构建下载任务列表
     *
     * @param xmlItems 报纸列表
     * @return 任务列表
     */
    final List buildDownloadTaskList(List xmlItems) {
        // An entry is skipped if a local magazine with its message id exists or a task with that
        // id is already queued. The rest become waiting tasks at range 0 with no failures, and
        // only those with pt 1 are returned. The persistence store is opened once for the whole
        // loop.
        List tasks = new ArrayList();
        XmlResponseItem item;
        MagazineXebTask task;
        LocalMagazinePersistence lmp = new LocalMagazinePersistence(mContext);
        lmp.open();
        for (Object xmlItem : xmlItems) {
            item = (XmlResponseItem) xmlItem;
            Expression exp = new Expression();
            List magazineList;

            // Looks up local magazine records whose id column equals the entry's message id.
            exp.eq(DatabaseHelper.MagazineTaskColumns.id.toString(), item.getMsgId());
            magazineList = lmp.query(exp);

            if (magazineList != null && !magazineList.isEmpty()) {
                Log.w("Task id = " + item.getMsgId() + " has already a local magazine. Don't need download again.");
                continue;
            }

            if(existTaskinQueue(item.getMsgId())){
                Log.w("Task id = "+item.getMsgId()+" has already exist in download queue.");
                continue;
            }

            task = new MagazineXebTask();
            task.setId(item.getMsgId());
            task.setUrl(item.getPaperUrl());
            task.setStatus(ITaskStatus.STATUS_WAITING);
            task.setCreateTaskTime(System.currentTimeMillis());
            task.setFailureTimes(0);
            task.setSpeed(0);
            task.setFilePath(buildDownloadSaveFilePath(item.getPaperUrl()));
            task.setMagazineName(item.getProductName());
            task.setProductName(item.getPaperTitle());
            task.setProductId(item.getProductId());
            task.setProductDate(sdf.format(new Date()));//这里使用查询时间作为任务的日期
            task.setDescription("");
            task.setRange(0);
            task.setFileSize(item.getFileSize());
            task.setLock(false);
            task.setPrice(0);
            task.setPt(item.getPt());
            task.setPoint(item.getPoint());
            task.setRepeat(item.getRepeat());
            task.setvType(item.getvType());
            task.setClassificationId(item.getClassificationId());
            task.setClassificationName(item.getClassificationName());
            // A publish time that is missing or not in sdf's pattern falls back to the current
            // time instead of dropping the entry.
            try {
                task.setPubTime(sdf.parse(item.getPubTime()).getTime());
            } catch (Exception e) {
                task.setPubTime(System.currentTimeMillis());
                e.printStackTrace();
            }

            // The pt check runs after the task is built, so other entries still cost a database
            // lookup and a queue scan but are never returned.
            if (task.getPt() == 1) {//免费
                //添加到下载队列
                tasks.add(task);
            }
        }
        lmp.close();
        return tasks;
    }

    /**
     * 判断id是否存在任务队列中
     * @param msgId 任务id
     * @return true 存在
     */
    private boolean existTaskinQueue(String msgId) {

        // Linear scan of the service's queue comparing ids with equals. It returns false when the
        // callback or the queue is null, so the entry is then treated as new.
        boolean exist = false;
        if(callback == null){
            Log.w("Unexpected IFeedback object null.");
        } else {
            DownloadTaskQueue downloadTaskQueue = ((DownloadService)callback).getDownloadQueue();
            if (downloadTaskQueue != null) {
                Iterator<DownloadTask> itor = downloadTaskQueue.iterator();
                while(itor.hasNext()){
                    if(itor.next().getId().equals(msgId)){
                        exist = true;
                        break;
                    }
                }
            } else {
                Log.w("Unexpected download queue null.");
            }
        }
        return exist;
    }


    /**
	 * 查询异常处理
	 */
    final void handleException(boolean notifyCallback, int eMsgType) {
        //通知界面查询失败
        if(callback != null) {
            // The count is always 0 for a failure; notifyCallback is passed through so the
            // receiver can decide whether to update the UI.
            callback.notifyQueryResult(0, notifyCallback, eMsgType);
        }
        Log.debug("Handle exception message type "+eMsgType);
    }

    /**
     * 检查推送新闻
     */
    final void queryOnlineNewsNotification() {
        // Runs on its own thread, so the caller continues at once; failures are only logged and
        // never reach the callback.
        new Thread() {
            @Override
            public void run() {
                Log.d(TAG_QUERY_TIMER, "start queryOnlineNewsNotification()");
                try {

                    InputStream is = Common.printInputStream(new NetConnection(mContext).requestGetInputStream("http://magazine.example:881/sif/push.do"));
                    Log.v("push_date", is.toString());

                    PageTypeXmlParser parser;
                    parser = new PageTypeXmlParser();

                    XmlPage xmlPage = (XmlPage) parser.parse(is);
                    List blocks = xmlPage.getElements();

                    List itemSet = new ArrayList();

                    if (blocks != null && !blocks.isEmpty() && blocks.size() > 0) {
                        for (int i = 0; i < blocks.size(); i++) {
                            XmlBlock bock = (XmlBlock) blocks.get(i);
                            List items;
                            Set prevReadSet;
                            switch (bock.getBlockType()) {
                                case XmlBlock.BLOCK_TYPE_CATEGORY_NEWS_TITLE_ITEM:
                                    items = bock.getElements();

                                    if (items != null && items.size() > 0) {
                                        for (int m = 0; m < items.size(); m++) {
                                            XmlItem xmlItem = (XmlItem) items.get(m);
                                            itemSet.add(xmlItem);

                                            String itemId = xmlItem.getId();

                                            boolean isChangePrefs = true;

                                            // Re-read for every item, so the set includes ids
                                            // saved for earlier items in the same response.
                                            prevReadSet = mMagPrefs.getReadPush(new HashSet());

                                            // Any match marks the item as already notified; the
                                            // loop does not break, so the whole set is always
                                            // scanned.
                                            for (Object aPrevReadSet : prevReadSet) {
                                                String reportId = (String) aPrevReadSet;
                                                if (itemId.equals(reportId)) {
                                                    isChangePrefs = false;
                                                }
                                            }

                                            if (isChangePrefs == false) {
                                                continue;
                                            }

                                            // The id is saved before the alert is raised, so each
                                            // push id triggers at most one alert as long as the
                                            // stored set keeps it.
                                            prevReadSet.add(itemId);
                                            mMagPrefs.setReadPush(prevReadSet);
                                            mNotificationManagerImpl.updateNewsPushAlert(xmlItem);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        Log.d(TAG_QUERY_TIMER, "queryOnlineNewsNotification() list is null or empty");
                    }

                } catch (ConnectionException e) {
                    e.printStackTrace();
                    Log.w("" + e);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w("" + e);
                }

            }
        }.start();
    }

    /**
     * 检查推介书杂志
     */
    final void queryRecommendNotification() {

        // Runs on its own thread like the push query. Only the first item of each magazine block
        // is examined, and an alert fires only when its id differs from the one last saved under
        // recommend_mag_notify.
        new Thread() {
            @Override
            public void run() {
                Log.d(TAG_QUERY_TIMER, "start queryRecommendNotification()");

                try {

                    InputStream is = Common.printInputStream(new NetConnection(mContext).requestGetInputStream("http://magazine.example:881/ossnaif/naif/recommend.do?show_id=1040"));

                    PageTypeXmlParser parser;
                    parser = new PageTypeXmlParser();

                    XmlPage xmlPage = (XmlPage) parser.parse(is);
                    List blocks = xmlPage.getElements();

                    List itemSet = new ArrayList();

                    if (blocks != null && !blocks.isEmpty() && blocks.size() > 0) {

                        for (int i = 0; i < blocks.size(); i++) {
                            Log.e("---------" + blocks.get(i));

                            XmlBlock bock = (XmlBlock) blocks.get(i);
                            List items;
                            Log.e("block type = " + bock.getBlockType());

                            // Blocks are selected by product type; the block type is only logged.
                            switch (bock.getProductType()) {
                                case XmlBlock.BLOCK_PRODUCT_TYPE_MAG_ITEM:
                                    items = bock.getElements();

                                    for (int m = 0; m <= 0; m++) {
                                        XmlItem xmlItem = (XmlItem) items.get(m);

                                        itemSet.add(xmlItem);

                                        Log.e("title = " + xmlItem.getTitle() + ", " + xmlItem.getSubTitle() + ", id = " + xmlItem.getId());

                                        int prefsId = mMagPrefs.getIntValueByKey("recommend_mag_notify");
                                        // The id must parse as an int; a non-numeric id throws
                                        // NumberFormatException, which is caught below, logged,
                                        // and ends processing of later blocks.
                                        int xmlItemId = Integer.parseInt(xmlItem.getId());

                                        Log.e("prefs id = " + prefsId + ", item id = " + xmlItemId);

                                        // Only the latest id is remembered: if 5 is saved and 7
                                        // arrives, an alert fires and 7 is saved; if 5 then
                                        // returns, it alerts again.
                                        if (prefsId == xmlItemId) {
                                            continue;
                                        } else {
                                            mMagPrefs.saveIntValueToSharePreferences("recommend_mag_notify",
                                                                                    xmlItemId);

                                            mNotificationManagerImpl.updateRecommendMagAlert(xmlItem);
                                        }
                                    }

                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        Log.w("The paper list xml template is not supported");
                    }
                } catch (ConnectionException e) {
                    e.printStackTrace();
                    Log.w("" + e);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w("" + e);
                }
            }
        }.start();
    }

    /**
     * 自定义产品定重
     */
    final void statistics() {
        // Starts a StatisticsRequest built on the application context; its outcome is not observed
        // here.
        StatisticsRequest sr = new StatisticsRequest(mContext.getApplicationContext());
        sr.start();
    }

    /**
     * 上传日志
     */
    private void uploadLog(){
        mLogUploader.upload();
    }

    /**
     * 开始报刊查询
     *
     * @param delay 延时时长,单位为ms
     * @param notifyCallback 是否通知更新用户界面
     * @param manual 是否手动查询
     */
    public void schedule(long delay, boolean notifyCallback, boolean manual) {
        this.manual = manual;
        Bundle bundle = new Bundle();
        bundle.putBoolean("notifyCallback", notifyCallback);
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.setAction("com.obvirio.epaper.magazine.action.download.transfer");
        intent.putExtras(bundle);
        //定时添加下载任务
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Wall-clock time to match RTC_WAKEUP: a delay of 60,000 fires one minute from now, and 0
        // fires as soon as the alarm manager allows.
        long schedule = System.currentTimeMillis() + delay;
        // Assigned here and nowhere else; the push and recommendation queries call this manager
        // when they find something new.
        mNotificationManagerImpl = NotificationManagerImpl.getInstance(mContext);
        timer = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first ensures only one pending query alarm exists, even if a matching one was
        // already set.
        timer.cancel(pendingIntent);
        timer.set(AlarmManager.RTC_WAKEUP, schedule, pendingIntent);
        Log.d(new StringBuilder()
                .append("The query timer will schedule at ")
                .append(delay)
                .append(" ms, the query operation will")
                .append(notifyCallback ? "" : " do not")
                .append(" need to notify the client.").toString());
        Log.debug("The query at time="+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(schedule)));
    }

    /**
     * 开始报刊查询
     *
     * @param manual 是否手动查询
     */
    public void schedule(boolean notifyCallback, boolean manual) {
        // A delay of 0 asks the alarm to fire right away.
        this.schedule(0, notifyCallback, manual);
    }

    /**
     * Runs the query cycle at once on a new thread, independent of any alarm set by schedule();
     * the notify flag reaches every result callback of that cycle.
     */
    public void startQueryDownloadTask(boolean notify) {
        QueryDownloadTask task = new QueryDownloadTask(this, notify);
        task.start();
    }
}
