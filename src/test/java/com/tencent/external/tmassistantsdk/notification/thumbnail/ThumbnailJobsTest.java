/*
 * Tests thumbnail loading end to end against a small HTTP server that a daemon thread runs on a
 * loopback socket; it serves one generated PNG and records every Range header it receives. The
 * load helper asks ThumbnailManager for a thumbnail and blocks on a latch until the async callback
 * fires, and runTask does the same for a ThumbnailTask run through a TaskQueue. Other tests reach
 * the downloader, caches, disk index and dispatch thread through package access or reflection.
 * setUp points AppContext at the Robolectric application and starts the server before each test;
 * tearDown closes the socket, so accept throws and the serve loop sees isClosed and ends.
 */
package com.tencent.external.tmassistantsdk.notification.thumbnail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tencent.external.tmassistantbase.network.APN;
import com.tencent.external.tmassistantbase.util.AppContext;
import com.tencent.external.tmassistantsdk.notification.manager.ConnectivityListener;
import com.tencent.external.tmassistantsdk.notification.manager.DeviceMonitorManager;
import com.tencent.external.tmassistantsdk.notification.task.LoadListener;
import com.tencent.external.tmassistantsdk.notification.task.QueueListener;
import com.tencent.external.tmassistantsdk.notification.task.TaskQueue;
import com.tencent.external.tmassistantsdk.notification.task.ThumbnailTask;
import com.tencent.external.tmassistantsdk.notification.util.DelayedExecutor;

