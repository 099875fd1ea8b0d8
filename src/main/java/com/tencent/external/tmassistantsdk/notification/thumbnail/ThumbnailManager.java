/*
 * Process-wide entry point that returns a thumbnail from memory at once, or queues a load and
 * returns null, with the bitmap reaching the request's listeners later. Pending requests are kept
 * both in an ordered list and in a map keyed by URL, guarded together by the list's monitor, so a
 * URL queued twice is merged into one request. The dispatch thread started by the constructor
 * takes requests from the head, and requests whose URL is already running are parked in
 * runningRepeatRequestMap. Network and low-memory callbacks from DeviceMonitorManager are
 * forwarded to the downloader.
 */
package com.tencent.external.tmassistantsdk.notification.thumbnail;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.external.tmassistantbase.common.DebugConfig;
import com.tencent.external.tmassistantbase.network.APN;
import com.tencent.external.tmassistantsdk.notification.manager.ConnectivityListener;
import com.tencent.external.tmassistantsdk.notification.manager.DeviceMonitorManager;
import com.tencent.external.tmassistantsdk.notification.manager.LowMemoryListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * <p>Description:图标下载调度管理对外接口类</p>
 *
 */
public class ThumbnailManager implements ConnectivityListener, LowMemoryListener 
{
	/**
	 * Created on the first getInstance call.
	 */
	private static ThumbnailManager instance;
	/**
	 * Shared with the dispatch thread and the load tasks.
	 */
	ThumbnailDownloader downloader = new ThumbnailDownloader();
	/**
	 * FIFO of pending requests; its monitor also guards waitingRequestMap and is the one the
	 * dispatch thread waits on.
	 */
	ArrayList<ThumbnailRequest> waitingRequests = new ArrayList<ThumbnailRequest>();
	/**
	 * Kept in step with waitingRequests so a pending request for a URL is found with one lookup.
	 */
	private Map<String, ThumbnailRequest> waitingRequestMap = new LinkedHashMap<String, ThumbnailRequest>();
	/**
	 * URL to started request; the dispatch thread limits its size to downloader.getThreadCount()
	 * and waits on its monitor when full.
	 */
	Map<String, ThumbnailRequest> runningRequestMap = new LinkedHashMap<String, ThumbnailRequest>();
	/**
	 * One merged request per URL that was already running when dequeued; the dispatch thread fills
	 * it while holding the runningRequestMap monitor.
	 */
	Map<String, ThumbnailRequest> runningRepeatRequestMap = new LinkedHashMap<String, ThumbnailRequest>();
	/**
	 * The dispatch loop keeps going while this is true.
	 */
	boolean running = true;
	/**
	 * Added as the first listener of every new request and removed again from repeats.
	 */
	private ImageCallback listener = new ThumbnailManagerListener(this);
	/**
	 * Set to construction time plus 60000 ms.
	 */
	long deadline;
	
	private ThumbnailManager() 
	{
		// The dispatch thread is a daemon, so it does not keep the process alive; it starts before
		// the device listeners are registered.
		ThumbnailDispatchThread downloadThread = new ThumbnailDispatchThread(this);
		downloadThread.setDaemon(true);
		downloadThread.start();
		DeviceMonitorManager.getInstance().addListener(this);
		DeviceMonitorManager.getInstance().addNetworkListener(this);
		deadline = System.currentTimeMillis() + 60000L;
	}
	
	public static ThumbnailManager getInstance() 
	{
		if (instance == null)
		{
			instance = new ThumbnailManager();
		}
		return instance;
	}
	
	private void putRequestToLoading(String url, int type, ImageCallback imageCallBack)
	{
		// Each new request gets the manager's listener first and then the caller's callback, which
		// may be null.
		ThumbnailRequest request = new ThumbnailRequest(url, type);
		request.addListener(listener);
		
		if (DebugConfig.isDebugEnabled())
		{
			Log.d("GodFather", "ThumbnailManager putRequestToLoading url is " + url + " add listener " + listener.getClass().getName());
		}	
		
		request.addListener(imageCallBack);
		
		if (DebugConfig.isDebugEnabled())
		{
			Log.d("GodFather", "ThumbnailManager putRequestToLoading url is " + url + " add listener " + (imageCallBack != null ? imageCallBack.getClass().getName() : "null"));
		}	
		
		putRequestToWaiting(request);
	}
	
	void putRequestToWaiting(ThumbnailRequest request)
	{
		if (request == null)
			return;
		
		synchronized (waitingRequests) 
		{
			// If the URL is already pending, the new request is merged into it and not queued, so
			// one load serves both.
			ThumbnailRequest waitingRequest = waitingRequestMap.get(request.getUrl());
			if (waitingRequest != null) 
			{
				waitingRequest.mergeRequest(request);
				
				if (DebugConfig.isDebugEnabled())
				{
					Log.d("GodFather", "ThumbnailManager doPutRequestToWaitingQueue url is " + request.getUrl() + " type is " + request.getType() + " mergeRequestListener to mThumbnailWaitingRequestsMap.size is " + waitingRequestMap.size());
				}
				
				return;
			}
			
			waitingRequests.add(request);
			waitingRequestMap.put(request.getUrl(), request);
			// Wakes the dispatch thread blocked in waitingRequests.wait(); Java requires that
			// notify be called while holding the monitor.
			waitingRequests.notify();
			
			if (DebugConfig.isDebugEnabled())
			{
				Log.d("GodFather", "ThumbnailManager doPutRequestToWaitingQueue url is " + request.getUrl() + " type is " + request.getType() + " add to mThumbnailWaitingRequests.size is " + waitingRequests.size());
			}				
		}
	}
	
