/*
 * Holds magazine download tasks in a linked list, with each add, remove and set mirrored into a
 * CachePersistence store under a lock on that store. retrieve reloads tasks into the list without
 * writing them back, and resets downloading tasks to waiting. nextTask returns the waiting task
 * with the smallest creation time.
 */
package com.obvirio.epaper.magazine.service;

import com.obvirio.epaper.magazine.db.CachePersistence;
import com.obvirio.epaper.magazine.db.DatabaseHelper;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.download.task.DownloadTask;
import com.obvirio.epaper.magazine.download.task.ITaskStatus;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.log.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * 下载队列 即FIFO的下载队列
 */
public class DownloadTaskQueue extends LinkedList<DownloadTask> {
    private final static long serialVersionUID = 3765963986535366420L;
    /**
     * Backing store, also used as the lock that serializes the open–write–close sequences.
     */
    private CachePersistence persistence;

    /**
     * 构造函数
     *
     * @param cachePersistence 构造存储区
     */
    public DownloadTaskQueue(CachePersistence cachePersistence) {
        persistence = cachePersistence;
    }

    /**
     * 添加任务存储
     */
    private void addTaskPersistence(DownloadTask downloadTask) {
        synchronized (persistence) {  //加同步锁 在多线程操作时很有用
            persistence.open();        //打开数据库
            persistence.insert(downloadTask);   //插入
            if (persistence != null) { //关闭
                persistence.close();
            }
        }
    }


    private void removeTaskPersistence(DownloadTask downloadTask) {
        synchronized (persistence) {
            persistence.open();
            Expression expression = new Expression();
            // Matches rows on the magazine task table's id column.
            expression.eq(
                    DatabaseHelper.MagazineTaskColumns.id.toString(),
                    downloadTask.getId());
            persistence.delete(expression);
            if (persistence != null) {
                persistence.close();
            }
        }
    }

    private void setTaskPersistence(DownloadTask downloadTask) {
        synchronized (persistence) {
            persistence.open();
            // Updates the stored row for this id with the task's current state.
            persistence
                    .update(downloadTask.getId(), downloadTask);
            if (persistence != null) {
                persistence.close();
            }
        }
    }

    /**
     * 添加任务  任务将会存在队列的第一位 和数据存储区都会加入一条数据
     */
    public boolean add(DownloadTask downloadTask) {
        // A null task is rejected, and the list and store stay unchanged.
        if (downloadTask == null) {
            Log.w("");
            return false;
        }
        addFirst(downloadTask);  //添加到队列第一位
        addTaskPersistence(downloadTask); //同时存储在数据库
        return true;
    }

    /**
     * Returns the first task from the head whose id equals the argument. hasNext is checked before
     * each next, so an empty list returns null.
     */
    public DownloadTask getTask(String id) {
        if ((id == null) || (id.equals("")))
            return null;
        ListIterator iterator = listIterator();
        DownloadTask downloadTask;
        do {
            if (!iterator.hasNext())
                return null;
            downloadTask = (DownloadTask) iterator.next();
        }
        while (!downloadTask.getId().equals(id));
        return downloadTask;
    }

    public DownloadTask nextTask() {
        DownloadTask earliestTask = null;
        if (!isEmpty()) {
            ListIterator iterator = listIterator();
            while (iterator.hasNext()) {
                DownloadTask candidate = (DownloadTask) iterator
                        .next();
                // Finds the earliest waiting task. For example, waiting tasks created at 50 and 20
                // give 20; a tie keeps the one met first, and with none waiting the result is
                // null.
                if ((candidate.isWaiting())
                        && ((earliestTask == null)
                        || (earliestTask.getCreateTaskTime() > candidate
                        .getCreateTaskTime())))
                    earliestTask = candidate;
            }
            return earliestTask;
        }
        Log.i("download task queue is empty");
        return earliestTask;
    }

    public boolean remove(Object object) {
        // List removal happens first; the store delete follows for any DownloadTask, whether or
        // not it was in the list.
        boolean removed = super.remove(object);
        if (!(object instanceof DownloadTask))
            Log.w("The object be removed is not DownloadTask instance");
        else
            removeTaskPersistence((DownloadTask) object);
        return removed;
    }

    /**
     * 取回队列
     */
    public void retrieve(List list) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            MagazineXebTask magazineXebTask = (MagazineXebTask) iterator.next();
            // Skips nulls and tasks already in the list; each entry is cast to MagazineXebTask.
            if ((magazineXebTask == null)
                    || (indexOf(magazineXebTask) >= 0)) {
                Log.w("Duplicated task while retrieve queue.");
            } else {
                if (magazineXebTask.isDownloading()) {
                    magazineXebTask.setStatus(ITaskStatus.STATUS_WAITING);
                }
                // Added at the head without a store insert, so reloaded tasks are not duplicated
                // in the store.
                addFirst(magazineXebTask);
            }
        }
    }

    public DownloadTask set(int index, DownloadTask downloadTask) {
        DownloadTask previousTask = (DownloadTask) super.set(index,
                downloadTask);
        // The store is updated with the replacing task, keyed by its id.
        setTaskPersistence(downloadTask);
        return previousTask;
    }
}
