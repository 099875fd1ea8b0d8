/*
 * Caches decoded thumbnails in two in-memory tiers and stores their encoded bytes as files in one
 * directory on internal or external storage. Bitmaps go first into memoryCache, an access-ordered
 * MemoryCache keyed by file path; entries it pushes out by count become SoftBitmapReferences in
 * softCache, whose collected references are purged through referenceQueue on each put.
 * getThumbnail checks memoryCache, then softCache, and reports hits to the disk LRU cache, which
 * exists only after initDiskCacheLimit runs with a positive maxDiskCount. File reads, writes, size
 * checks and deletes share diskLock, and the key-based ones do nothing unless maxDiskCount is
 * positive.
 */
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

public class ThumbnailCache
{
  protected LinkedHashMap<String, Bitmap> memoryCache;
  protected LinkedHashMap<String, SoftBitmapReference> softCache;
  protected ReferenceQueue<Bitmap> referenceQueue;
  protected int maxMemoryCount;
  protected int maxDiskCount;
  private Object diskLock;
  private boolean internalStorage;
  /**
   * Running total of rowBytes times height for bitmaps in memoryCache: putThumbnail adds to it,
   * MemoryCache eviction subtracts from it, and clear resets it to 0.
   */
  long memorySize;
  /**
   * Limit that MemoryCache checks against memorySize divided by 1024, so it is compared in units
   * of 1024 bytes.
   */
  long maxBytes;
  private float memoryRatio;
  protected ThumbnailDiskLruCache diskCache;
  String name;
  protected int sizeLimit;
  private String internalPath;
  private String externalPath;
  
  public ThumbnailCache(String name, String dirName, int maxMemoryCount, int maxDiskCount, int sizeLimit, boolean internalStorage)
  {
    this.maxMemoryCount = 0;
    this.maxDiskCount = 0;
    this.diskLock = new Object();
    this.internalStorage = false;
    this.maxBytes = 4096L;
    this.memoryRatio = 0.05F;
    // The final limit is memory size times 1024 times memoryRatio; for example a reported memory
    // size of 100 gives 100 * 1024 * 0.05 = 5120.
    this.maxBytes = (long)(MemoryInfo.getMemorySize() * 1024 * this.memoryRatio);
    this.sizeLimit = sizeLimit;
    // Both maps are access-ordered, so even get reorders entries, which is why every access below
    // holds the map's lock. The eviction rule reads this.maxMemoryCount at put time, so assigning
    // it a few lines later still applies to every put.
    this.memoryCache = new MemoryCache(this, maxMemoryCount, 0.75F, true);
    this.softCache = new SoftCache(this, 2 * maxMemoryCount, 0.75F, true);
    this.referenceQueue = new ReferenceQueue<Bitmap>();
    this.maxMemoryCount = maxMemoryCount;
    this.maxDiskCount = maxDiskCount;
    this.internalStorage = internalStorage;
    this.name = name;
    // Only the directory for the chosen storage is built; the other path field stays null.
    if (this.internalStorage) {
      this.internalPath = FileUtils.ensureDirectory(FileUtils.getInternalStoragePath() + "ThumbnailCache" + File.separator + dirName, true);
    } else {
      this.externalPath = FileUtils.ensureDirectory(FileUtils.getExternalStoragePath() + File.separator + "ThumbnailCache" + File.separator + dirName, true);
    }
  }
  
