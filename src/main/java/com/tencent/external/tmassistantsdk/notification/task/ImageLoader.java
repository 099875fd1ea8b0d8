package com.tencent.external.tmassistantsdk.notification.task;

import com.tencent.external.tmassistantsdk.notification.protocol.jce.ImgInfo;

/** Loads a push's picture through the thumbnail loader, by the picture's data and type. */
public class ImageLoader extends ThumbnailTask
{
  public ImageLoader(ImgInfo imgInfo)
  {
    super(imgInfo.data, imgInfo.type);
  }
}
