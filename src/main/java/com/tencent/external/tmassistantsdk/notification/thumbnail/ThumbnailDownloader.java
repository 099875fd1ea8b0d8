/*
 * Loads thumbnail bitmaps for notifications from several sources: HTTP downloads that can resume,
 * installed packages, APK files, local images, videos, MP3 album art and assets. Each result type
 * has its own ThumbnailCache, built from the spec at the same index, and the request type is used
 * directly as the cache index. fetch wraps a request in a ThumbnailLoadTask and runs it on a fixed
 * thread pool; that task calls back into loadBitmap, downloadResuming and completeRequest. Partial
 * downloads are kept in cache 0 between attempts. Network and memory events reset the shared HTTP
 * client or clear the larger caches.
 */
package com.tencent.external.tmassistantsdk.notification.thumbnail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

import com.tencent.external.tmassistantbase.common.DebugConfig;
import com.tencent.external.tmassistantbase.network.APN;
import com.tencent.external.tmassistantbase.util.AppContext;
import com.tencent.external.tmassistantsdk.notification.util.BitmapCropper;
import com.tencent.external.tmassistantsdk.notification.util.DelayedExecutor;
import com.tencent.external.tmassistantsdk.notification.util.IoUtils;
import com.tencent.external.tmassistantsdk.notification.util.MemoryInfo;

public class ThumbnailDownloader {
	
	
	/**
	 * One spec per cache slot, in cache-index order. The columns are memory size, file size and
	 * round size. The constructor reads specs[i] for caches[i], so the order and count must match
	 * the caches array length of 12.
	 */
	static final ThumbnailSpec[] specs = new ThumbnailSpec[] {
        new ThumbnailSpec("resuming", 0, 100, 0),
        new ThumbnailSpec("icon", 80, 600, 0),
        new ThumbnailSpec("middle", 10, 200, 0),
        new ThumbnailSpec("iconlocal", 80, 0, 0),
        new ThumbnailSpec("middlelocal", 20, 0, 0),
        new ThumbnailSpec("iconbyapk", 80, 600, 0),
        new ThumbnailSpec("middlebyorig", 10, 200, 0),
        new ThumbnailSpec("middlebyvideo", 10, 200, 0),
        new ThumbnailSpec("smallbymp3", 40, 400, 0),
        new ThumbnailSpec("tjdata", 0, 100, 0),
        new ThumbnailSpec("round", 30, 500, 128),
        new ThumbnailSpec("assets", 30, 1000, 0)
	};
	
	/**
	 * Base content URI for album art; ContentUris appends an album ID to it, e.g. album 7 gives
	 * .../albumart/7.
	 */
	private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

	/**
	 * Starting value only; the constructor replaces it with the computed pool size.
	 */
	private int threadCount = 4;
	private ExecutorService executor;
	
	/**
	 * Per-type thumbnail caches.
	 */
	ThumbnailCache[] caches = new ThumbnailCache[12];
	
	/**
	 * Holds the HttpClient shared by all downloads; onNetworkChanged resets it.
	 */
	private HttpClientHolder clientHolder = new HttpClientHolder();
	
	public ThumbnailDownloader()
	{
		// Both cache sizes of every spec are scaled by the same factor. For example, scale 0.5
		// turns the icon spec's 80/600 into 40/300, truncated to int.
		float scale = MemoryInfo.getCacheScale();
		for (int i = 0; i < caches.length; i++)
		{
			caches[i] = new ThumbnailCache(specs[i].name, specs[i].name, 
					(int)(specs[i].memoryCacheSize * scale),
					(int)(specs[i].fileCacheSize * scale), specs[i].roundSize, false);
		}
		// Posted only after all caches exist, because the listener task receives this instance.
		registerListener();
		
		// The pool size is the larger of 4 and processors times multiplier. For example, 2
		// processors with multiplier 1 gives 4; 4 processors with multiplier 2 gives 8.
		int threadMultiplier = MemoryInfo.getThreadMultiplier();
		int minThreads = 4;
		if (minThreads < Runtime.getRuntime().availableProcessors() * threadMultiplier) {
            minThreads = Runtime.getRuntime().availableProcessors() * threadMultiplier;
        }
		threadCount = minThreads;
		executor = Executors.newFixedThreadPool(threadCount);
	}
	
