/*
 * Loads the bitmap for one request on a pool thread. It tries the type's memory cache first, then
 * that type's stored file. If both miss, it uses the downloader's local loader for types 3 to 8
 * and 11, or a network download for http URLs. A bitmap from the local loader or from a decodable
 * download is written to the file cache. A bitmap that was not found in memory is cropped square
 * for type 10 and put into the memory cache. The finally block sets timing, attaches the bitmap
 * and calls downloader.completeRequest, with 0 when a bitmap exists and 2 otherwise, so every call
 * reports its request once.
 */
package com.tencent.external.tmassistantsdk.notification.thumbnail;

import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.external.tmassistantbase.common.DebugConfig;
import com.tencent.external.tmassistantsdk.notification.util.BitmapCropper;
import com.tencent.external.tmassistantsdk.notification.util.BitmapDecoder;

import java.util.concurrent.Callable;

/**
 * 
 * <p>Description:图标请求加载任务</p>
 *
 */
class ThumbnailLoadTask implements Callable<ThumbnailRequest>
{        
	/**
	 * Request this task fills in and returns; waitingTime, loadingTime and bitmap are written
	 * here.
	 */
	final ThumbnailRequest request;
	/**
	 * Supplies the per-type caches indexed by request.getType(), the loaders, and the completion
	 * callback.
	 */
	final ThumbnailDownloader downloader;
	
	ThumbnailLoadTask(ThumbnailDownloader downloader, ThumbnailRequest request)
    {
		this.downloader = downloader;
		this.request = request;
    }
	
	@Override
	public ThumbnailRequest call() 
	{
		// Delegates so the Future from the pool yields the same request object.
		return loadThumbnail();
	}
	
