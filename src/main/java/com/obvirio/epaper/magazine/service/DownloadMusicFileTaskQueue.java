/*
 * Holds music download tasks in a linked list that is mirrored into a CachePersistence store. add
 * inserts at the head and writes a row, remove deletes the row by id, and set updates the row;
 * each write opens and closes the store while holding a lock on it. retrieve refills the list from
 * a given list without touching the store. nextTask picks the waiting task with the earliest
 * creation time, so list position does not decide the order.
 */
package com.obvirio.epaper.magazine.service;

import android.text.TextUtils;

import com.obvirio.epaper.magazine.db.CachePersistence;
import com.obvirio.epaper.magazine.db.DatabaseHelper;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.download.task.DownloadTask;
import com.obvirio.epaper.magazine.download.task.ITaskStatus;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.log.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * 下载队列 即FIFO的下载队列
 */
public class DownloadMusicFileTaskQueue extends LinkedList<DownloadTask> {
    private final static long serialVersionUID = -8120405742234010010L;
    /**
     * The backing store and also the lock object, so store writes from different threads run one
     * at a time.
     */
    private CachePersistence persistence;

    /**
     * 构造函数
     *
     * @param musicFilePersistence 构造存储区
     */
    public DownloadMusicFileTaskQueue(CachePersistence musicFilePersistence) {
        this.persistence = musicFilePersistence;
    }

    /**
     * 添加任务存储
     */
    private void addTaskPersistence(DownloadTask downloadTask) {
        // Opening, writing and closing all happen inside the lock, so another thread cannot close
        // the store in the middle of a write.
        synchronized (this.persistence) {  //加同步锁 在多线程操作时很有用
            this.persistence.open();        //打开数据库
            this.persistence.insert(downloadTask);   //插入
            if (this.persistence != null) { //关闭
                this.persistence.close();
            }
        }
    }

    private void removeTaskPersistence(DownloadTask downloadTask) {
        synchronized (this.persistence) {
            this.persistence.open();
            Expression expression = new Expression();
            // Deletes every row whose id column equals the task's id.
            expression.eq(DatabaseHelper.MusicFileTaskColumns.id.toString(),
                    downloadTask.getId());
            this.persistence.delete(expression);
            if (this.persistence != null) {
                this.persistence.close();
            }
        }
    }

    private void setTaskPersistence(DownloadTask downloadTask) {
        synchronized (this.persistence) {
            this.persistence.open();
            // Overwrites the row keyed by the task's id with the task's current fields.
            this.persistence
                    .update(downloadTask.getId(), downloadTask);
            if (this.persistence != null) {
                this.persistence.close();
            }
        }
    }

    /**
     * 添加任务  任务将会存在队列的第一位 和数据存储区都会加入一条数据
     */
    public boolean add(DownloadTask downloadTask) {
        // A null task is refused with false, and nothing is stored.
        if (downloadTask == null) {
            Log.w("");
            return false;
        }
        // Because new tasks go to the head, the list runs newest first; nextTask orders by
        // creation time instead.
        addFirst(downloadTask);  //添加到队列第一位
        addTaskPersistence(downloadTask); //同时存储在数据库
        return true;
    }

    /**
     * Prefix match: returns the first task from the head whose content id starts with the
     * argument, so "12" matches "123". Each element is cast to MusicFileTask. A null or empty
     * argument returns null.
     */
    public DownloadTask getTaskByContentId(String contentId) {
        if (!TextUtils.isEmpty(contentId)) {
            ListIterator iterator = listIterator();
            while (iterator.hasNext()) {
                MusicFileTask musicFileTask = (MusicFileTask) iterator.next();
                Log.d("music_download", "DownloadMusicFileTaskQuene getTaskByContentId() content id = "
                        + musicFileTask.getContentid());
                boolean flag = musicFileTask.getContentid().startsWith(contentId);
                if (flag) {
                    return musicFileTask;
                }
            }
        }
        return null;
    }

    /**
     * Exact id match, first hit from the head; a null or empty id returns null.
     */
    public DownloadTask getTaskById(String id) {
        if ((id == null) || (id.equals("")))
            return null;
        ListIterator iterator = listIterator();
        while (iterator.hasNext()) {
            DownloadTask downloadTask = (DownloadTask) iterator
                    .next();
            if (downloadTask.getId().equals(id))
                return downloadTask;
        }
        return null;
    }

    public DownloadTask nextTask() {
        DownloadTask earliestTask = null;
        if (!isEmpty()) {
            ListIterator iterator = listIterator();
            while (iterator.hasNext()) {
                DownloadTask candidate = (DownloadTask) iterator
                        .next();
                // With waiting tasks created at 300, 100 and 200, the scan keeps 300, replaces it
                // with 100, then skips 200, so it returns 100. Because the comparison is strict,
                // ties keep the first task found. If no task is waiting, the result is null.
                if ((candidate.isWaiting())
                        && ((earliestTask == null)
                        || (earliestTask.getCreateTaskTime() > candidate
                        .getCreateTaskTime()))) {
                    earliestTask = candidate;
                } else
                    Log.i("task status is " + candidate.getStatus());
            }
            return earliestTask;
        }
        Log.i("download task queue is empty");
        return earliestTask;
    }

    public boolean remove(Object object) {
        // The store row is deleted for any DownloadTask, even one that was not in the list; the
        // return value reflects only the list.
        boolean removed = super.remove(object);
        if (!(object instanceof DownloadTask))
            Log.w("The object be removed is not DownloadTask instance");
        else {
            removeTaskPersistence((DownloadTask) object);
        }

        return removed;
    }

    /**
     * 取回队列
     */
    public void retrieve(List list) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            MusicFileTask musicFileTask = (MusicFileTask) iterator.next();
            // Null entries and entries already present (by equals, through indexOf) are skipped.
            if ((musicFileTask == null)
                    || (indexOf(musicFileTask) >= 0)) {
                Log.w("Duplicated task while retrieve queue.");
            } else {
                // A task left in the downloading state is set back to waiting so that nextTask can
                // pick it up again.
                if (musicFileTask.isDownloading()) {
                    musicFileTask.setStatus(ITaskStatus.STATUS_WAITING);
                }
                // Each task goes to the head, so the last element of the given list ends up first.
                addFirst(musicFileTask);
            }
        }
    }

    public DownloadTask set(int index, DownloadTask downloadTask) {
        DownloadTask previousTask = (DownloadTask) super.set(index,
                downloadTask);
        // The row updated is the one keyed by the new task's id.
        setTaskPersistence(downloadTask);
        return previousTask;
    }
}
