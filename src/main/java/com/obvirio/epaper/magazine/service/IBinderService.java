/*
 * Contract for the magazine download binder: it hands out the DownloadTaskQueue and takes start,
 * stop, delete, lock and unlock calls for single tasks, task lists or the whole queue. It also
 * defines result codes 1–8 and two action strings.
 */
package com.obvirio.epaper.magazine.service;

import com.obvirio.epaper.magazine.download.task.DownloadTask;

import java.util.List;

/**
 * 绑定服务Binder
 */
public interface IBinderService {
    int MESSAGE_ADD_TASD_ERROR = 8;    //增加任务错误信息
    int MESSAGE_DOWNLOAD_ERROR = 4;    //下载错误信息
    /**
     * Query outcomes: success after adding tasks, error, and no task found.
     */
    int MESSAGE_QUERY_ADD_TASK_SUCCESS = 6;
    int MESSAGE_QUERY_ERROR = 5;
    int MESSAGE_QUERY_NO_TASK = 7;
    int MESSAGE_UPDATE_DOWNLOAD_TASK = 1; //更新下载任务
    int MESSAGE_UPDATE_LOCAL_PAPER = 2; //更新本地报刊
    int MESSAGE_UPDATE_TASK_AND_PAPER = 3; //更新任务和报刊
    /**
     * The binder action equals this interface's fully qualified name.
     */
    String ACTION_BINDER_SERVICE = "com.obvirio.epaper.magazine.service.IBinderService";
    String ACTION_REMOTE_SERVICE = "com.obvirio.epaper.magazine.service.IRemoteService";

    public abstract void delTask(DownloadTask downloadTask);

    public abstract void delTaskList(List taskList);

    public abstract DownloadTaskQueue getDownloadQueue();

    public abstract void lockTask(DownloadTask downloadTask);

    public abstract void lockTaskList(List taskList);

    public abstract void refreshQueryTask(boolean refresh);

    public abstract void startTask(DownloadTask downloadTask);

    public abstract void startTaskQueue();

    public abstract void stopTask(DownloadTask downloadTask);

    public abstract void stopTaskQueue();

    public abstract void unlockTask(DownloadTask downloadTask);
}
