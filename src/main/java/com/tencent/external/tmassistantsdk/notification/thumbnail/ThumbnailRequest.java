package com.tencent.external.tmassistantsdk.notification.thumbnail;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One thumbnail to load, by url (or path, package name) and loader type, with the callbacks
 * waiting for it. State 1 means the request has been started.
 */
public class ThumbnailRequest
{
	private final String url;
	private final int type;
	private int state;
	private final ArrayList<ImageCallback> listeners = new ArrayList<ImageCallback>();

	public long startTime;
	public int waitingTime;
	public int loadingTime;
	public Bitmap bitmap;

	public ThumbnailRequest(String url, int type)
	{
		this.url = url;
		this.type = type;
		this.startTime = System.currentTimeMillis();
	}

	public String getUrl()
	{
		return url;
	}

	public int getType()
	{
		return type;
	}

	public synchronized int getState()
	{
		return state;
	}

	public synchronized void setState(int state)
	{
		this.state = state;
	}

	/** A null or already added callback is ignored. */
	public synchronized void addListener(ImageCallback listener)
	{
		if (listener != null && !listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(ImageCallback listener)
	{
		listeners.remove(listener);
	}

	/** Takes over the other request's callbacks, so one load answers both. */
	public void mergeRequest(ThumbnailRequest other)
	{
		ArrayList<ImageCallback> others;
		synchronized (other)
		{
			others = new ArrayList<ImageCallback>(other.listeners);
		}
		for (ImageCallback listener : others)
		{
			addListener(listener);
		}
	}

	/** Code 0 calls onLoaded on every callback, in the order they were added; any other code onError. */
	public void setResult(int code)
	{
		ArrayList<ImageCallback> current;
		synchronized (this)
		{
			current = new ArrayList<ImageCallback>(listeners);
		}
		for (ImageCallback listener : current)
		{
			if (code == 0)
			{
				listener.onLoaded(this);
			}
			else
			{
				listener.onError(this);
			}
		}
	}

	/**
	 * Maps a caller's type to the loader type that loads it; 9 means invalid. 1 is a picture url,
	 * 2 an installed package's icon by package name (loader type 3). The loader types 3 to 8, 10
	 * and 11 are taken as they are: 3 package icon, 4 picture file, 5 apk file's icon, 6 picture
	 * file scaled to 120x120, 7 video file's frame, 8 mp3 album art ("songId|albumId"), 10 picture
	 * url cropped square, 11 asset file.
	 */
	public static int convertType(int type)
	{
		switch (type)
		{
		case 2:
			return 3;
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 10:
		case 11:
			return type;
		default:
			return 9;
		}
	}

	/** Each loader type has its own cache, at the index of the type. */
	public static int getCacheIndex(int type)
	{
		return type;
	}
}