	void putRequestToRunningRepeat(ThumbnailRequest request)
	{
		if (request == null)
			return;
		
		// The duplicate drops the manager's own listener before being parked.
		request.removeListener(listener);
		
		ThumbnailRequest runningRepeatRequest = runningRepeatRequestMap.get(request.getUrl());
		
		if (runningRepeatRequest != null) 
		{
			runningRepeatRequest.mergeRequest(request);
			
			if (DebugConfig.isDebugEnabled())
			{
				Log.d("GodFather", "ThumbnailManager doPutRequestToRunningRepeateQueue url is " + request.getUrl() + " type is " + request.getType() + " do mergeRequestListener to mThumbnailRunningRequestRepeateMap.size is " + runningRepeatRequestMap.size());
			}		
		}
		else 
		{
			runningRepeatRequestMap.put(request.getUrl(), request);
			
			if (DebugConfig.isDebugEnabled())
			{
				Log.d("GodFather", "ThumbnailManager doPutRequestToRunningRepeateQueue url is " + request.getUrl() + " type is " + request.getType() + " do add to mThumbnailRunningRequestRepeateMap.size is " + runningRepeatRequestMap.size());
			}				
		}
	}
	
	/**
	 * Pops from the head and removes the map entry too, so both stay in step. It discards requests
	 * in state 1 and returns the first other one, or null when the list runs out; for example, [A
	 * in state 1, B] drops A and returns B.
	 */
	final ThumbnailRequest getRequestToRunning()
	{	
		synchronized (waitingRequests) 
		{
			while (waitingRequests.size() != 0) 
			{
				ThumbnailRequest request = waitingRequests.get(0);
				
				waitingRequests.remove(0);
				
				waitingRequestMap.remove(request.getUrl());
				
				// state 1 requests are skipped
				if (1 == request.getState()) 
				{
					if (DebugConfig.isDebugEnabled())
					{
						Log.d("GodFather", "ThumbnailManager getRequestToRunning url is " + request.getUrl() + " already canceled, mThumbnailWaitingRequests.size is " + waitingRequests.size());
					}					
					continue;
				}
				if (DebugConfig.isDebugEnabled())
				{
					Log.d("GodFather", "ThumbnailManager getRequestToRunning url is " + request.getUrl() + " mThumbnailWaitingRequests.size is " + waitingRequests.size());
				}	
				return request;
			}
			return null;
		}
	}

	public Bitmap getThumbnail(String url, int type, ImageCallback imageCallBack) 
	{		
		// A null or empty URL returns null and queues nothing.
		if (TextUtils.isEmpty(url))
		{
			if (DebugConfig.isDebugEnabled())
			{
				Log.d("GodFather", "ThumbnailManager getThumbnail url is null invalid");
			}
			return null;
		}
		
		// convertType maps the caller's type to the internal one before any cache is touched.
		type = ThumbnailRequest.convertType(type);
		
		// 9 marks an invalid type
		if (9 != type)
		{
			// A memory miss queues a load and returns null; the bitmap then arrives only through
			// the callbacks.
			Bitmap bitmap = downloader.getThumbnail(url, type);
			
			if (bitmap == null) 
			{
				if (DebugConfig.isDebugEnabled())
				{
					Log.d("GodFather", "ThumbnailManager getThumbnail url is " + ((url == null) ? "url is null" : url) + " do putRequestToLoading");
				}
				
				putRequestToLoading(url, type, imageCallBack);
			}
			else
			{
				if (DebugConfig.isDebugEnabled())
				{
					Log.d("GodFather", "ThumbnailManager getThumbnail url is " + ((url == null) ? "url is null" : url) + " successful directly");
				}
			}

			return bitmap;
		}
		else
		{
			return null;
		}
	}
	
	public void clearCache()
	{
		downloader.unregisterListener();
	}

	@Override	
	public void onConnected(APN apn) 
	{
		if (DebugConfig.isDebugEnabled())
		{
			Log.d("GodFather", "ThumbnailManager onConnected APN is " + apn);
		}		
		// Only connects and APN changes reach the downloader; onDisconnected does nothing.
		downloader.onNetworkChanged(apn);
	}

	@Override
	public void onDisconnected(APN apn)
	{
	}

	@Override
	public void onConnectivityChanged(APN oldApn, APN newApn) 
	{
		if (DebugConfig.isDebugEnabled())
		{
			Log.d("GodFather", "ThumbnailManager onConnectivityChanged APN 1 is " + oldApn + " APN 2 is " + newApn);
		}			
		downloader.onNetworkChanged(newApn);
	}

	@Override	
	public void onLowMemory()
	{
		if (DebugConfig.isDebugEnabled())
		{
			Log.d("GodFather", "ThumbnailManager onLowMemory");
		}
		// Same handler the load task calls after an OutOfMemoryError.
		downloader.onMemoryWarning();
	}
}
