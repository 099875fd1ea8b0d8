/*
 * Runs the one background loop that moves requests from the manager's waiting list into its
 * downloader, with at most downloader.getThreadCount() requests running at once. It blocks on the
 * waitingRequests monitor when nothing is queued, and on the runningRequestMap monitor when every
 * slot is taken, resuming when that monitor is notified or the thread is interrupted. Each pass
 * takes waiting requests one by one: a URL already running is parked as a repeat instead of being
 * fetched twice, and a request taken just as the slots filled goes back to the waiting list. The
 * manager.running flag is checked at the top of each pass.
 */
package com.tencent.external.tmassistantsdk.notification.thumbnail;

import android.util.Log;

import com.tencent.external.tmassistantbase.common.DebugConfig;

/**
 * 
 * <p>Description:图标请求调度线程</p>
 *
 */
class ThumbnailDispatchThread extends Thread 
{	
	/**
	 * Manager whose queues, maps, downloader and running flag this thread reads and changes.
	 */
	final ThumbnailManager manager;
	
	public ThumbnailDispatchThread(ThumbnailManager manager)
    {
		super("Thunmbnail-thread");
		this.manager = manager;
    }

	@Override
    public void run() 
	{
		// Every path that ends a pass jumps back to this label, so running and the queue size are
		// checked again before more work starts.
		dispatch:
		while (manager.running)
		{	
			while (true)
			{
				synchronized (manager.waitingRequests) 
				{
					if (manager.waitingRequests.size() == 0) 
					{
						try 
						{
							if (DebugConfig.isDebugEnabled())
							{
								Log.d("GodFather", "ThumbnailManager asyncTaskDispatchThread call wait for mThumbnailWaitingRequests.size is " + manager.waitingRequests.size());
							}						
							
							// wait releases the monitor until putRequestToWaiting adds a request
							// and calls notify; on wake or interrupt the jump re-checks everything
							// from the top.
							manager.waitingRequests.wait();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						continue dispatch;
					}
				}
				
				while (true)
				{
					synchronized (manager.runningRequestMap)
					{
						// All slots busy: wait for the monitor to be notified, then loop and test
						// the size again, because wait can also return on interrupt.
						if (manager.runningRequestMap.size() >= manager.downloader.getThreadCount())
						{
							try 
							{
								if (DebugConfig.isDebugEnabled())
								{
									Log.d("GodFather", "ThumbnailManager asyncTaskDispatchThread call wait for mThumbnailRunningRequestMap.size is " + manager.runningRequestMap.size() + " & mThumbnailDownloader.getThumbnailTaskExecutorNumber is " + manager.downloader.getThreadCount());
								}		
								manager.runningRequestMap.wait();
							} catch (InterruptedException e) 
							{
								e.printStackTrace();
							}						
							continue;
						}
					}

					boolean needPutToWaiting = false;
					ThumbnailRequest request;
					// start waiting requests until the queue is empty or all executors are busy
					while (true)
					{
						// Takes the head of the queue under the waitingRequests lock, skipping
						// requests already in state 1; null means the queue is empty.
						request = manager.getRequestToRunning();
						if (request == null) 
						{
							if (DebugConfig.isDebugEnabled())
							{
								Log.d("GodFather", "ThumbnailManager asyncTaskDispatchThread run fetch request is null, mThumbnailWaitingRequestsMap.size is " + manager.waitingRequests.size() + " mThumbnailRunningRequestMap.size is " + manager.runningRequestMap.size());
							}		
							break;
						}
						
						synchronized (manager.runningRequestMap) 
						{
							// The size is tested again under the lock because the map may have
							// changed since the earlier check.
							if (manager.runningRequestMap.size() < manager.downloader.getThreadCount()) 
							{
								// Only one fetch runs per URL; a second request for the same URL
								// is handed to putRequestToRunningRepeat instead.
								if (manager.runningRequestMap.get(request.getUrl()) == null) 
								{
									// getRequestToRunning discards any request whose state is
									// already 1.
									request.setState(1);
									manager.downloader.fetch(request);
									// Keyed by URL, the same key tested just above.
									manager.runningRequestMap.put(request.getUrl(), request);
									DebugConfig.isDebugEnabled();
								}
								else 
								{
									if (DebugConfig.isDebugEnabled())
									{
										Log.d("GodFather", "ThumbnailManager asyncTaskDispatchThread url is " + request.getUrl() + " type is " + request.getType() + " already on the way.");
									}		
									manager.putRequestToRunningRepeat(request);
								}
								continue;
							}
							
							if (DebugConfig.isDebugEnabled())
							{
								Log.d("GodFather", "ThumbnailManager asyncTaskDispatchThread go waiting for mThumbnailRunningRequestMap.size is " + manager.runningRequestMap.size() + " getThumbnailTaskExecutorNumber is " + manager.downloader.getThreadCount());
							}	
							// The request has already left the queue, so it must be put back or it
							// would be lost.
							needPutToWaiting = true;
						}
						break;
					}
					
					if (needPutToWaiting)
					{
						// putRequestToWaiting appends to the end, so this request loses its place
						// at the head; if its URL has been queued again meanwhile, it is merged
						// into that entry.
						manager.putRequestToWaiting(request);
					}
					continue dispatch;
				}
			}
		}
    }
}
