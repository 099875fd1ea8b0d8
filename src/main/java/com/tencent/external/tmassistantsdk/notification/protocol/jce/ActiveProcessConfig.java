package com.tencent.external.tmassistantsdk.notification.protocol.jce;

/** When the store app's service may be called: at most upperTimes, interval seconds apart, from the hour startTime until endTime; switchStatus 1 turns the calls on; delayTime is the wait in ms before the timer starts. */
public class ActiveProcessConfig {
	public int upperTimes;
	public int interval;
	public int startTime;
	public int endTime;
	public int delayTime;
	public int switchStatus;
}