	public Bitmap getThumbnail(String url, int type)
	{
		// Only the in-memory lookup in the cache chosen by the request type's cache index; nothing
		// is loaded if it misses.
		return caches[ThumbnailRequest.getCacheIndex(type)].getThumbnail(url);
	}

	
	
	public void registerListener()
	{
		// Registration runs later on DelayedExecutor rather than on the calling thread.
		DelayedExecutor.getInstance().execute(new RegisterListenerTask(this));
	}
	
	public void unregisterListener()
	{
		DelayedExecutor.getInstance().execute(new UnregisterListenerTask(this));
	}

	public int getThreadCount()
	{
		return threadCount;
	}
	
	public Future<ThumbnailRequest> fetch(ThumbnailRequest request)
	{
		// The task calls back into this object on a pool thread; the caller gets the finished
		// request through the returned Future.
		final Callable<ThumbnailRequest> task = createTask(request);
        if (task != null) {
        	if(DebugConfig.isDebugEnabled()){
            	Log.d("GodFather", "ThumbnailDownloader fetch request.url is " + request.getUrl() + " request.type is " + request.getType() + " do mDownloaderTaskExecutor.submit");
            }
            return executor.submit(task);
        }
        return null;
	}
	
	
	/**
	 * Only codes 0 and 2 are recorded on the request; any other code leaves the request's result
	 * unchanged.
	 */
	void completeRequest(ThumbnailRequest request, int errorcode) {
		switch (errorcode) {
		case 0: {
			request.setResult(errorcode);
			break;
		}
		case 2: {
			request.setResult(errorcode);
			break;
		}
		}
	}
	
	private Callable<ThumbnailRequest> createTask(ThumbnailRequest request) 
	{
		return new ThumbnailLoadTask(this, request);
	}
	
