package com.tencent.external.tmassistantsdk.notification.thumbnail;

import android.graphics.Bitmap;

import com.tencent.external.tmassistantbase.util.TMLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Access-ordered map whose eviction keeps ThumbnailCache.memorySize in step with the entries it
 * drops.
 */
class MemoryCache
  extends LinkedHashMap<String, Bitmap>
{
  final ThumbnailCache cache;
  
  MemoryCache(ThumbnailCache cache, int capacity, float loadFactor, boolean accessOrder)
  {
    super(capacity, loadFactor, accessOrder);
    this.cache = cache;
  }
  
  // Evicts by total byte size first; entries over the count limit move to the soft-reference cache
  @Override
  protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest)
  {
    // Past the byte limit the eldest entry is dropped outright, not moved to the soft map. Only
    // one entry goes per put, so the total can stay over the limit for several puts.
    if (this.cache.memorySize / 1024L > this.cache.maxBytes)
    {
      if ((eldest != null) && (eldest.getValue() != null)) {
        this.cache.memorySize -= eldest.getValue().getRowBytes() * eldest.getValue().getHeight();
      }
      return true;
    }
    // Past the count limit the eldest entry moves to the soft map, where getThumbnail can still
    // find it.
    if (size() > this.cache.maxMemoryCount)
    {
      SoftBitmapReference reference = new SoftBitmapReference(eldest.getKey(), eldest.getValue(), this.cache.referenceQueue);
      this.cache.memorySize -= eldest.getValue().getRowBytes() * eldest.getValue().getHeight();
      // Taken inside the memory-map lock of putThumbnail; clear takes the two in the same order.
      synchronized (this.cache.softCache)
      {
        this.cache.softCache.put(eldest.getKey(), reference);
      }
      TMLog.d("GodFather", "ThumbnailCache mBitmapLinkedHashMap removeEldestEntry key is " + eldest.getKey() + " add to mBitmapSoftReferenceLinkedHashMap");
      return true;
    }
    return false;
  }
}