	public ThumbnailRequest loadThumbnail() 
	{
		// Lowers the priority of the calling pool thread, which keeps that priority for later
		// tasks on the same thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Time from startTime until this task began; for example, a startTime of 1000 ms and a run
		// at 1250 ms give 250.
		request.waitingTime = (int) (System.currentTimeMillis() - request.startTime);
		Bitmap bitmap = null;
		boolean outOfMemory = false;
		try
		{			
			bitmap = downloader.caches[request.getType()].getThumbnail(request.getUrl());
			// A recycled bitmap can no longer be drawn, so it counts as a miss.
			if (bitmap == null || bitmap.isRecycled()) 
			{	
				if (DebugConfig.isDebugEnabled())
				{
					Log.d("GodFather", "ThumbnailDownloader newRequestCall do load resources " + request.getUrl() + " type is " + request.getType() + " memory missing.");
				}							
				byte[] buff = downloader.caches[request.getType()].readData(request.getUrl());
				// Stored bytes are decoded and sampled down toward the type's sizeLimit in both
				// dimensions; a null result falls through to the per-type loaders.
				bitmap = BitmapDecoder.decodeSampled(buff, downloader.caches[request.getType()].sizeLimit, downloader.caches[request.getType()].sizeLimit);
				if (bitmap == null) 
				{
					if (DebugConfig.isDebugEnabled())
					{
						Log.d("GodFather", "ThumbnailDownloader newRequestCall do load resources " + request.getUrl() + " type is " + request.getType() + " persistance missing.");
					}					
					switch (request.getType()) 
					{
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 11:
						// On success the bitmap is re-encoded by bitmapToBytes and stored, so the
						// next memory miss can decode it from the file.
						bitmap = downloader.loadBitmap(request);
						if (bitmap != null) 
						{
							buff = downloader.bitmapToBytes(bitmap);
							downloader.caches[request.getType()].writeFile(request.getUrl(), buff);
						}
						if (DebugConfig.isDebugEnabled())
						{
							Log.d("GodFather", "ThumbnailDownloader newRequestCall do load resources " + request.getUrl() + " type is " + request.getType() + " from local resouces " + ((bitmap != null) ? "successful." : "failure."));
						}				
						break;
					default:
					{
						// A URL without an http prefix gets no load here, leaves bitmap null and
						// ends as a failure.
						if (request.getUrl().startsWith("http") || request.getUrl().startsWith("https")) 
						{
							byte[] currentBuff = downloader.downloadResuming(request.getUrl(), request.getUrl(), request.getType());
							if (DebugConfig.isDebugEnabled())
							{
								Log.d("GodFather", "ThumbnailDownloader newRequestCall do load resources " + request.getUrl() + " type is " + request.getType() + " server return buff length is " + currentBuff.length + " LoadingDelay is " + (System.currentTimeMillis() - request.startTime - request.waitingTime) + " ms");
							}
							
							// a one-byte buffer carries the server's error code
							if (1 != currentBuff.length) 
							{
								// The file cache for this URL is decoded first, and only if that
								// yields nothing are the returned bytes decoded.
								bitmap = BitmapDecoder.decodeSampled(downloader.caches[request.getType()].readData(request.getUrl()), downloader.caches[request.getType()].sizeLimit, downloader.caches[request.getType()].sizeLimit);
								if (bitmap == null) 
								{
									bitmap = BitmapDecoder.decodeSampled(currentBuff, downloader.caches[request.getType()].sizeLimit, downloader.caches[request.getType()].sizeLimit);
								}
								
								if (bitmap != null) 
								{
									// Once either decode succeeds, the returned bytes are written
									// to the file cache under the URL.
									downloader.caches[request.getType()].writeFile(request.getUrl(), currentBuff);
								}
								else
								{
									if (DebugConfig.isDebugEnabled())
									{
										Log.d("GodFather", "ThumbnailDownloader newRequestCall do load resources " + request.getUrl() + " type is " + request.getType() + " server return buff convert to Bitmap failure.");
									}									
								}
							}
							else
							{
								if (DebugConfig.isDebugEnabled())
								{
									Log.d("GodFather", "ThumbnailDownloader newRequestCall do load resources " + request.getUrl() + " type is " + request.getType() + " server return error code is " + currentBuff[0]);
								}								
							}
						}
					}
					break;
					}
				}
				
				if (bitmap != null) 
				{
					// type 10 icons are cropped to a square
					if (request.getType() == 10) 
					{
						// The crop uses the shorter side; for example, 120x80 becomes 80x80 in
						// ARGB_4444.
						int minSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
						Bitmap newbitmap = BitmapCropper.crop(bitmap, minSize, minSize, Bitmap.Config.ARGB_4444);
						// The original is recycled only when the cropper returned a new object,
						// because recycling the same object would destroy the result.
						if (newbitmap != bitmap) 
						{
							bitmap.recycle();
						}
						bitmap = newbitmap;
					}	
					
					// Only bitmaps produced by this load reach the memory cache; a memory hit
					// skips this block.
					downloader.caches[request.getType()].putThumbnail(request.getUrl(), bitmap);
				}
			}
		}
		catch (Exception e) 
		{
		    e.printStackTrace();
		}
		catch (OutOfMemoryError error)
		{
			// The flag stops the finally block from deleting the cached file, and the downloader
			// is told memory is short.
			outOfMemory = true;
			downloader.onMemoryWarning();
			error.printStackTrace();
		}
		finally 
		{
			if (bitmap != null) 
			{
				// Elapsed time since startTime minus waitingTime; for example, startTime 1000,
				// waitingTime 250 and a finish at 1600 give 600 − 250 = 350 ms.
				request.loadingTime = (int) (System.currentTimeMillis() - request.startTime) - request.waitingTime;
				request.bitmap = bitmap;
				if (DebugConfig.isDebugEnabled())
				{
					Log.d("GodFather", "ThumbnailDownloader newRequestCall do load resources " + request.getUrl() + " type is " + request.getType() + " successful. LoadingDelay is " + request.loadingTime + " ms");
				}	
				downloader.completeRequest(request, 0);				
			}
			else 
			{
				if (DebugConfig.isDebugEnabled())
				{
					Log.d("GodFather", "ThumbnailDownloader newRequestCall do load resources " + request.getUrl() + " type is " + request.getType() + " failure.");
				}				
				// When no bitmap came out, the file cached for this URL is deleted so the next
				// request does not read it again, unless memory ran out and the file may be good.
				if (!outOfMemory)
				{
					downloader.caches[request.getType()].deleteFile(request.getUrl());
				}
				downloader.completeRequest(request, 2);
			}
		}
		return request;
	}
}