	/**
	 * url is the cache key and downloaderUrl the address actually fetched. The Range header asks
	 * for bytes from the size of the partial file already stored in cache 0, so an empty or
	 * missing partial file gives "bytes=0-".
	 */
	byte[] downloadResuming(final String url, String downloaderUrl,
			final int type) {
		final HttpClient client = clientHolder.getHttpClient();

		final HttpGet get = new HttpGet(downloaderUrl);
		get.addHeader("Accept-Language", "zh-cn");
		get.addHeader("User-Agent", "SA/2.0.1");
		final long downloadResumingSize = caches[0]
				.getFileSize(url);
		get.addHeader("Range", "bytes=" + downloadResumingSize+"-");
		if (DebugConfig.isDebugEnabled()) {
			Log.d("GodFather", "ThumbnailDownloader downloadResuming for url is "
					+ url + " type is " + type
					+ " downloadResumingSize is " + downloadResumingSize);
		}
		try {
			return decodeResumingResponse(url, type, client.execute(get));

		} catch (ClientProtocolException e) {
			return new byte[]{105};
		} catch (IOException e) {
			// Connect timeouts, read timeouts and other I/O errors each return a distinct one-byte
			// array instead of image data.
			if (e instanceof ConnectTimeoutException) {
				
				return new byte[]{102};
			} else if (e instanceof SocketTimeoutException) {
				return new byte[]{103};
			} else {
				return new byte[]{104};
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return new byte[]{106};
	}
	
	/*
	 * Download Thumbnail Response.
	 */
	private byte[] decodeResumingResponse(final String url, final int type,
			final HttpResponse response) {
		if (response == null) {
			return new byte[]{111};
		}
		final int statusCode = response.getStatusLine().getStatusCode();
		int serverContentLength = 0;
		int serverContentRange = 0;
		// The local partial size is read again so it can be compared with the range the server
		// reports.
		long downloadResumingSize = caches[0]
									.getFileSize(url);
		if (DebugConfig.isDebugEnabled()) {
			Log.d("GodFather",
				"ThumbnailDownloader decodeDownloadResumingResponse StatusCode is "
						+ statusCode + " downloadResumingSize is " + downloadResumingSize);
		}

		if (HttpStatus.SC_OK == statusCode
				|| HttpStatus.SC_PARTIAL_CONTENT == statusCode) {

			// Content-Range is parsed as the number between "bytes " and the first "-". For
			// example, "bytes 100-199/200" gives 100.
			final int backMoveHeaderLength = "bytes ".length();
			boolean serverResume = false;
			final Header headers[] = response.getAllHeaders();
			for (Header header : headers) {
				if ("Content-Range".equals(header.getName())) {
					if (DebugConfig.isDebugEnabled()) {
						Log.d("GodFather",
								"ThumbnailDownloader decodeDownloadResumingResponse downloadResumingSize is "
										+ downloadResumingSize
										+ " & server response Content-Range is "
										+ header.getValue());
					}
					
					final int backMoveLength = header.getValue().indexOf("bytes ");
					final int posMinus = header.getValue().indexOf("-");
					
					serverContentRange = Integer.parseInt(header.getValue()
							.substring(backMoveLength + backMoveHeaderLength, posMinus));

					if (DebugConfig.isDebugEnabled()) {
						Log.d("GodFather",
								"ThumbnailDownloader decodeDownloadResumingResponse downloadResumingSize is "
										+ downloadResumingSize
										+ " & server response Content-Range is "
										+ serverContentRange);
					}

					// A start offset different from the stored partial size means the bytes cannot
					// be joined, so the partial file is discarded and the next attempt starts
					// over.
					if (serverContentRange != downloadResumingSize) {

						if (DebugConfig.isDebugEnabled()) {
							Log.d("GodFather",
									"ThumbnailDownloader decodeDownloadResumingResponse downloadResumingSize is "
											+ downloadResumingSize
											+ " & server response Content-Range is "
											+ serverContentRange
											+ " not match");
						}
						caches[0].deleteFile(url);
						return new byte[]{112};
					} else {
						serverResume = true;
					}
				}

				if ("Content-Length".equals(header.getName())) {
					serverContentLength = Integer.parseInt(header.getValue());
					if (DebugConfig.isDebugEnabled()) {
						Log.d("GodFather",
								"ThumbnailDownloader decodeDownloadResumingResponse downloadResumingSize is "
										+ downloadResumingSize
										+ " & server response Content-Lengt is "
										+ serverContentLength);
					}
				}
			}
			
			HttpEntity entity = null;
			ByteArrayOutputStream baos = null;
			InputStream is = null;

			try {
				entity = response.getEntity();
				is = entity.getContent();

				baos = new ByteArrayOutputStream();
				
				final byte[] buffer = new byte[1024];
				byte[] downloadResumingBuf = null;
				int count = 0;

				// A stored partial with no matching Content-Range means the server sent the whole
				// body, so appending would corrupt it. Restarting is forced instead.
				if (0L != downloadResumingSize) {

					if (!serverResume) {

						if (DebugConfig.isDebugEnabled()) {
							Log.d("GodFather",
									"ThumbnailDownloader decodeDownloadResumingResponse server not support download resuming "
											+ url + " must reloading");
						}

						caches[0].deleteFile(url);

						return new byte[]{112};
					}

					// The stored prefix goes into the buffer first so that new bytes are appended
					// after it.
					downloadResumingBuf = caches[0]
							.readData(url);

					if (null == downloadResumingBuf) {

						if (DebugConfig.isDebugEnabled()) {
							Log.d("GodFather",
									"ThumbnailDownloader decodeDownloadResumingResponse readFromCacheFile fail");
						}

						caches[0].deleteFile(url);

						return new byte[]{112};
					} else {
						if (DebugConfig.isDebugEnabled()) {
							Log.d("GodFather",
									"ThumbnailDownloader decodeDownloadResumingResponse readDataFromCache for "
											+ url + " downloadResumingBuf.length is " + downloadResumingBuf.length);

						}
						baos.write(downloadResumingBuf, 0, downloadResumingBuf.length);
					}

				}
				
				for (;;) {
					count = is.read(buffer, 0, 1024);

					if (-1 == count) {
						break;
					}
					baos.write(buffer, 0, count);

				}
				baos.flush();

				// The download is complete only when the total equals range start plus body
				// length. For example, 100 cached bytes plus Content-Range starting at 100 and
				// Content-Length 50 must give 150 bytes. On a fresh 200 response both sides reduce
				// to Content-Length.
				if (baos.size() == serverContentRange
						+ serverContentLength) {
					
					byte[] temp = baos.toByteArray();

					// The finished image moves from the partial slot to the cache of the request's
					// type.
					caches[type].writeFile(url, temp);
					caches[0].deleteFile(url);
					return temp;
				} else {
					
					if (DebugConfig.isDebugEnabled()) {
						Log.d("GodFather",
								"ThumbnailDownloader decodeDownloadResumingResponse serverContentLength "
										+ serverContentLength + " not match baos.size "
										+ baos.size());
					}
					
					// A short body is kept as the new partial file so the next Range request
					// continues from its end.
					caches[0].writeFile(url, baos.toByteArray());
					
					return new byte[]{112};
				}

			} catch (Exception e) {
				if (null != baos) {
					// Whatever arrived before the error, including the stored prefix, is saved so
					// the next attempt resumes from there.
					caches[0].writeFile(url, baos.toByteArray());
				}
				
				return new byte[]{113};
			}
			finally {
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null != baos) {
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null != entity) {
					try {
						// Consuming the entity releases the connection back to the shared client.
						entity.consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Status error.
		} else {
			return new byte[]{112};
		}
	}
	
	/**
	 * Dispatches on the request type, which is also the cache index passed to each loader. Types 1
	 * and 2 and any unlisted type return null here.
	 */
	final Bitmap loadBitmap(final ThumbnailRequest request) 
	{
		Bitmap bitmap = null;
		switch (request.getType()) {
		
		case 1:
			break;
		case 2:
			break;
			
		case 3: 
		{
			bitmap = loadFromPackageManager(request.getUrl(), request.getType());
			break;
		}
		case 4: 
		{
			bitmap = loadFromCache(request.getUrl(), request.getType());
			break;
		}
		case 5: 
		{
			bitmap = loadFromApk(request.getUrl(), request.getType());
			break;
		}
		case 6: 
		{
			bitmap = loadScaledFile(request.getUrl(), request.getType(), 120, 120);
			break;
		}
		case 7: 
		{
			bitmap = loadVideoThumbnail(request.getUrl(), request.getType(), 150, 150,
					1);
			break;
		}
		case 8: 
		{
			bitmap = loadFromMp3(request.getUrl(), request.getType());
			break;
		}
		case 11: 
		{
			bitmap = loadFromAssets(request.getUrl(), request.getType());
			break;
		}
		}
		
		return bitmap;
	}
		
	/**
	 * Loads an installed application's icon from the package manager.
	 * @param url package name
	 * @param type cache type
	 * @return the icon, or null
	 */
	private Bitmap loadFromPackageManager(final String url, final int type) 
	{
		// Only this loader stores its result in the memory cache. A missing package is logged and
		// gives null.
		Bitmap icon = null;
		try {
			final Context appcontext = AppContext.getInstance().getContext();
			PackageManager pm = appcontext.getPackageManager();
			if (pm != null) {
				icon = BitmapCropper.fromDrawable(pm.getApplicationIcon(url));
				if (icon != null) {
					if (DebugConfig.isDebugEnabled()) {
						Log.d("GodFather", "ThumbnailDownloader getThumbnailAtPKMG url is " + url + " from PackageManager successful");
					}
					caches[type].putThumbnail(url, icon);
				}
			}
		} catch (PackageManager.NameNotFoundException ex)
		{
			ex.printStackTrace();
		}
		return icon;
	}
	
	private Bitmap loadFromCache(final String url, final int type) 
	{
		// Reads the file stored in the cache slot of this type and decodes it; the result is not
		// put into the memory cache.
		byte[] cacheData = caches[type].readFile(url);
     
		return BitmapCropper.fromBytes(cacheData);
	}
	
	private Bitmap loadFromAssets(final String url, final int type)
	{
		final Context appcontext = AppContext.getInstance().getContext();
		AssetManager am = appcontext.getAssets();
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = am.open(url);
			// Returns null if the asset cannot be opened or decoded; the stream is closed on both
			// paths.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			IoUtils.closeQuietly(is);
		}
		return bitmap;
	}
	
	private Bitmap loadFromApk(final String url, final int type)
	{
		Drawable icon = null;
		
		PackageInfo pInfo = null;
		ApplicationInfo appInfo = null;
		try {
			final Context appcontext = AppContext.getInstance().getContext();
			// Any failure to parse the archive is treated the same as no package info.
			pInfo = appcontext.getPackageManager().getPackageArchiveInfo(url, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			pInfo = null;
		}

		if (pInfo != null) {
			appInfo = pInfo.applicationInfo;
		
			// Pointing both source paths at the APK lets loadIcon find resources inside the
			// uninstalled file instead of an installed copy.
			if (Build.VERSION.SDK_INT >= 8) {
				appInfo.sourceDir = url;
				appInfo.publicSourceDir = url;
			}
		
			icon =appInfo.loadIcon(AppContext.getInstance().getContext().getPackageManager());
			
			if (icon != null) {
				Bitmap bitmap = null;
				// Only bitmap-backed icons, or state lists whose current state is a
				// BitmapDrawable, give a result; other drawable kinds return null.
				if (icon instanceof BitmapDrawable) {
					bitmap = ((BitmapDrawable) icon).getBitmap();
				} else if (icon instanceof StateListDrawable) {
					bitmap = ((BitmapDrawable) ((StateListDrawable) icon)
							.getCurrent()).getBitmap();
				} else {
					bitmap = null;
				}
			
				return bitmap;
			}

		}
		
		return null;
	}
	
	private Bitmap loadScaledFile(final String url, final int type, final int width, final int height)
	{
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so the sample size can be chosen before any
		// pixels are allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, opts);

		final int hei = opts.outHeight;
		final int wid = opts.outWidth;
		int inSampleSize = 1;
		// Uses the smaller ratio so the decoded image still covers the target size. For example,
		// 1200x900 into 120x120 gives ratios 10 and 7, so the sample size is 7. If the bounds pass
		// failed, the ratios are not positive and the sample size stays at 1.
		final int hRatio = wid / width;
		final int vRatio = hei / height;
		inSampleSize = hRatio < vRatio ? hRatio : vRatio;

		if (inSampleSize <= 0) {
			inSampleSize = 1;
		}
		opts.inSampleSize = inSampleSize;
		opts.inJustDecodeBounds = false;

		// Center-crops the decoded image to exactly width by height and recycles the intermediate
		// bitmap.
		return ThumbnailUtils.extractThumbnail(
				BitmapFactory.decodeFile(url, opts), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
	
	private Bitmap loadVideoThumbnail(final String url, final int type, final int width, final int height, final int kind)
	{
		// Takes a MINI_KIND frame and crops it to width by height; the intermediate bitmap is
		// recycled.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
	
	private Bitmap loadFromMp3(final String url, final int type)
	{
		// url holds "songID|albumID", for example "42|7". Without a "|" nothing is loaded and null
		// is returned.
		int index = url.indexOf("|");
		Bitmap bt = null;
		if (-1 != index) {
			long songID = Long.parseLong(url.substring(0, index));
			long albumID = Long.parseLong(url.substring(index + 1, url.length()));
			
			if (DebugConfig.isDebugEnabled()) {
				Log.d("GodFather", "ThumbnailDownloader getThumbnailByMP3 url is "
						+ url + " songID : " + songID + " albumID : " + albumID);
			}
			
			// A negative album ID falls back to per-song artwork, and only if the song ID is not
			// negative.
			if (albumID < 0) {
				if (songID >= 0) {
					bt = loadArtwork(songID, -1);
				}
			} else {
				final ContentResolver res = AppContext.getInstance().getContext().getContentResolver();
			
				Uri uri = ContentUris.withAppendedId(albumArtUri, albumID);
				if (DebugConfig.isDebugEnabled()) {
					Log.d("GodFather", "ThumbnailDownloader getThumbnailByMP3 url is "
						+ url + " Uri is " + albumArtUri + "/" + albumID);
				}
				if (uri != null) {
					InputStream imageIn = null;
					try {
						imageIn = res.openInputStream(uri);
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 1;
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(imageIn, null, opts);
						
						int size = 30;
						opts.inSampleSize = computeSampleSize(opts, size);
						opts.inJustDecodeBounds = false;
						opts.inDither = false;
						opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
						// The bounds-only decode used up the stream, so it is closed and opened
						// again before the real decode.
						IoUtils.closeQuietly(imageIn);
						imageIn = res.openInputStream(uri);
						
						bt = BitmapFactory.decodeStream(imageIn, null, opts);
						
					} catch (FileNotFoundException ex) {
						if (DebugConfig.isDebugEnabled()) {
							Log.d("GodFather", "ThumbnailDownloader getThumbnailByMP3 url is "
									+ url  + " Uri is " + albumArtUri + "/" + albumID + " FileNotFoundException.");
							ex.printStackTrace();
						}
						// If the album-art entry is missing, the file-descriptor path is tried
						// with both IDs. A result with no known config is copied to RGB_565.
						bt = loadArtwork(songID, albumID);
						if (bt != null) {
							if (bt.getConfig() == null) {
								bt = bt.copy(Bitmap.Config.RGB_565, false);
							}
						}
					} finally {
						if (imageIn != null) {
							try {
								imageIn.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
							imageIn = null;
						}
					}
				}
			}
		}
		
		if (DebugConfig.isDebugEnabled()) {
			Log.d("GodFather", "ThumbnailDownloader getThumbnailByMP3 url is " + url + (bt != null ? " successful" : " failure"));
		}
		
		return bt;
	}
	
	/**
	 * Takes the per-song albumart URI when nAlbumID is negative, otherwise the album URI. Decodes
	 * bounds first, then decodes scaled toward 500 pixels. If both IDs are negative, nothing is
	 * opened and null is returned.
	 */
	private static Bitmap loadArtwork(long nSongID, long nAlbumID) {
		Bitmap bm = null;
		if (nAlbumID < 0 && nSongID < 0) {
			if (DebugConfig.isDebugEnabled()) {
				Log.d("GodFather", "ThumbnailDownloader getArtworkFromFile Must specify an album or a song ID");
			}
		} else {
			ParcelFileDescriptor pfd = null;
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				FileDescriptor fd = null;
				if (nAlbumID < 0) {
					Uri uri = Uri
					.parse("content://media/external/audio/media/" + nSongID + "/albumart");
					if (DebugConfig.isDebugEnabled()) {
						Log.d("GodFather", "ThumbnailDownloader getArtworkFromFile songID is " + nSongID
							+ " albumID is " + nAlbumID + " Uri is content://media/external/audio/media/" + nSongID + "/albumart");
					}
					final Context appcontext = AppContext.getInstance().getContext();
					pfd = appcontext.getContentResolver()
							.openFileDescriptor(uri, "r");
					fd = null;
					if (pfd != null) {
						fd = pfd.getFileDescriptor();
					}
				} else {
					Uri uri = ContentUris.withAppendedId(albumArtUri, nAlbumID);
					if (DebugConfig.isDebugEnabled()) {
						Log.d("GodFather", "ThumbnailDownloader getArtworkFromFile songID is " + nSongID
							+ " albumID is " + nAlbumID + " Uri is " + albumArtUri + "/" + nAlbumID);
					}
					final Context appcontext = AppContext.getInstance().getContext();
					pfd = appcontext.getContentResolver()
							.openFileDescriptor(uri, "r");
					fd = null;
					if (pfd != null) {
						fd = pfd.getFileDescriptor();
					}
				}
				opts.inSampleSize = 1;
				opts.inJustDecodeBounds = true;
				// The same descriptor is decoded twice: once for bounds and once for pixels.
				BitmapFactory.decodeFileDescriptor(fd, null, opts);

				int size = 500;
				opts.inSampleSize = computeSampleSize(opts, size);
				opts.inJustDecodeBounds = false;
				opts.inDither = false;
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bm = BitmapFactory.decodeFileDescriptor(fd, null,
						opts);

			} catch (FileNotFoundException ex) {
				if (DebugConfig.isDebugEnabled()) {
					Log.i("GodFather", "ThumbnailDownloader getArtworkFromFile songID is " + nSongID
					+ " albumID is " + nAlbumID + " FileNotFoundException.");
					ex.printStackTrace();
				}
				bm = null;
			} finally {
				IoUtils.closeQuietly(pfd);
			}
		}
		
		if (DebugConfig.isDebugEnabled()) {
			Log.i("GodFather", "ThumbnailDownloader getArtworkFromFile songID is " + nSongID
					+ " albumID is " + nAlbumID + (bm != null ? " successful" : " failure"));
		}
		return bm;
	}
	
	/**
	 * Largest whole-number shrink factor that keeps a side above set. Each side that exceeds set
	 * but would drop below it lowers the candidate by one. For example, 1200x800 with set 500
	 * gives a candidate of 2; 800/2=400 is below 500, so the result is 1. Images smaller than set
	 * give 0, which becomes 1.
	 */
	private static int computeSampleSize(
			final BitmapFactory.Options options, final int set) {
		int w = options.outWidth;
		int h = options.outHeight;
		int candidate = Math.max(w / set, h / set);
		
		if (candidate == 0) {
			return 1;
		}
		if (candidate > 1) {
			if ((w > set) && (w / candidate) < set) {
				--candidate;
			}
			if ((h > set) && (h / candidate) < set) {
				--candidate;
			}
		}
		if (DebugConfig.isDebugEnabled()) {
			Log.d("GodFather", "ThumbnailDownloader computeSampleSize candidate is " + candidate);
		}

		return candidate;
	}
	
	public void onNetworkChanged(final APN apn)
	{
		// Called on an access-point change so later downloads do not reuse a client tied to the
		// old network.
		clientHolder.reset();
	}
	
	public void onMemoryWarning()
	{
		// Clears the round, middle, middlelocal, middlebyorig and middlebyvideo caches. Icon,
		// resuming and the remaining caches are kept.
		caches[10].clear();
		caches[2].clear();
		caches[4].clear();
		caches[6].clear();
		caches[7].clear();
		
		if (DebugConfig.isDebugEnabled()) {
			Log.d("GodFather", "ThumbnailDownloader onMemoryWarning");
		}
	}
	
	public byte[] bitmapToBytes(final Bitmap bitmap)
	{
		byte[] bytes = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
		if (stream != null) {
			try{
				// PNG is lossless, so the quality argument has no effect. An IOException while
				// flushing or closing leaves the result null.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				stream.flush();
				stream.close();
				bytes = stream.toByteArray();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(DebugConfig.isDebugEnabled()){
        	Log.d("GodFather", "ThumbnailDownloader getBitmapToByte " + (bytes != null ? "successful" : "failure"));
        }
		return bytes;
	}
}
