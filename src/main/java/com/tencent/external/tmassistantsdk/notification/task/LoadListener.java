/*
 * Receives a loaded bitmap; the shown callbacks skip a null one.
 */
package com.tencent.external.tmassistantsdk.notification.task;

import android.graphics.Bitmap;

public interface LoadListener
{
  void onLoaded(Bitmap bitmap);
}
