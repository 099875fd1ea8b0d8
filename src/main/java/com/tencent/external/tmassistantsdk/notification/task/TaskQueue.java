/*
 * Groups LoadTasks, starts every unfinished one, and reports one completion code to a
 * QueueListener. Each added task gets a QueueTaskListener bound to this queue, and complete
 * latches through the completed flag so the listener hears at most once.
 */
package com.tencent.external.tmassistantsdk.notification.task;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TaskQueue
{
  public List<LoadTask> tasks;
  public QueueListener listener;
  public boolean completed;
  
  public TaskQueue()
  {
    this.tasks = new LinkedList<LoadTask>();
    this.listener = null;
    this.completed = false;
  }
  
  public synchronized void setListener(QueueListener listener)
  {
    this.listener = listener;
  }
  
  public void addTask(LoadTask task)
  {
    if (task != null)
    {
      task.setListener(new QueueTaskListener(this));
      this.tasks.add(task);
    }
  }
  
  /**
   * An empty queue, or one whose tasks are all finished or null, completes at once with code 0
   * instead of loading anything.
   */
  public void loadAll()
  {
    if (!isAllFinished())
    {
      Iterator<LoadTask> iterator = this.tasks.iterator();
      while (iterator.hasNext())
      {
        LoadTask task = iterator.next();
        if ((task != null) && (!task.finished)) {
          task.load();
        }
      }
    }
    else
    {
      complete(0);
    }
  }
  
  public synchronized boolean isAllFinished()
  {
    Iterator<LoadTask> iterator = this.tasks.iterator();
    while (iterator.hasNext())
    {
      LoadTask task = iterator.next();
      if ((task != null) && (!task.finished)) {
        return false;
      }
    }
    return true;
  }
  
  // Notifies the listener only once
  public synchronized void complete(int code)
  {
    // The flag is set even when no listener is registered, so a listener set after the first call
    // is never notified.
    if ((!this.completed) && (this.listener != null)) {
      this.listener.onComplete(code);
    }
    this.completed = true;
  }
}
