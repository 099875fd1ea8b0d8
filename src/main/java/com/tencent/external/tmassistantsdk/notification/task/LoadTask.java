package com.tencent.external.tmassistantsdk.notification.task;

/**
 * A unit of loading work in a TaskQueue. A task is finished once it has completed with a result
 * code (0 for success).
 */
public abstract class LoadTask
{
  public boolean finished = false;
  private QueueTaskListener queueListener;

  void setListener(QueueTaskListener paramQueueTaskListener)
  {
    this.queueListener = paramQueueTaskListener;
  }

  public abstract void load();

  protected void complete(int paramInt)
  {
    this.finished = true;
    if (this.queueListener != null) {
      this.queueListener.onTaskComplete(paramInt);
    }
  }
}

/**
 * Completes its queue with the first failure, or with 0 once every task has finished.
 */
class QueueTaskListener
{
  final TaskQueue queue;

  QueueTaskListener(TaskQueue paramTaskQueue)
  {
    this.queue = paramTaskQueue;
  }

  void onTaskComplete(int paramInt)
  {
    if ((paramInt != 0) || (this.queue.isAllFinished())) {
      this.queue.complete(paramInt);
    }
  }
}
