package com.tencent.external.tmassistantsdk.notification.protocol.jce;

import java.util.ArrayList;

/** When pushes may be shown: at most upperTimes in all, interval seconds apart, between the hours startTime and endTime; switchList holds the push types asked for (4: the manager push); delayTime is the wait in ms before the push timer starts. */
public class PushConfig {
	public int upperTimes;
	public int interval;
	public ArrayList<Integer> switchList;
	public int startTime;
	public int endTime;
	public int delayTime;
	public ArrayList<String> romWhiteList;
}
