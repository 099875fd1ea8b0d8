package com.tencent.external.tmassistantsdk.notification.engine;

import com.tencent.external.tmassistantsdk.notification.protocol.jce.ActiveProcessConfig;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushConfig;

/** After the push config's delay: hands the config back to the engine, which may start the push timer. */
class PushConfigDelayTask implements Runnable {
	private final ConfigEngine engine;
	private final PushConfig config;

	PushConfigDelayTask(ConfigEngine engine, PushConfig config) {
		this.engine = engine;
		this.config = config;
	}

	@Override
	public void run() {
		engine.handlePushConfigDelayed(config, config.switchList);
	}
}

/** After the caller config's delay: hands its switch to the engine, which may start the caller timer. */
class CallerConfigDelayTask implements Runnable {
	private final ConfigEngine engine;
	private final ActiveProcessConfig config;

	CallerConfigDelayTask(ConfigEngine engine, ActiveProcessConfig config) {
		this.engine = engine;
		this.config = config;
	}

	@Override
	public void run() {
		engine.handleCallerSetDelayed(config.switchStatus);
	}
}
