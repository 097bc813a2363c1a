/*
 * Tracks tasks by BaseTaskInfo, which compares by taskName, so one name can have only one live
 * task at a time. doTask submits a handler through the static FounderCustomAsyncClient and stores
 * the returned Future weakly. cancelTask and stopTasks cancel through those futures, and
 * removeTask drops entries and stops any handler registered beside them. Each init builds a new
 * FounderCustomAsyncClient, which replaces the process-wide pool, so every manager submits to the
 * pool of whichever manager initialized last.
 */
package com.obvirio.epaper.magazine.async.manager;

import com.obvirio.epaper.magazine.async.core.AsyncResponseHandler;
import com.obvirio.epaper.magazine.async.core.FounderCustomAsyncClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * <p>
 * 异步消息管理器
 * </p>
 * 
 */

public class AsyncTaskManager {

    /**
     * 异步请求队列
     */
    Hashtable                  taskQueue;
    /**
     * 异步请求回调队列
     */
    Hashtable                  fileHandlerQueue;

    /**
     * 异步请求客户端
     */
    FounderCustomAsyncClient asyncClient;

    public AsyncTaskManager(){
        init();
    }

    public AsyncTaskManager(int threadCount){
        init(threadCount);
    }

    private int TaskInfoCount() {
        return taskQueue.size();
    }

    private boolean addTaskInfo(BaseTaskInfo key, Future<?> value) {
        if (key == null || value == null) return false;
        taskQueue.put(key, new WeakReference<Future<?>>(value));
        return true;
    }

    /**
     * Also maps the same WeakReference object to the handler, so removeTaskInfo can find the
     * handler with the reference it takes out of taskQueue; WeakReference compares by identity.
     */
    private boolean addTaskInfo(BaseTaskInfo key, Future<?> value, AsyncResponseHandler responseHandler) {
        if (key == null || value == null) return false;
        WeakReference<Future<?>> map = new WeakReference<Future<?>>(value);
        taskQueue.put(key, map);
        fileHandlerQueue.put(map, responseHandler);
        return true;
    }

    /**
     * Returns null both for an unknown key and for a tracked key whose future has been garbage
     * collected.
     */
    private Future getFuture(BaseTaskInfo key) {
        if (key == null) return null;
        WeakReference<Future<?>> wf = (WeakReference<Future<?>>) taskQueue.get(key);
        if (wf != null) {
            return wf.get();
        }
        return null;
    }

    private void initAsyncClient() {
        initAsyncClient(1);
    }

    private void initAsyncClient(int threadCount) {
        asyncClient = new FounderCustomAsyncClient(threadCount);
    }

    /**
     * Clearing on re-initialization forgets tracked tasks without cancelling them.
     */
    private void initQueue() {
        if (taskQueue != null) {
            taskQueue.clear();
        } else {
            taskQueue = new Hashtable();
        }
        if (fileHandlerQueue != null) {
            fileHandlerQueue.clear();
        } else {
            fileHandlerQueue = new Hashtable();
        }
    }

    /**
     * Returns true for any non-null key, whether or not it was tracked, and a registered handler
     * gets setRun(false).
     */
    private boolean removeTaskInfo(BaseTaskInfo key) {
        if (key == null) return false;
        WeakReference wf = (WeakReference) taskQueue.remove(key);
        if (wf != null) {
            AsyncResponseHandler fileHandler = (AsyncResponseHandler) fileHandlerQueue.remove(wf);
            if (fileHandler != null) {
                fileHandler.setRun(false);
            }
        }
        return true;
    }

    public boolean cancelTask(BaseTaskInfo key) {
        return cancelTask(key, false);
    }

    public boolean cancelTask(BaseTaskInfo key, boolean mayInterruptIfRunning) {
        if (key == null) return false;
        // 取得队列中的Task，停止
        Future future = getFuture(key);
        // Nothing to cancel counts as success, but any entry for the key is left in place.
        if (future == null) return true;
        boolean succ = future.cancel(mayInterruptIfRunning);
        // Future.cancel returns false for a task that already completed or was cancelled, so such
        // entries stay until removeTask.
        if (succ) {
            removeTask(key);
        }
        return succ;
    }

    /**
     * 
     * 处理请求
     * 
     * @param key
     * @param value
     */
    public boolean doTask(BaseTaskInfo key, AsyncResponseHandler value) {
        // A task with the same name whose future is still reachable blocks resubmission, even if
        // it has already finished. The key must be non-null, since setStatus is called on it next.
        if (getFuture(key) != null) return false;
        key.setStatus(BaseTaskInfo.TaskStatus.WAITING);
        // Submits to the most recently constructed FounderCustomAsyncClient, which need not be the
        // one held in this manager's asyncClient field.
        Future<?> future = FounderCustomAsyncClient.execute(value);
        return addTaskInfo(key, future);
    }

    /**
     * Counts every recorded entry, including finished tasks and tasks whose futures were
     * collected.
     */
    public int getTaskCount() {
        return TaskInfoCount();
    }

    public void init() {
        initQueue();
        initAsyncClient(1);
    }

    public void init(int threadCount) {
        initQueue();
        initAsyncClient(threadCount);
    }

    public boolean isTaskExistInQueue(BaseTaskInfo key) {
        return getFuture(key) != null;
    }

    public boolean removeTask(BaseTaskInfo key) {
        return removeTaskInfo(key);
    }

    public void stopTasks() {
        try {
            Set<Entry> set = (Set<Entry>) taskQueue.entrySet();
            // 遍历副本，cancelTask 会从队列中移除任务
            Iterator<Entry> it = new ArrayList<Entry>(set).iterator();
            Entry<BaseTaskInfo, WeakReference<Future<?>>> taskEntry;
            for (; it.hasNext();) {
                taskEntry = (Entry<BaseTaskInfo, WeakReference<Future<?>>>) it.next();
                // Cancels without interrupting running tasks, and entries whose cancel fails
                // remain in the queue.
                cancelTask(taskEntry.getKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
