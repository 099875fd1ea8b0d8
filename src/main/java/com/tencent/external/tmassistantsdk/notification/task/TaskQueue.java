package com.tencent.external.tmassistantsdk.notification.task;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs a set of load tasks and tells its QueueListener once when the set is done.
 */
public class TaskQueue
{
  public List<LoadTask> tasks;
  public QueueListener listener;
  public boolean started;
  
  public TaskQueue()
  {
    this.tasks = new LinkedList();
    this.listener = null;
    this.started = false;
  }
  
  public synchronized void setListener(QueueListener paramQueueListener)
  {
    this.listener = paramQueueListener;
  }
  
  public void addTask(LoadTask paramLoadTask)
  {
    // Null tasks are ignored. Each added task reports back to this queue.
    if (paramLoadTask != null)
    {
      paramLoadTask.setListener(new QueueTaskListener(this));
      this.tasks.add(paramLoadTask);
    }
  }
  
  public void loadAll()
  {
    // Only unfinished tasks are loaded. An empty or fully finished queue completes at once with
    // code 0.
    if (!isAllFinished())
    {
      Iterator localIterator = this.tasks.iterator();
      while (localIterator.hasNext())
      {
        LoadTask localLoadTask = (LoadTask)localIterator.next();
        if ((localLoadTask != null) && (!localLoadTask.finished)) {
          localLoadTask.load();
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
    Iterator localIterator = this.tasks.iterator();
    while (localIterator.hasNext())
    {
      LoadTask localLoadTask = (LoadTask)localIterator.next();
      // Null entries count as finished.
      if ((localLoadTask != null) && (!localLoadTask.finished)) {
        return false;
      }
    }
    return true;
  }
  
  // Notifies the listener only once
  public synchronized void complete(int paramInt)
  {
    if ((!this.started) && (this.listener != null)) {
      this.listener.onComplete(paramInt);
    }
    // The flag is set even when there is no listener, so a listener set after completion is never
    // called.
    this.started = true;
  }
}
