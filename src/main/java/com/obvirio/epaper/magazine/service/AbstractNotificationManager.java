/*
 * Base for notification helpers: the constructor stores the context, fetches the system
 * NotificationManager and starts an empty id table, and subclasses supply the content through
 * setRemoteViews. The two clear methods cancel notifications and empty the table, and numberFormat
 * turns byte counts into short size labels.
 */
package com.obvirio.epaper.magazine.service;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.Hashtable;

public abstract class AbstractNotificationManager {
    /**
     * Maps string keys to notification ids; both clear methods empty the whole table.
     */
    protected Hashtable<String, Integer> notifyIds = null;
    protected NotificationManager mNotificationManager;
    protected Context mContext;
    /**
     * The single id that clearCurNotification cancels.
     */
    protected int notifyId;

    public AbstractNotificationManager(Context context, int id) {
        notifyId = id;
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyIds = new Hashtable<String, Integer>();
    }

    /**
     * 清空所有的通知
     */
    public void clearAllNotification() {
        if (mNotificationManager == null)
            return;
        // cancelAll removes every notification this app has posted, not only those tracked in
        // notifyIds.
        mNotificationManager.cancelAll();
        if (notifyIds == null)
            return;
        notifyIds.clear();
    }

    /**
     * 清除当前通知
     */
    public void clearCurNotification() {
        if ((mNotificationManager == null) || (notifyIds == null))
            return;
        // The whole table is emptied even though only notifyId is cancelled.
        notifyIds.clear();
        mNotificationManager.cancel(notifyId);
    }

    protected abstract void setRemoteViews(RemoteViews remoteViews);

    /**
     * 格式化数字
     */
    public String numberFormat(long size, boolean withDecimals) {
        // Sizes under 1024 come back as bytes, for example 500 gives "500B". With decimals, 1536
        // becomes 1536 / 1024.0 = 1.5 and prints as "1.50K". Without decimals, integer division
        // makes it "1K".
        if (withDecimals) {
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            if (size < 1024L)
                return String.valueOf(size) + "B";
            return String.valueOf(decimalFormat.format(size / 1024.0D)) + "K";
        }
        if (size < 1024L)
            return String.valueOf(size) + "B";
        return String.valueOf(size / 1024L) + "K";
    }
}
