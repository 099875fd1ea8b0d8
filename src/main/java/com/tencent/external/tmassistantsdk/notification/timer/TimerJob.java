package com.tencent.external.tmassistantsdk.notification.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * A job that, once started, runs its work on the main thread at once and then every getPeriod()
 * seconds. It starts only once.
 */
public abstract class TimerJob {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, getPeriod() * 1000L);
			execute();
		}
	};

	public synchronized void start() {
		if (!started) {
			started = true;
			handler.post(tick);
		}
	}

	public synchronized boolean hasStarted() {
		return started;
	}

	/** The work of one run. */
	public abstract void execute();

	/** Seconds between two runs. */
	public abstract long getPeriod();
}
