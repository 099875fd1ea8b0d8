package com.tencent.external.tmassistantsdk.notification.thumbnail;

import android.graphics.Bitmap;

import com.tencent.external.tmassistantsdk.notification.protocol.HttpClientFactory;

import org.apache.http.client.HttpClient;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sizes of one thumbnail cache: memory entries, disk files and the decode size limit (0 for
 * none).
 */
class ThumbnailSpec
{
	final String name;
	final int memoryCacheSize;
	final int fileCacheSize;
	final int roundSize;

	ThumbnailSpec(String name, int memoryCacheSize, int fileCacheSize, int roundSize)
	{
		this.name = name;
		this.memoryCacheSize = memoryCacheSize;
		this.fileCacheSize = fileCacheSize;
		this.roundSize = roundSize;
	}
}

class SoftBitmapReference extends SoftReference<Bitmap>
{
	final String key;

	SoftBitmapReference(String key, Bitmap bitmap, ReferenceQueue<? super Bitmap> queue)
	{
		super(bitmap, queue);
		this.key = key;
	}
}

/**
 * Access-ordered overflow map of a ThumbnailCache; it keeps at most twice the cache's memory
 * count and drops the least recently used entry beyond that.
 */
class SoftCache extends LinkedHashMap<String, SoftBitmapReference>
{
	final ThumbnailCache cache;

	SoftCache(ThumbnailCache cache, int capacity, float loadFactor, boolean accessOrder)
	{
		super(capacity, loadFactor, accessOrder);
		this.cache = cache;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, SoftBitmapReference> eldest)
	{
		return size() > 2 * cache.maxMemoryCount;
	}
}

/**
 * A cached file and when it was last used; sorting puts the most recently used first.
 */
class FileInfo implements Comparable<FileInfo>
{
	final String path;
	final long lastModified;

	FileInfo(ThumbnailDiskLruCache cache, String path, long lastModified)
	{
		this.path = path;
		this.lastModified = lastModified;
	}

	@Override
	public int compareTo(FileInfo other)
	{
		return lastModified > other.lastModified ? -1 : (lastModified < other.lastModified ? 1 : 0);
	}
}

/**
 * The downloader's HTTP client, created on first use and dropped (its connections closed) on
 * reset, so the next download uses a client set up for the current network.
 */
class HttpClientHolder
{
	private HttpClient client;

	synchronized HttpClient getHttpClient()
	{
		if (client == null)
		{
			client = HttpClientFactory.createHttpClient();
		}
		return client;
	}

	synchronized void reset()
	{
		if (client != null)
		{
			client.getConnectionManager().shutdown();
			client = null;
		}
	}
}

/**
 * Sets up the disk LRU index of every cache of the downloader.
 */
class RegisterListenerTask implements Runnable
{
	final ThumbnailDownloader downloader;

	RegisterListenerTask(ThumbnailDownloader downloader)
	{
		this.downloader = downloader;
	}

	@Override
	public void run()
	{
		for (ThumbnailCache cache : downloader.caches)
		{
			cache.initDiskCacheLimit();
		}
	}
}

/**
 * Saves the disk LRU index of every cache and empties their memory.
 */
class UnregisterListenerTask implements Runnable
{
	final ThumbnailDownloader downloader;

	UnregisterListenerTask(ThumbnailDownloader downloader)
	{
		this.downloader = downloader;
	}

	@Override
	public void run()
	{
		for (ThumbnailCache cache : downloader.caches)
		{
			cache.flushDiskCache();
			cache.clear();
		}
	}
}

/**
 * The manager's own callback, told first of each result: it frees the url's running slot, wakes
 * the dispatch thread and answers a request for the same url parked while this one ran.
 */
class ThumbnailManagerListener implements ImageCallback
{
	final ThumbnailManager manager;

	ThumbnailManagerListener(ThumbnailManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void onLoaded(ThumbnailRequest request)
	{
		ThumbnailRequest parked = finish(request);
		if (parked != null)
		{
			parked.bitmap = request.bitmap;
			parked.setResult(0);
		}
	}

	@Override
	public void onError(ThumbnailRequest request)
	{
		ThumbnailRequest parked = finish(request);
		if (parked != null)
		{
			parked.setResult(2);
		}
	}

	private ThumbnailRequest finish(ThumbnailRequest request)
	{
		synchronized (manager.runningRequestMap)
		{
			manager.runningRequestMap.remove(request.getUrl());
			ThumbnailRequest parked = manager.runningRepeatRequestMap.remove(request.getUrl());
			manager.runningRequestMap.notifyAll();
			return parked;
		}
	}
}
