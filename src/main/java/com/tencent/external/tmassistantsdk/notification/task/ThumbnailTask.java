/*
 * Loads one thumbnail for a URL and type through ThumbnailManager, hands the bitmap to a
 * LoadListener, then completes the LoadTask with a result code. Results reach deliverResult either
 * directly from load, for invalid input or a usable cached bitmap, or later through the
 * ThumbnailCallback the task owns.
 */
package com.tencent.external.tmassistantsdk.notification.task;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.external.tmassistantsdk.notification.thumbnail.ImageCallback;
import com.tencent.external.tmassistantsdk.notification.thumbnail.ThumbnailManager;

public class ThumbnailTask
  extends LoadTask
{
  public int thumbnailType;
  public String url;
  public LoadListener listener;
  public ImageCallback callback;
  
  public ThumbnailTask(String url, int thumbnailType)
  {
    this.thumbnailType = -1;
    this.url = null;
    this.listener = null;
    this.callback = new ThumbnailCallback(this);
    this.thumbnailType = thumbnailType;
    this.url = url;
  }
  
  public synchronized void setLoadListener(LoadListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void load()
  {
    // A type of -1, which is also the value set before the constructor argument, or an empty URL
    // ends the task at once with code -3 and a null bitmap.
    if ((this.thumbnailType == -1) || (TextUtils.isEmpty(this.url)))
    {
      deliverResult(-3, null);
      return;
    }
    // A cached bitmap is delivered at once; otherwise the callback delivers it later
    Bitmap bitmap = ThumbnailManager.getInstance().getThumbnail(this.url, this.thumbnailType, this.callback);
    if ((bitmap != null) && (!bitmap.isRecycled())) {
      deliverResult(0, bitmap);
    }
  }
  
  protected synchronized void deliverResult(int code, Bitmap bitmap)
  {
    // The listener gets the bitmap whatever the code, so on failure codes it may see null or a
    // recycled bitmap.
    if (this.listener != null) {
      this.listener.onLoaded(bitmap);
    }
    super.complete(code);
  }
}
