/*
 * Callbacks for query results, restarting failed queued tasks, and adding a list of tasks.
 */
package com.obvirio.epaper.magazine.service;

import java.util.List;

public abstract interface IFeedback
{
  public abstract void notifyQueryResult(int what, boolean flag, int count);

  public abstract void reStartErrorTaskInQueue();

  public abstract void addTaskList(List taskList);
}
