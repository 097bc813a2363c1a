/*
 * Describes a queued task for AsyncTaskManager: a name used as its identity, a status, start and
 * finish times, and free text. equals and hashCode both use only taskName. So taskName must be set
 * before an instance is hashed or compared, and changing it while the instance is a Hashtable key
 * leaves that entry unreachable under the new name.
 */
package com.obvirio.epaper.magazine.async.manager;

import java.io.Serializable;

/**
 * 队列管理所需数据结构
 * 
 * 
 */

public class BaseTaskInfo implements Serializable {
	/**
	 * The Constant serialVersionUID.
	 */
	private static final long serialVersionUID = -6350498589691612059L;

	/**
	 * 仅供显示，不要用于逻辑判定
	 */
	public static String TaskStatusInfo[] = { "...", "正在排队等候", "正在发送", "发送完成",
			"取消发送", "发送成功", "发送失败", "暂停" };

	/**
	 * New tasks start as NOTHING, and AsyncTaskManager.doTask moves them to WAITING.
	 */
	public TaskStatus status = TaskStatus.NOTHING;

	public long startTime;
	public long finishTime;

	public String taskName;
	public String taskInfo;

	@Override
	public boolean equals(Object o) {
		if (o instanceof BaseTaskInfo) {
			// A null taskName on the other object throws NullPointerException, while a null one on
			// this object only gives false.
			return ((BaseTaskInfo) o).taskName.equals(taskName);
		}
		return false;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public TaskStatus getStatus() {
		return status;
	}

	public String getTaskInfo() {
		return taskInfo;
	}

	public String getTaskName() {
		return taskName;
	}

	@Override
	public int hashCode() {
		return taskName.hashCode();
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * 按状态名称设置状态
	 * 
	 * @param strStatus
	 */
	public void setStatus(String strStatus) {
		// Matches constant names exactly, so "WAITING" sets WAITING, but "waiting" or null leaves
		// the status unchanged.
		TaskStatus[] arrStatus = TaskStatus.values();
		for (TaskStatus t : arrStatus) {
			if (strStatus != null && strStatus.equals(t.toString())) {
				this.status = t;
				break;
			}
		}
	}

	public void setStatus(TaskStatus status) {
		this.status = status;
	}

	public void setTaskInfo(String taskInfo) {
		this.taskInfo = taskInfo;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * 任务状态
	 */
	public enum TaskStatus {

		/** 空状态 */
		NOTHING,
		/** 等待 */
		WAITING,
		/** 进行中 */
		DOING,
		/** 已发送未得到响应 */
		FINISHED,
		/** 已取消 */
		CANCEL,
		/** 已成功 */
		SUCCESS,
		/** 已失败 */
		FAIL,
		/** 暂停 */
		STOP
	}

}
