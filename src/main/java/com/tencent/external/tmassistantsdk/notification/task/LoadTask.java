package com.tencent.external.tmassistantsdk.notification.task;

/**
 * A unit of loading work in a TaskQueue. A task is finished once it has completed with a result
 * code (0 for success).
 */
public abstract class LoadTask
{
  public boolean finished = false;
  private QueueTaskListener queueListener;

  void setListener(QueueTaskListener listener)
  {
    this.queueListener = listener;
  }

  public abstract void load();

  protected void complete(int code)
  {
    this.finished = true;
    if (this.queueListener != null) {
      this.queueListener.onTaskComplete(code);
    }
  }
}

/**
 * Completes its queue with the first failure, or with 0 once every task has finished.
 */
class QueueTaskListener
{
  final TaskQueue queue;

  QueueTaskListener(TaskQueue queue)
  {
    this.queue = queue;
  }

  void onTaskComplete(int code)
  {
    if ((code != 0) || (this.queue.isAllFinished())) {
      this.queue.complete(code);
    }
  }
}
