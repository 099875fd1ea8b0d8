/*
 * Turns ThumbnailManager image callbacks into result codes for its ThumbnailTask: 0 for a usable
 * bitmap, -5 for a missing or recycled one (the bitmap is still passed on), -4 for a null request
 * and -2 for any error.
 */
package com.tencent.external.tmassistantsdk.notification.task;

import com.tencent.external.tmassistantsdk.notification.thumbnail.ImageCallback;
import com.tencent.external.tmassistantsdk.notification.thumbnail.ThumbnailRequest;

class ThumbnailCallback
  implements ImageCallback
{
  final ThumbnailTask owner;
  
  ThumbnailCallback(ThumbnailTask owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onLoaded(ThumbnailRequest request)
  {
    if (request == null)
    {
      this.owner.deliverResult(-4, null);
      return;
    }
    if ((request.bitmap != null) && (!request.bitmap.isRecycled())) {
      this.owner.deliverResult(0, request.bitmap);
    } else {
      this.owner.deliverResult(-5, request.bitmap);
    }
  }
  
  @Override
  public void onError(ThumbnailRequest request)
  {
    this.owner.deliverResult(-2, null);
  }
}
