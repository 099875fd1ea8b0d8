/*
 * Holds URL key strings; the two flags are built once at class load from selfLinkKey, so
 * reassigning that non-final field later leaves them unchanged.
 */
package com.tencent.external.tmassistantsdk.notification.config;

public final class UrlParams {
	/**
	 * url标记，区分是否需要自跳的标志位, 默认是selflink
	 */
	public static String selfLinkKey = "selflink";
	
	public static String pushUpdateAppList = "push_update_app_list";
	
	public static String mobileAccel = "mobileaccel";
	
	public static String spaceClean = "spaceclean";
	
	/**
	 * 附加到url上的自跳标识, 标示url地址是否需要自跳转
	 */
	public static final String ampSelfLinkFlag   = "&" + selfLinkKey + "=1";
	public static final String questionSelfLinkFlag = "?" + selfLinkKey + "=1";
}
