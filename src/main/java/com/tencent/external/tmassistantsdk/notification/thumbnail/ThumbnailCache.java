package com.tencent.external.tmassistantsdk.notification.thumbnail;

import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.external.tmassistantbase.common.DebugConfig;
import com.tencent.external.tmassistantbase.util.FileNameEncoder;
import com.tencent.external.tmassistantbase.util.TMLog;
import com.tencent.external.tmassistantsdk.notification.util.FileUtils;
import com.tencent.external.tmassistantsdk.notification.util.MemoryInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.util.LinkedHashMap;

/**
 * Bitmap cache with a strong LRU map limited by count and bytes, a soft-reference map for
 * overflow, and a file directory on internal or external storage. All lookups use the mapped file
 * path as the key.
 */
public class ThumbnailCache
{
  protected LinkedHashMap<String, Bitmap> memoryCache;
  protected LinkedHashMap<String, SoftBitmapReference> softCache;
  protected ReferenceQueue<Bitmap> referenceQueue;
  protected int maxMemoryCount;
  protected int maxDiskCount;
  private Object diskLock;
  private boolean internalStorage;
  long memorySize;
  long maxBytes;
  private float memoryRatio;
  protected ThumbnailDiskLruCache diskCache;
  String name;
  protected int sizeLimit;
  private String internalPath;
  private String externalPath;
  
  public ThumbnailCache(String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean)
  {
    this.maxMemoryCount = 0;
    this.maxDiskCount = 0;
    this.diskLock = new Object();
    this.internalStorage = false;
    this.maxBytes = 4096L;
    this.memoryRatio = 0.05F;
    // With a memory size of 2048 this gives 2048 * 1024 * 0.05 = 104857. MemoryCache compares that
    // value against memorySize / 1024.
    this.maxBytes = (long)(MemoryInfo.getMemorySize() * 1024 * this.memoryRatio);
    this.sizeLimit = paramInt3;
    // Access order is true, so get() refreshes an entry and the eldest entry is the least recently
    // used one. The soft map gets twice the capacity.
    this.memoryCache = new MemoryCache(this, paramInt1, 0.75F, true);
    this.softCache = new SoftCache(this, 2 * paramInt1, 0.75F, true);
    this.referenceQueue = new ReferenceQueue();
    this.maxMemoryCount = paramInt1;
    this.maxDiskCount = paramInt2;
    this.internalStorage = paramBoolean;
    this.name = paramString1;
    // Only one of the two paths is set. Every path method chooses between them by internalStorage.
    if (this.internalStorage) {
      this.internalPath = FileUtils.ensureDirectory(FileUtils.getInternalStoragePath() + "ThumbnailCache" + File.separator + paramString2, true);
    } else {
      this.externalPath = FileUtils.ensureDirectory(FileUtils.getExternalStoragePath() + File.separator + "ThumbnailCache" + File.separator + paramString2, true);
    }
  }
  