  public Bitmap getThumbnail(String key)
  {
    if (key == null) {
      return null;
    }
    // Both memory maps are keyed by the cache file path, not the raw key, so lookups must go
    // through getCachePath as well.
    String path = getCachePath(key);
    TMLog.d("GodFather", "ThumbnailCache getThumbnail key is " + key + " dest is " + path);
    Bitmap bitmap = null;
    try
    {
      if (this.memoryCache != null) {
        synchronized (this.memoryCache)
        {
          bitmap = this.memoryCache.get(path);
          Log.d("GodFather", "ThumbnailCache getThumbnail key is " + key + " dest is " + path + " by mBitmapLinkedHashMap " + (bitmap == null ? "missing" : "get it"));
        }
      }
      // Fall back to the soft-reference cache when the memory cache misses
      if (bitmap == null) {
        synchronized (this.softCache)
        {
          if (this.softCache.containsKey(path))
          {
            SoftBitmapReference reference = this.softCache.get(path);
            bitmap = reference.get();
            // A cleared soft reference means the bitmap was collected; the stale entry is removed
            // here and the method returns null.
            if (bitmap == null)
            {
              if (DebugConfig.isDebugEnabled()) {
                Log.d("GodFather", "ThumbnailCache getThumbnail key is " + key + " dest is " + path + " by mBitmapSoftReferenceLinkedHashMap Bitmap already released.");
              }
              this.softCache.remove(path);
            }
            else if (DebugConfig.isDebugEnabled())
            {
              Log.d("GodFather", "ThumbnailCache getThumbnail key is " + key + " dest is " + path + " by mBitmapSoftReferenceLinkedHashMap Bitmap get it");
            }
          }
          else if (DebugConfig.isDebugEnabled())
          {
            Log.d("GodFather", "ThumbnailCache getThumbnail key is " + key + " dest is " + path + " by mBitmapSoftReferenceLinkedHashMap missing");
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Runs even after an exception, but only a hit refreshes the entry's recency in the disk LRU
      // cache.
      if ((bitmap != null) && (this.diskCache != null)) {
        this.diskCache.recordAccess(path);
      }
    }
    
    return bitmap;
  }
  
  public void putThumbnail(String key, Bitmap bitmap)
  {
    // A null bitmap is ignored before any disk recency is recorded.
    if (bitmap == null) {
      return;
    }
    String path = getCachePath(key);
    if (DebugConfig.isDebugEnabled()) {
      Log.d("GodFather", "ThumbnailCache putThumbnail key is " + key + " dest is " + path);
    }
    if (this.diskCache != null) {
      this.diskCache.recordAccess(path);
    }
    try
    {
      // Collected soft references are purged first so softCache does not keep entries whose
      // bitmaps are gone.
      cleanReferenceQueue();
      if (this.memoryCache != null) {
        synchronized (this.memoryCache)
        {
          // A path already present keeps its old bitmap and memorySize is left alone, so repeated
          // puts do not double-count bytes.
          if (!this.memoryCache.containsKey(path))
          {
            // put runs MemoryCache's eviction before the new bitmap's bytes are added to
            // memorySize below; e.g. with maxMemoryCount 2 and two entries held, a third path
            // makes size 3, so unless the byte limit is already exceeded the eldest moves to
            // softCache, then the new bytes are added.
            this.memoryCache.put(path, bitmap);
            if (DebugConfig.isDebugEnabled()) {
              Log.d("GodFather", "ThumbnailCache putThumbnail key is " + key + " dest is " + path + " add to mBitmapLinkedHashMap");
            }
            this.memorySize += bitmap.getRowBytes() * bitmap.getHeight();
          }
        }
      } else {
        // Runs only when memoryCache is null, storing the bitmap straight into softCache as a soft
        // reference.
        synchronized (this.softCache)
        {
          if (!this.softCache.containsKey(path))
          {
            SoftBitmapReference reference = new SoftBitmapReference(path, bitmap, this.referenceQueue);
            this.softCache.put(path, reference);
            if (DebugConfig.isDebugEnabled()) {
              Log.d("GodFather", "ThumbnailCache putThumbnail key is " + key + " dest is " + path + " add to mBitmapSoftReferenceLinkedHashMap");
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  // Drops soft-cache entries whose bitmaps have been collected
  private void cleanReferenceQueue()
  {
    synchronized (this.softCache)
    {
      SoftBitmapReference reference;
      // The references created here and in MemoryCache with referenceQueue are
      // SoftBitmapReferences, so the cast holds; poll returns null once the queue is drained,
      // which ends the loop.
      while ((reference = (SoftBitmapReference)this.referenceQueue.poll()) != null)
      {
        if (DebugConfig.isDebugEnabled()) {
          Log.d("GodFather", "ThumbnailCache cleanReferenceQueue uri is " + reference.key + " remove from mBitmapSoftReferenceLinkedHashMap");
        }
        this.softCache.remove(reference.key);
      }
    }
  }
  
  public void clear()
  {
    // Holding both locks, memoryCache first, keeps an eviction from moving an entry into softCache
    // between the two clears.
    synchronized (this.memoryCache)
    {
      synchronized (this.softCache)
      {
        this.memoryCache.clear();
        this.softCache.clear();
        this.memorySize = 0L;
        this.memoryRatio = (float)(this.memoryRatio - 0.0002);
      }
    }
  }
  
  /**
   * Does nothing when maxDiskCount is zero or less; the first call builds the disk LRU cache over
   * the storage directory, and later calls reload it with initialize instead of replacing it.
   */
  public void initDiskCacheLimit()
  {
    if (this.maxDiskCount > 0) {
      if (this.diskCache == null)
      {
        File dir = new File(this.internalStorage ? this.internalPath : this.externalPath);
        if (DebugConfig.isDebugEnabled()) {
          Log.d("GodFather", "ThumbnailCache doThumbnailCacheLimit do ThumbnailCountLimitedDiskCacheLRU for " + dir.getPath());
        }
        this.diskCache = new ThumbnailDiskLruCache(dir, this.maxDiskCount);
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
  
  public void flushDiskCache()
  {
    // Does nothing until initDiskCacheLimit has created the disk cache.
    if (this.diskCache != null) {
      this.diskCache.saveLastUsage();
    }
  }
  
  /**
   * Joins the directory, a separator and the encoded key, and recreates the directory if it has
   * been removed, so every call may touch the filesystem.
   */
  public String getCachePath(String key)
  {
    String path;
    if (this.internalStorage)
    {
      path = this.internalPath + File.separator + getFileName(key);
      File dir = new File(this.internalPath);
      if (!dir.exists()) {
        dir.mkdirs();
      }
    }
    else
    {
      path = this.externalPath + File.separator + getFileName(key);
      File dir = new File(this.externalPath);
      if (!dir.exists()) {
        dir.mkdirs();
      }
    }
    if (DebugConfig.isDebugEnabled()) {
      Log.d("GodFather", "ThumbnailCache getCachePath path is " + path);
    }
    return path;
  }
  
  private String getFileName(String key)
  {
    return FileNameEncoder.encode(key);
  }
  
  public long getFileSize(String key)
  {
    // Returns 0 when disk caching is off (maxDiskCount of zero or less); otherwise the size is
    // read under diskLock so it does not race a write or delete made through this class.
    long size = 0L;
    if (this.maxDiskCount > 0)
    {
      String path = getCachePath(key);
      synchronized (this.diskLock)
      {
        size = FileUtils.getFileSize(path);
      }
      if (DebugConfig.isDebugEnabled()) {
        Log.d("GodFather", "ThumbnailCache getFileSizeForKey key is " + key + " path is " + path + " fileSize is " + size);
      }
    }
    return size;
  }
  
  public byte[] readData(String key)
  {
    byte[] data = null;
    // Stays null when disk caching is off or when FileUtils.readInto reports failure.
    if (this.maxDiskCount > 0)
    {
      String path = getCachePath(key);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      synchronized (this.diskLock)
      {
        if ((out != null) && (FileUtils.readInto(path, out)))
        {
          data = out.toByteArray();
          if (DebugConfig.isDebugEnabled()) {
            Log.d("GodFather", "ThumbnailCache readeDataForPath is " + path + (data != null ? " successful." : " failure."));
          }
        }
        try
        {
          out.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return data;
  }
  
  /**
   * Unlike readData, this takes a full path and is not gated by maxDiskCount.
   */
  public byte[] readFile(String path)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] data = null;
    synchronized (this.diskLock)
    {
      if ((out != null) && (FileUtils.readInto(path, out)))
      {
        data = out.toByteArray();
        if (DebugConfig.isDebugEnabled()) {
          Log.d("GodFather", "ThumbnailCache readeDataForPath is " + path + (data != null ? " successful." : " failure."));
        }
      }
      try
      {
        out.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    return data;
  }
  
  public boolean writeFile(String key, byte[] data)
  {
    boolean written = false;
    if (this.maxDiskCount > 0)
    {
      String path = getCachePath(key);
      // Low free space is only logged, and only when debugging is on; the write still goes ahead.
      if ((FileUtils.getFreeSpaceMb() < 30) && 
        (DebugConfig.isDebugEnabled())) {
        Log.d("GodFather", "ThumbnailCache writeFileForkey key is " + key + " path is " + path + " SD Low Space : " + FileUtils.getFreeSpaceMb());
      }
      // Null data, like disabled disk caching, returns false without touching the file.
      if (data != null) {
        synchronized (this.diskLock)
        {
          written = FileUtils.writeBytes(data, path);
          if (DebugConfig.isDebugEnabled()) {
            Log.d("GodFather", "ThumbnailCache writeFileForkey key is " + key + " path is " + path + (written ? " successful." : " failure."));
          }
        }
      }
    }
    return written;
  }
  
  public boolean deleteFile(String key)
  {
    boolean deleted = false;
    if (this.maxDiskCount > 0)
    {
      String path = getCachePath(key);
      // Deletion takes diskLock like reads and writes, so a file is not removed while another call
      // in this class is reading or writing it.
      synchronized (this.diskLock)
      {
        deleted = FileUtils.deleteFile(path);
        if (DebugConfig.isDebugEnabled()) {
          Log.d("GodFather", "ThumbnailCache deleteFileForkey key is " + key + " path is " + path + (deleted ? " successful." : " failure."));
        }
      }
    }
    return deleted;
  }
}
