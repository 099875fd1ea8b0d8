package com.tencent.external.tmassistantsdk.notification.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One background thread that runs the SDK's deferred work in the order it was handed over.
 */
public class DelayedExecutor {

	private static DelayedExecutor instance;
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	public static synchronized DelayedExecutor getInstance() {
		if (instance == null) {
			instance = new DelayedExecutor();
		}
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}

	public void postDelayed(Runnable task, long delayMillis) {
		executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
	}
}
