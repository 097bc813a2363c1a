/*
 * Status codes 1 to 6, shared by download tasks and files so that both use the same values, plus
 * the accessor pair that DownloadTask implements.
 */
package com.obvirio.epaper.magazine.download.task;

/**
 * 任务与文件的状态，文件状态,该接口保证状态值的统一
 * 
 *
 */
public interface ITaskStatus {
	   public static final int STATUS_WAITING = 1;    //等待处理
	   public static final int STATUS_CONNECTING = 2; //正在连接
	   public static final int STATUS_DOWNLOADING = 3;//正在下载
	   public static final int STATUS_STOP = 4;       //停止下载
	   public static final int STATUS_FAILURE = 5;    //下载服务器出错 ,无法下载
	   public static final int STATUS_COMPLETE = 6;   //下载完成
	   
	   public int getStatus();
	   public void setStatus(int state);
	   
}
