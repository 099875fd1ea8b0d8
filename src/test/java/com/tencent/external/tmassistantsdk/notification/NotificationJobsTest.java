/*
 * Robolectric tests of the notification push jobs against a local SdkServer. setUp points
 * BaseHttpRequest at the server through a system property, clears both timer singletons and
 * installs the store package. Most tests seed state by writing the record map at push_config.txt
 * or saving a PushConfig. They then run a job or engine and check the notification posted under id
 * 115, the record map, started services or the server's stats. Asynchronous engine work is awaited
 * with waitFor; timer jobs are run directly with execute or sendManagerPush.
 */
package com.tencent.external.tmassistantsdk.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.external.tmassistantbase.common.ProtocolPackage;
import com.tencent.external.tmassistantbase.network.BaseHttpRequest;
import com.tencent.external.tmassistantbase.util.AppContext;
import com.tencent.external.tmassistantsdk.notification.config.PushConfigManager;
import com.tencent.external.tmassistantsdk.notification.engine.ConfigEngine;
import com.tencent.external.tmassistantsdk.notification.engine.PushEngine;
import com.tencent.external.tmassistantsdk.notification.engine.StatEngine;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.ActiveProcessConfig;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushConfig;
import com.tencent.external.tmassistantsdk.notification.push2.PushReporter;
import com.tencent.external.tmassistantsdk.notification.util.FileUtils;
import com.tencent.external.tmassistantsdk.notification.util.NotificationResources;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
	/**
	 * Package the jobs look for; timerPushesOnlyWithinItsRules removes it to show that its absence
	 * blocks a push.
	 */
	private static final String STORE = "com.tencent.android.qqdownloader";
	private Application app;
	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppContext.getInstance().setContext(app);
		// Port 0 lets the server pick a free port, and url() then gives the address to use.
		server = SdkServer.start(0);
		System.setProperty(BaseHttpRequest.SERVER_URL_PROPERTY, server.url());
		// Clears the static instances so job state from an earlier test does not carry over.
		PushTimerJob.instance = null;
		CallYYBServiceTimerJob.instance = null;
		installStore();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private void installStore() {
		PackageInfo store = new PackageInfo();
		store.packageName = STORE;
		shadowOf(app.getPackageManager()).installPackage(store);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Checks the condition first, then fails with "timed out" once 10 s have passed, sleeping
		// 20 ms between checks.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	private Notification posted() {
		// Null when nothing is posted under id 115.
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(115);
	}

	private static String recordPath() {
		return FileUtils.getConfigDir() + "/push_config.txt";
	}

	private static HashMap<String, String> record() {
		HashMap<String, String> record = FileUtils.readMap(recordPath());
		// A missing record file reads as an empty map, so lookups give null.
		return record == null ? new HashMap<String, String>() : record;
	}

	private static HashMap<String, String> map(String... keysAndValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Arguments pair up as key then value; an odd count throws on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static String ago(long seconds) {
		// A timestamp in milliseconds, as text; ago(61) is just past the 60 s interval of
		// config().
		return String.valueOf(System.currentTimeMillis() - seconds * 1000);
	}

	/** At most 2 shows, 60 s apart, all day long. */
	private static PushConfig config(Integer... switches) {
		PushConfig config = new PushConfig();
		config.upperTimes = 2;
		config.interval = 60;
		config.endTime = 23;
		// config() with no arguments gives an empty switch list.
		config.switchList = new ArrayList<Integer>(Arrays.asList(switches));
		return config;
	}

	private static void save(PushConfig config) {
		// Stores the config as serialized request bytes, as though it had come from the server.
		PushConfigManager.getInstance().savePushConfig(ProtocolPackage.buildRequest(config).body);
	}

	@Test
	public void configIsFetchedKeptAndStartsBothTimers() throws Exception {
		ConfigEngine.getInstance().requestConfig();
		waitFor(() -> PushTimerJob.getInstance().hasStarted() && CallYYBServiceTimerJob.getInstance().hasStarted());
		assertEquals(Arrays.asList(3, 4), PushConfigManager.getInstance().getPushConfig().switchList);
		assertEquals(1, PushConfigManager.getInstance().getActiveProcessConfig().switchStatus);
	}

	@Test
	public void pushItemsArePostedAsCardsOfTheirTemplateAndRecorded() throws Exception {
		save(config(3, 4));
		String[] layouts = {"notification_card2", "notification_card1", "notification_card3"};
		// Each request posts the next item, so showed_count runs 1, 2, 3 and each card uses its
		// item's layout.
		for (int i = 0; i < layouts.length; i++) {
			final String shown = String.valueOf(i + 1);
			PushEngine.getInstance().requestPush();
			waitFor(() -> shown.equals(record().get("showed_count")));
			assertEquals(NotificationResources.getLayoutId(layouts[i]), posted().contentView.getLayoutId());
		}
		assertNotNull(posted().bigContentView);
		// Item ids are kept colon-joined in show order.
		assertEquals("101:102:103", record().get("push_idlist"));

		// every item shown: the empty answer falls back to the manager push of switch 4; a day later the count goes on
		HashMap<String, String> record = record();
		// Moving the last show back a day lets a fourth show happen.
		record.put("last_showtime", ago(24 * 3600));
		FileUtils.writeMap(record, recordPath());
		PushEngine.getInstance().requestPush();
		waitFor(() -> "4".equals(record().get("showed_count")));
		assertEquals("垃圾堆积过多", posted().tickerText.toString());

		// the server serves the pictures its items name, and no other
		assertEquals(200, ((HttpURLConnection) new URL(server.url() + "img/101.png").openConnection()).getResponseCode());
		assertEquals(404, ((HttpURLConnection) new URL(server.url() + "img/none.png").openConnection()).getResponseCode());
	}

	private boolean timerPushes() {
		// Clears notifications and the manager config file, so each call starts from the same
		// state and posted() sees only this tick's result.
		app.getSystemService(NotificationManager.class).cancelAll();
		FileUtils.deleteFile(FileUtils.getManagerDir() + "/push_manager_config.txt");
		PushTimerJob.getInstance().execute();
		return posted() != null;
	}

	/**
	 * Starts from a passing state, then breaks one rule at a time: interval, count, notification
	 * permission, store app, and hours.
	 */
	@Test
	public void timerPushesOnlyWithinItsRules() {
		PushConfig config = config(4);
		save(config);
		assertTrue(timerPushes());
		assertFalse("interval", timerPushes());
		// Count 1 with the last show 61 s ago passes both the interval and the limit of 2.
		FileUtils.writeMap(map("showed_count", "1", "last_showtime", ago(61)), recordPath());
		assertTrue(timerPushes());
		FileUtils.writeMap(map("showed_count", "2", "last_showtime", ago(61)), recordPath());
		assertFalse("count", timerPushes());

		// Returns to a passing record so each following assert tests only one rule.
		FileUtils.writeMap(map("showed_count", "1", "last_showtime", ago(61)), recordPath());
		AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
		shadowOf(appOps).setMode(AppOpsManager.OP_POST_NOTIFICATION, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
		assertFalse("notifications off", timerPushes());
		shadowOf(appOps).setMode(AppOpsManager.OP_POST_NOTIFICATION, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		shadowOf(app.getPackageManager()).removePackage(STORE);
		assertFalse("store app missing", timerPushes());
		installStore();
		// Both bounds set to the next hour, e.g. 15 at 14:xx or 0 at 23:xx, so the current hour is
		// outside the window.
		config.startTime = config.endTime = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
		save(config);
		assertFalse("hours", timerPushes());
		config.startTime = 0;
		config.endTime = 23;
		save(config);
		assertTrue(timerPushes());
	}

	@Test
	public void managerPushPicksItemByItsThresholds() {
		// Two items, each with a gap and a title whose $para is filled in; the asserts show type 2
		// reporting memory use and type 4 reporting rubbish size.
		FileUtils.writeBytes(("{\"pushMsgList\":[{\"type\":2,\"timeGap\":8,\"contextList\":[{\"title\":\"内存已用$para\",\"context\":\"加速\"}]},"
				+ "{\"type\":4,\"timeGap\":6,\"contextList\":[{\"title\":\"垃圾$para\",\"context\":\"清理\"}]}]}").getBytes(),
				FileUtils.getManagerDir() + "/push_manager.txt");
		String thresholds = FileUtils.getManagerDir() + "/push_manager_config.txt";
		// The memory threshold is 50; the last scan found 3 GB (3L << 30) against a 4 GB rubbish
		// threshold.
		FileUtils.writeMap(map("mem_push_threshold", "50", "last_rubblish_scan_size", String.valueOf(3L << 30),
				"rubblish_push_threshold", String.valueOf(4L << 30)), thresholds);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 1 GB free of 4 GB means 75% used.
		memory.availMem = 1L << 30;
		memory.totalMem = 4L << 30;
		shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		// 3 of 4 GB in use, above the 50% threshold; the scanned rubbish below its threshold
		PushTimerJob.getInstance().sendManagerPush();
		assertEquals("内存已用75%", posted().tickerText.toString());

		// the memory push waits for its gap; the rubbish now over its threshold
		HashMap<String, String> map = FileUtils.readMap(thresholds);
		// Lowering the rubbish threshold to 1 GB puts the 3 GB scan over it.
		map.put("rubblish_push_threshold", String.valueOf(1L << 30));
		FileUtils.writeMap(map, thresholds);
		PushTimerJob.getInstance().sendManagerPush();
		assertEquals("垃圾3.0GB", posted().tickerText.toString());

		app.getSystemService(NotificationManager.class).cancelAll();
		// Both items were just shown, so neither is posted.
		PushTimerJob.getInstance().sendManagerPush();
		assertNull("both within their gaps", posted());
	}

	@Test
	public void callerJobStartsStoreServiceWithinItsLimits() {
		ActiveProcessConfig config = new ActiveProcessConfig();
		config.upperTimes = 1;
		config.interval = 60;
		config.endTime = 24;
		// Allows one call, 60 s apart, over the whole day.
		PushConfigManager.getInstance().saveCallerConfig(ProtocolPackage.buildRequest(config).body);
		// Seeds push keys so the assert below shows the caller job adds called_count without
		// dropping them.
		FileUtils.writeMap(map("showed_count", "2", "push_idlist", "7"), recordPath());
		CallYYBServiceTimerJob.getInstance().execute();
		assertEquals(new ComponentName(STORE, "com.tencent.assistant.sdk.SDKSupportService"),
				shadowOf(app).getNextStartedService().getComponent());
		HashMap<String, String> record = record();
		assertEquals(Arrays.asList("1", "2", "7"),
				Arrays.asList(record.get("called_count"), record.get("showed_count"), record.get("push_idlist")));

		CallYYBServiceTimerJob.getInstance().execute();
		assertNull("interval", shadowOf(app).getNextStartedService());
		// Passes the interval, leaving only the limit of one call to block the third run.
		record.put("last_calltime", ago(61));
		FileUtils.writeMap(record, recordPath());
		CallYYBServiceTimerJob.getInstance().execute();
		assertNull("count", shadowOf(app).getNextStartedService());
	}

	/**
	 * Reads a private field by reflection; a missing field fails the test instead of throwing a
	 * checked exception.
	 */
	private static Object pending(Object engine, String field) {
		try {
			Field request = engine.getClass().getDeclaredField(field);
			request.setAccessible(true);
			return request.get(engine);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void enginesTakeNewRequestsAfterFailedOnes() throws Exception {
		// a stored push config without a switch list
		PushConfig config = config();
		config.switchList = null;
		save(config);
		PushEngine.getInstance().requestPush();
		// the server down
		System.setProperty(BaseHttpRequest.SERVER_URL_PROPERTY, "http://127.0.0.1:1/");
		ConfigEngine.getInstance().requestConfig();
		PushReporter.getInstance().reportRealtime(3, "101|show");
		// Both engines clear their pending request after the failure, which is what lets them
		// accept the requests below.
		waitFor(() -> pending(ConfigEngine.getInstance(), "configRequest") == null
				&& pending(StatEngine.getInstance(), "statRequest") == null);

		System.setProperty(BaseHttpRequest.SERVER_URL_PROPERTY, server.url());
		ConfigEngine.getInstance().requestConfig();
		PushReporter.getInstance().reportRealtime(3, "101|click");
		// The new config request starts the push timer, and the new report reaches the restored
		// server.
		waitFor(() -> PushTimerJob.getInstance().hasStarted() && !server.stats().isEmpty());
		PushEngine.getInstance().requestPush();
		waitFor(() -> posted() != null);
	}

	@Test
	public void cardWithoutStyleConfigKeepsItsTextSizes() {
		NotificationSender sender = NotificationSender.getInstance();
		NotificationSender.StyleConfig style = sender.styleConfig;
		// Restored in finally so later tests see the original style.
		sender.styleConfig = null;
		try {
			PushTimerJob.getInstance().sendManagerPush();
		} finally {
			sender.styleConfig = style;
		}
		// Inflates the RemoteViews into real views so text sizes can be read.
		View card = posted().contentView.apply(app, new FrameLayout(app));
		assertTrue(((TextView) card.findViewById(NotificationResources.getViewId("title"))).getTextSize() > 0);
		assertTrue(((TextView) card.findViewById(NotificationResources.getViewId("content"))).getTextSize() > 0);
	}

	@Test
	public void realtimeReportReachesServer() throws Exception {
		PushReporter.getInstance().reportRealtime(3, "101|click");
		waitFor(() -> !server.stats().isEmpty());
		// The server records each report as its type plus its list of records.
		assertEquals("[{\"type\":3,\"records\":[\"101|click\"]}]", server.stats().toString());
	}

	@Test
	public void tapOnCardReachesServiceWithItsAction() throws Exception {
		PushTimerJob.getInstance().sendManagerPush();
		Notification card = posted();
		// Clicking the inflated view fires its pending intent, which starts a service with the
		// button flag and action.
		card.contentView.apply(app, new FrameLayout(app)).findViewById(NotificationResources.getViewId("rightButton")).performClick();
		Intent button = shadowOf(app).getNextStartedService();
		assertTrue(button.getBooleanExtra("notification_push_from_right_button", false));
		assertEquals("tmast://spaceclean", button.getStringExtra("notification_action"));

		card.contentIntent.send();
		Intent body = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, NotificationService.class), body.getComponent());
		// Running the service with the body intent removes the card and opens the action's URI in
		// the store package.
		Robolectric.buildService(NotificationService.class, body).create().startCommand(0, 1);
		assertNull(posted());
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("tmast://spaceclean"), open.getData());
		assertEquals(STORE, open.getPackage());
	}
}