  /**
   * Returns null for a null key. Otherwise it checks the memory map, then the soft map. Exceptions
   * are swallowed and whatever was found is returned.
   */
  public Bitmap getThumbnail(String paramString)
  {
    if (paramString == null) {
      return null;
    }
    String str = getCachePath(paramString);
    TMLog.d("GodFather", "ThumbnailCache getThumbnail key is " + paramString + " dest is " + str);
    Bitmap localBitmap = null;
    try
    {
      if (this.memoryCache != null) {
        // The lock is needed because an access-ordered get() reorders the map.
        synchronized (this.memoryCache)
        {
          localBitmap = (Bitmap)this.memoryCache.get(str);
          Log.d("GodFather", "ThumbnailCache getThumbnail key is " + paramString + " dest is " + str + " by mBitmapLinkedHashMap " + (localBitmap == null ? "missing" : "get it"));
        }
      }
      // Fall back to the soft-reference cache when the memory cache misses
      if (localBitmap == null) {
        synchronized (this.softCache)
        {
          if (this.softCache.containsKey(str))
          {
            SoftBitmapReference localSoftBitmapReference = (SoftBitmapReference)this.softCache.get(str);
            localBitmap = (Bitmap)localSoftBitmapReference.get();
            if (localBitmap == null)
            {
              if (DebugConfig.isDebugEnabled()) {
                Log.d("GodFather", "ThumbnailCache getThumbnail key is " + paramString + " dest is " + str + " by mBitmapSoftReferenceLinkedHashMap Bitmap already released.");
              }
              this.softCache.remove(str);
            }
            else if (DebugConfig.isDebugEnabled())
            {
              Log.d("GodFather", "ThumbnailCache getThumbnail key is " + paramString + " dest is " + str + " by mBitmapSoftReferenceLinkedHashMap Bitmap get it");
            }
          }
          else if (DebugConfig.isDebugEnabled())
          {
            Log.d("GodFather", "ThumbnailCache getThumbnail key is " + paramString + " dest is " + str + " by mBitmapSoftReferenceLinkedHashMap missing");
          }
        }
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      // This is in the finally block, so a hit is recorded in the disk LRU even if a later step
      // threw.
      if ((localBitmap != null) && (this.diskCache != null)) {
        this.diskCache.recordAccess(str);
      }
    }
    
    return localBitmap;
  }
  
  /**
   * A null bitmap is ignored. An existing key is never replaced.
   */
  public void putThumbnail(String paramString, Bitmap paramBitmap)
  {
    if (paramBitmap == null) {
      return;
    }
    String str = getCachePath(paramString);
    if (DebugConfig.isDebugEnabled()) {
      Log.d("GodFather", "ThumbnailCache putThumbnail key is " + paramString + " dest is " + str);
    }
    if (this.diskCache != null) {
      this.diskCache.recordAccess(str);
    }
    try
    {
      // Purging collected references first keeps cleared entries out of the soft map.
      cleanReferenceQueue();
      if (this.memoryCache != null) {
        synchronized (this.memoryCache)
        {
          if (!this.memoryCache.containsKey(str))
          {
            this.memoryCache.put(str, paramBitmap);
            if (DebugConfig.isDebugEnabled()) {
              Log.d("GodFather", "ThumbnailCache putThumbnail key is " + paramString + " dest is " + str + " add to mBitmapLinkedHashMap");
            }
            // A bitmap with 400 row bytes and a height of 100 adds 40000. The eviction check
            // inside put() ran before this addition, so it only sees this bitmap on the next put.
            this.memorySize += paramBitmap.getRowBytes() * paramBitmap.getHeight();
          }
        }
      } else {
        synchronized (this.softCache)
        {
          if (!this.softCache.containsKey(str))
          {
            SoftBitmapReference localSoftBitmapReference = new SoftBitmapReference(str, paramBitmap, this.referenceQueue);
            this.softCache.put(str, localSoftBitmapReference);
            if (DebugConfig.isDebugEnabled()) {
              Log.d("GodFather", "ThumbnailCache putThumbnail key is " + paramString + " dest is " + str + " add to mBitmapSoftReferenceLinkedHashMap");
            }
          }
        }
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  // Drops soft-cache entries whose bitmaps have been collected
  private void cleanReferenceQueue()
  {
    synchronized (this.softCache)
    {
      SoftBitmapReference localSoftBitmapReference;
      while ((localSoftBitmapReference = (SoftBitmapReference)this.referenceQueue.poll()) != null)
      {
        if (DebugConfig.isDebugEnabled()) {
          Log.d("GodFather", "ThumbnailCache cleanReferenceQueue uri is " + localSoftBitmapReference.key + " remove from mBitmapSoftReferenceLinkedHashMap");
        }
        this.softCache.remove(localSoftBitmapReference.key);
      }
    }
  }
  
  public void clear()
  {
    synchronized (this.memoryCache)
    {
      synchronized (this.softCache)
      {
        this.memoryCache.clear();
        this.softCache.clear();
        this.memorySize = 0L;
        // Each call lowers the ratio by 0.0002, for example from 0.05 to 0.0498.
        this.memoryRatio = (float)(this.memoryRatio - 0.0002);
      }
    }
  }
  
  /**
   * Does nothing when maxDiskCount is 0 or less. The first call creates the disk LRU; later calls
   * reinitialize it.
   */
  public void initDiskCacheLimit()
  {
    if (this.maxDiskCount > 0) {
      if (this.diskCache == null)
      {
        File localFile = new File(this.internalStorage ? this.internalPath : this.externalPath);
        if (DebugConfig.isDebugEnabled()) {
          Log.d("GodFather", "ThumbnailCache doThumbnailCacheLimit do ThumbnailCountLimitedDiskCacheLRU for " + localFile.getPath());
        }
        this.diskCache = new ThumbnailDiskLruCache(localFile, this.maxDiskCount);
      }
      else
      {
        this.diskCache.initialize();
        if (DebugConfig.isDebugEnabled()) {
          Log.d("GodFather", "ThumbnailCache doThumbnailCacheLimit do ThumbnailCountLimitedDiskCacheLRU.reload for " + (this.internalStorage ? this.internalPath : this.externalPath));
        }
      }
    }
  }
  
  /**
   * Does nothing before initDiskCacheLimit has created the disk cache.
   */
  public void flushDiskCache()
  {
    if (this.diskCache != null) {
      this.diskCache.saveLastUsage();
    }
  }
  
  /**
   * The key must not be null. This creates the directory if it is missing, so even a read-only
   * lookup touches the filesystem.
   */
  public String getCachePath(String paramString)
  {
    String str;
    if (this.internalStorage)
    {
      str = this.internalPath + File.separator + getFileName(paramString.toString());
      File localFile = new File(this.internalPath);
      if (!localFile.exists()) {
        localFile.mkdirs();
      }
    }
    else
    {
      str = this.externalPath + File.separator + getFileName(paramString.toString());
      File localFile = new File(this.externalPath);
      if (!localFile.exists()) {
        localFile.mkdirs();
      }
    }
    if (DebugConfig.isDebugEnabled()) {
      Log.d("GodFather", "ThumbnailCache getCachePath path is " + str);
    }
    return str;
  }
  
  private String getFileName(String paramString)
  {
    return FileNameEncoder.encode(paramString);
  }
  
  /**
   * Returns 0 when disk caching is off. Disk access is serialized on diskLock.
   */
  public long getFileSize(String paramString)
  {
    long l = 0L;
    if (this.maxDiskCount > 0)
    {
      String str = getCachePath(paramString);
      synchronized (this.diskLock)
      {
        l = FileUtils.getFileSize(str);
      }
      if (DebugConfig.isDebugEnabled()) {
        Log.d("GodFather", "ThumbnailCache getFileSizeForKey key is " + paramString + " path is " + str + " fileSize is " + l);
      }
    }
    return l;
  }
  
  /**
   * Returns null when disk caching is off or the read fails.
   */
  public byte[] readData(String paramString)
  {
    byte[] arrayOfByte = null;
    if (this.maxDiskCount > 0)
    {
      String str = getCachePath(paramString);
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      synchronized (this.diskLock)
      {
        if ((localByteArrayOutputStream != null) && (FileUtils.readInto(str, localByteArrayOutputStream)))
        {
          arrayOfByte = localByteArrayOutputStream.toByteArray();
          if (DebugConfig.isDebugEnabled()) {
            Log.d("GodFather", "ThumbnailCache readeDataForPath is " + str + (arrayOfByte != null ? " successful." : " failure."));
          }
        }
        try
        {
          localByteArrayOutputStream.close();
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
        }
      }
    }
    return arrayOfByte;
  }
  
  /**
   * Takes a full file path rather than a key and ignores maxDiskCount.
   */
  public byte[] readFile(String paramString)
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    byte[] arrayOfByte = null;
    synchronized (this.diskLock)
    {
      if ((localByteArrayOutputStream != null) && (FileUtils.readInto(paramString, localByteArrayOutputStream)))
      {
        arrayOfByte = localByteArrayOutputStream.toByteArray();
        if (DebugConfig.isDebugEnabled()) {
          Log.d("GodFather", "ThumbnailCache readeDataForPath is " + paramString + (arrayOfByte != null ? " successful." : " failure."));
        }
      }
      try
      {
        localByteArrayOutputStream.close();
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    return arrayOfByte;
  }
  
  public boolean writeFile(String paramString, byte[] paramArrayOfByte)
  {
    boolean bool = false;
    if (this.maxDiskCount > 0)
    {
      String str = getCachePath(paramString);
      // Free space below 30 is only logged; the write still goes ahead.
      if ((FileUtils.getFreeSpaceMb() < 30) && 
        (DebugConfig.isDebugEnabled())) {
        Log.d("GodFather", "ThumbnailCache writeFileForkey key is " + paramString + " path is " + str + " SD Low Space : " + FileUtils.getFreeSpaceMb());
      }
      if (paramArrayOfByte != null) {
        synchronized (this.diskLock)
        {
          bool = FileUtils.writeBytes(paramArrayOfByte, str);
          if (DebugConfig.isDebugEnabled()) {
            Log.d("GodFather", "ThumbnailCache writeFileForkey key is " + paramString + " path is " + str + (bool ? " successful." : " failure."));
          }
        }
      }
    }
    return bool;
  }
  
  /**
   * Returns false when disk caching is off.
   */
  public boolean deleteFile(String paramString)
  {
    boolean bool = false;
    if (this.maxDiskCount > 0)
    {
      String str = getCachePath(paramString);
      synchronized (this.diskLock)
      {
        bool = FileUtils.deleteFile(str);
        if (DebugConfig.isDebugEnabled()) {
          Log.d("GodFather", "ThumbnailCache deleteFileForkey key is " + paramString + " path is " + str + (bool ? " successful." : " failure."));
        }
      }
    }
    return bool;
  }
}
