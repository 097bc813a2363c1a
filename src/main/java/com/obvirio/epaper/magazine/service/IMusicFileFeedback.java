/*
 * Music-file form of IFeedback, with an extra single-task add that
 * DownloadMusicFileTaskManager.addTask calls for each newly built task.
 */
package com.obvirio.epaper.magazine.service;

import com.obvirio.epaper.magazine.download.task.DownloadTask;

import java.util.List;

public abstract interface IMusicFileFeedback
{
	public abstract void notifyMusicFileQueryResult(int what,
			boolean flag, int count);

	public abstract void reStartErrorMusicFileTaskInQueue();

	public abstract void addMusicFileTask(DownloadTask downloadTask);

	public abstract void addMusicFileTaskList(List taskList);
}