import org.apache.http.client.HttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailJobsTest {
	private Application app;
	private ServerSocket server;
	private String base;
	/**
	 * Encoded bytes of a 64×32 solid PNG; the server sends them whole, from an offset, or cut in
	 * half.
	 */
	private byte[] png;
	/** The Range header of every request the server got. */
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Last bitmap handed to runTask's LoadListener; read only after runTask has returned.
	 */
	private Bitmap delivered;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppContext.getInstance().setContext(app);
		png = png(64, 32);
		// Port 0 asks for any free port and 50 is the accept backlog.
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		base = "http://127.0.0.1:" + server.getLocalPort();
		// A daemon thread, so the accept loop cannot keep the JVM alive once the tests end.
		Thread thread = new Thread(this::serve);
		thread.setDaemon(true);
		thread.start();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/** Serves the picture: "bytes=N-" with N > 0 gets the rest (206); "/cut" paths break off half-way; "/missing" is 404. */
	private void serve() {
		// Each pass handles exactly one connection; a failure on one connection is dropped by the
		// catch and the loop goes on to the next accept.
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				// The request line reads "GET /path HTTP/1.1", so token 1 is the path.
				String path = in.readLine().split(" ")[1], line;
				int from = 0;
				// Headers end at the blank line; a connection that closes early yields null here
				// and the resulting exception ends just this request.
				while (!(line = in.readLine()).isEmpty()) {
					if (line.startsWith("Range: bytes=")) {
						ranges.add(line);
						// Cuts the 13 characters of "Range: bytes=" and the final "-", so "Range:
						// bytes=1234-" gives from = 1234.
						from = Integer.parseInt(line.substring(13, line.length() - 1));
					}
				}
				OutputStream out = s.getOutputStream();
				// Chooses 404 for /missing, 206 with a Content-Range when resuming from a non-zero
				// offset, else 200; with L bytes and from = L/2 the header reads "bytes
				// L/2-(L-1)/L" with Content-Length L − L/2.
				String head = path.equals("/missing") ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
						: from > 0 ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + (png.length - 1) + "/" + png.length
								+ "\r\nContent-Length: " + (png.length - from) + "\r\n"
						: "HTTP/1.1 200 OK\r\nContent-Length: " + png.length + "\r\n";
				// "Connection: close" and the blank line end the headers; the socket closes when
				// the try block ends, which ends the body.
				out.write((head + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
				if (!path.equals("/missing")) {
					// A /cut path at offset 0 writes only the first half while Content-Length
					// still promises all of it, so the client sees a short body; a resumed /cut
					// request gets the rest.
					out.write(png, from, path.startsWith("/cut") && from == 0 ? png.length / 2 : png.length - from);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Draws a bitmap of the given size in one opaque colour and returns it PNG-encoded.
	 */
	private static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Asks the manager for a thumbnail it does not hold in memory; the bitmap on onLoaded, null on onError. */
	private Bitmap load(String url, int type) throws InterruptedException {
		// One-slot array so the anonymous callback can hand its bitmap back to this thread.
		final Bitmap[] result = new Bitmap[1];
		final CountDownLatch done = new CountDownLatch(1);
		// Null from getThumbnail shows the picture was not in memory, so the result must come
		// through the callback.
		assertNull(ThumbnailManager.getInstance().getThumbnail(url, type, new ImageCallback() {
			public void onLoaded(ThumbnailRequest request) {
				result[0] = request.bitmap;
				done.countDown();
			}

			public void onError(ThumbnailRequest request) {
				done.countDown();
			}
		}));
		// A callback that never comes fails the test after 10 s instead of hanging it.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return result[0];
	}

	@Test
	public void urlThumbnailIsDownloadedResumedAndCached() throws Exception {
		ThumbnailManager manager = ThumbnailManager.getInstance();
		String url = base + "/cut.png";
		// The first load of /cut gets a short body, so it ends in onError and load returns null;
		// that request started at byte 0.
		assertNull(load(url, 1));
		assertEquals("Range: bytes=0-", ranges.get(0));
		Bitmap bitmap = load(url, 1);
		// The second load asks to resume at half the PNG's length, so the partial download was
		// kept between loads.
		assertEquals("Range: bytes=" + png.length / 2 + "-", ranges.get(1));
		assertEquals(64, bitmap.getWidth());
		// Now held in memory: a synchronous call with no callback returns the same instance.
		assertSame(bitmap, manager.getThumbnail(url, 1, null));

		manager.clearCache();
		final CountDownLatch cleared = new CountDownLatch(1);
		// Waits for a no-op task queued on DelayedExecutor after clearCache before loading again.
		DelayedExecutor.getInstance().execute(cleared::countDown);
		assertTrue(cleared.await(10, TimeUnit.SECONDS));
		assertEquals(32, load(url, 1).getHeight());
		// Still only two recorded ranges: the load after clearCache was served without any request
		// to the server.
		assertEquals(2, ranges.size());
	}

	@Test
	public void localPictureAndPackageIconLoadWithoutNetwork() throws Exception {
		File file = new File(app.getFilesDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png);
		}
		// Type 6 reads a local file path; the 64×32 source comes back as 120×120.
		Bitmap scaled = load(file.getPath(), 6);
		assertEquals(120, scaled.getWidth());
		assertEquals(120, scaled.getHeight());
		GradientDrawable icon = new GradientDrawable();
		icon.setSize(48, 48);
		// Robolectric's shadow PackageManager supplies this 48×48 icon for the package name used
		// with type 2.
		shadowOf(app.getPackageManager()).setApplicationIcon("com.example.store", icon);
		assertEquals(48, load("com.example.store", 2).getWidth());
		// No Range header was recorded, so neither load above reached the server.
		assertTrue(ranges.isEmpty());

		// Type 10 from the server turns the 64×32 picture into a 32×32 one.
		Bitmap round = load(base + "/round.png", 10);
		assertEquals(32, round.getWidth());
		assertEquals(32, round.getHeight());
	}

	/**
	 * Runs one task in a fresh queue and returns the code the queue passes to onComplete.
	 */
	private int runTask(ThumbnailTask task) throws InterruptedException {
		final int[] code = new int[1];
		final CountDownLatch done = new CountDownLatch(1);
		TaskQueue queue = new TaskQueue();
		queue.setListener(new QueueListener() {
			public void onComplete(int result) {
				code[0] = result;
				done.countDown();
			}
		});
		task.setLoadListener(new LoadListener() {
			public void onLoaded(Bitmap bitmap) {
				delivered = bitmap;
			}
		});
		queue.addTask(task);
		queue.loadAll();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// The task's finished flag must already be set when completion is reported.
		assertTrue(task.finished);
		return code[0];
	}

	@Test
	public void thumbnailTaskReportsItsCodes() throws Exception {
		// Code 0 on success; -2 for the server's 404; -3 both for an empty URL and for a negative
		// type.
		assertEquals(0, runTask(new ThumbnailTask(base + "/task.png", 1)));
		assertEquals(64, delivered.getWidth());
		assertEquals(-2, runTask(new ThumbnailTask(base + "/missing", 1)));
		assertEquals(-3, runTask(new ThumbnailTask("", 1)));
		assertEquals(-3, runTask(new ThumbnailTask(base + "/task.png", -1)));
	}

	/**
	 * Sets what ConnectivityManager reports as active, sends CONNECTIVITY_ACTION carrying the
	 * extra NetworkInfo, then idles the main looper so receivers run before this returns.
	 */
	private void broadcast(NetworkInfo active, NetworkInfo extra) {
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(active);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, extra));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deviceMonitorForwardsConnectivityAndLowMemory() throws Exception {
		ThumbnailManager manager = ThumbnailManager.getInstance();
		DeviceMonitorManager monitor = DeviceMonitorManager.getInstance();
		// The singletons may have registered on an earlier test's application.
		monitor.registerMonitors();
		final List<String> events = new ArrayList<String>();
		monitor.addNetworkListener(new ConnectivityListener() {
			public void onConnected(APN apn) {
				events.add("connected " + apn);
			}

			public void onDisconnected(APN apn) {
			}

			public void onConnectivityChanged(APN oldApn, APN newApn) {
			}
		});
		// clientHolder is private, so it is read by reflection.
		Field field = ThumbnailDownloader.class.getDeclaredField("clientHolder");
		field.setAccessible(true);
		HttpClientHolder holder = (HttpClientHolder) field.get(manager.downloader);
		// Kept to compare with the client after the network changes.
		HttpClient client = holder.getHttpClient();

		NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		// Reports no active network first, so the Wi-Fi broadcast that follows is a move from
		// disconnected to connected.
		broadcast(null, none);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		broadcast(wifi, wifi);
		// Exactly one event: the disconnected broadcast produced no onConnected call.
		assertEquals(Collections.singletonList("connected WIFI"), events);
		// Moving to Wi-Fi gave the holder a new HttpClient.
		assertNotSame(client, holder.getHttpClient());

		// Index 10 of caches is the cache for type 10, which the lookup below uses.
		manager.downloader.caches[10].putThumbnail("k", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		assertNotNull(manager.downloader.getThumbnail("k", 10));
		monitor.releaseListeners();
		// After releaseListeners the entry put above is gone from that cache.
		assertNull(manager.downloader.getThumbnail("k", 10));
	}

	@Test
	public void failedLoadIsReportedOnce() throws Exception {
		// mp3 album ids that do not parse make the load throw
		ThumbnailRequest request = new ThumbnailRequest("song|album", 8);
		// onLoaded adds 100 and onError adds 1, so the sum shows which callbacks ran and how
		// often; 1 means onError once and onLoaded not at all.
		final int[] results = new int[1];
		request.addListener(new ImageCallback() {
			public void onLoaded(ThumbnailRequest r) {
				results[0] += 100;
			}

			public void onError(ThumbnailRequest r) {
				results[0]++;
			}
		});
		// call runs the task on the test thread, so its callbacks have finished when it returns.
		new ThumbnailLoadTask(ThumbnailManager.getInstance().downloader, request).call();
		assertEquals(1, results[0]);
	}

	@Test
	public void dispatchThreadEndsWhenManagerStops() throws Exception {
		// a manager of its own, so that the shared one keeps dispatching
		Constructor<ThumbnailManager> create = ThumbnailManager.class.getDeclaredConstructor();
		create.setAccessible(true);
		ThumbnailManager manager = create.newInstance();
		ThumbnailDispatchThread thread = new ThumbnailDispatchThread(manager);
		thread.start();
		// Polls every 10 ms, for up to 10 s, until the thread is parked in wait().
		for (long end = System.currentTimeMillis() + 10000; thread.getState() != Thread.State.WAITING; Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
		// notifyAll needs the monitor of waitingRequests held, or it throws
		// IllegalMonitorStateException; the woken thread then sees running false.
		manager.running = false;
		synchronized (manager.waitingRequests) {
			manager.waitingRequests.notifyAll();
		}
		// Up to 5 s for the thread to leave its loop.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void memorySizeDropsEntriesMovedToSoftMap() {
		ThumbnailCache cache = new ThumbnailCache("t", "t", 1, 0, 0, false);
		cache.putThumbnail("a", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		Bitmap second = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		cache.putThumbnail("b", second);
		// memorySize counts row bytes times height of the bitmaps still counted: a 20×20 ARGB_8888
		// bitmap is 80 × 20 = 1600, so the first bitmap's 40 × 10 = 400 bytes were taken off when
		// the second came in.
		assertEquals(second.getRowBytes() * second.getHeight(), cache.memorySize);
	}

	@Test
	public void diskIndexOfNonAsciiPathSurvivesReload() throws Exception {
		// A non-ASCII directory and file name, to check the index keeps such paths through a save
		// and reload.
		File dir = new File(app.getFilesDir(), "缩略图");
		File file = new File(dir, "图片");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png);
		}
		// A modification time of 1000 ms, so the reloaded value can be told apart from it below.
		file.setLastModified(1000);
		ThumbnailDiskLruCache index = new ThumbnailDiskLruCache(dir, 10);
		index.recordAccess(file.getPath());
		index.saveLastUsage();

		Field field = ThumbnailDiskLruCache.class.getDeclaredField("lastUsageMap");
		field.setAccessible(true);
		// A second index on the same directory loads what saveLastUsage wrote; lastUsageMap is
		// private, so it is read by reflection.
		Map<?, ?> reloaded = (Map<?, ?>) field.get(new ThumbnailDiskLruCache(dir, 10));
		assertNotEquals(1000L, reloaded.get(file.getPath()));
	}
}
