package com.tencent.external.tmassistantsdk.notification.task;

import com.tencent.external.tmassistantsdk.notification.thumbnail.ImageCallback;
import com.tencent.external.tmassistantsdk.notification.thumbnail.ThumbnailRequest;

/**
 * Maps thumbnail outcomes to task result codes: 0 for a usable bitmap, -4 for a null request, -5
 * for a missing or recycled bitmap, -2 for an error.
 */
class ThumbnailCallback
  implements ImageCallback
{
  final ThumbnailTask owner;
  
  ThumbnailCallback(ThumbnailTask paramThumbnailTask)
  {
    this.owner = paramThumbnailTask;
  }
  
  @Override
  public void onLoaded(ThumbnailRequest paramThumbnailRequest)
  {
    if (paramThumbnailRequest == null)
    {
      this.owner.deliverResult(-4, null);
      return;
    }
    if ((paramThumbnailRequest.bitmap != null) && (!paramThumbnailRequest.bitmap.isRecycled())) {
      this.owner.deliverResult(0, paramThumbnailRequest.bitmap);
    } else {
      this.owner.deliverResult(-5, paramThumbnailRequest.bitmap);
    }
  }
  
  @Override
  public void onError(ThumbnailRequest paramThumbnailRequest)
  {
    this.owner.deliverResult(-2, null);
  }
}
