/*
 * Abstract base for download tasks: it keeps a status code from ITaskStatus, the creation, start
 * and finish times, a failure count, a speed and a URL, while the id comes from Cache. Subclasses
 * add their own file fields and do the Parcelable work, writing these base fields first. The is*
 * predicates sort status codes into groups, and equality rests on the id alone.
 */
package com.obvirio.epaper.magazine.download.task;

import android.os.Parcelable;

import com.obvirio.epaper.magazine.entity.Cache;

/**
 * 下載任務
 */
public abstract class DownloadTask extends Cache implements Parcelable,ITaskStatus{

	private static final long serialVersionUID = 5475306321753537976L;
	
	protected int status ;
	protected long createTaskTime; //创建任务时间
	protected long startDownloadTime; //开始下载时间
	protected int failureTimes; //失败的次数
	protected long finishDownloadTime; //完成下载时间
	protected int speed;
	protected String url;
	
	
	/**
	 * A new task has an empty id and STOP status, so isStop returns true until setStatus moves it
	 * on.
	 */
	public DownloadTask() {
		super();
		this.id = "";
		this.status = STATUS_STOP;
		this.createTaskTime = 0;  //创建任务时间
		this.failureTimes = 0;    //失败次数
		this.finishDownloadTime = 0; //完成下载时间
		this.startDownloadTime = 0; //开始下载时间
		this.speed = 0; //下载速度
	}
	@Override
	public int getStatus() {
		return status;
	}
	
	public long getCreateTaskTime() {
		return createTaskTime;
	}
	public int getFailureTimes() {
		return failureTimes;
	}
	public long getFinishDownloadTime() {
		return finishDownloadTime;
	}
	
	public int getSpeed() {
		return speed;
	}
	
	public long getStartDownloadTime() {
		return startDownloadTime;
	}
	
	public String getUrl() {
		return url;
	}
	
	public boolean isCompleted(){
		return this.status == STATUS_COMPLETE;
	}
	
	/**
	 * CONNECTING counts as downloading too, so a task reports busy from the moment a connection is
	 * tried.
	 */
	public boolean isDownloading(){
		return (this.status == STATUS_DOWNLOADING || this.status == STATUS_CONNECTING);
	}
	
	public boolean isError(){
		return this.status == STATUS_FAILURE;
	}
	
	/**
	 * FAILURE counts as stopped, so a failed task answers true to both isStop and isError.
	 */
	public boolean isStop(){
		return (this.status == STATUS_STOP||this.status == STATUS_FAILURE) ;
	}

	public boolean isWaiting(){
		return this.status == STATUS_WAITING;
	}

	public void setCreateTaskTime(long createTaskTime) {
		this.createTaskTime = createTaskTime;
	}
	
	public void setFailureTimes(int failureTimes) {
		this.failureTimes = failureTimes;
	}
	
	public void setFinishDownloadTime(long finishDownloadTime) {
		this.finishDownloadTime = finishDownloadTime;
	}
	
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	
	public void setStartDownloadTime(long startDownloadTime) {
		this.startDownloadTime = startDownloadTime;
	}

	@Override
	public void setStatus(int state) {
       this.status = state;
	}

	public void setUrl(String url) {
		this.url = url;
	}
   
	
	/**
	 * Two tasks are equal when their ids are the same reference or equal strings; status, URL and
	 * times play no part.
	 */
	@Override
	public boolean equals(Object o){
		if(o instanceof DownloadTask){
			DownloadTask dt = (DownloadTask) o;
			return	(dt.getId()== id || dt.getId().equals(id)) ;
		}
		return false;
	}
	
	
}
