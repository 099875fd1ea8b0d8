/*
 * Gets a TaskQueue's result: 0 when every task finished, else a failure code.
 */
package com.tencent.external.tmassistantsdk.notification.task;

public interface QueueListener
{
  void onComplete(int code);
}
