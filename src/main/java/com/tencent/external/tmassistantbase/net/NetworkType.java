/*
 * The classes NetworkUtils assigns. UNKNOWN covers a failed lookup and connections that are
 * neither wifi nor mobile.
 */
package com.tencent.external.tmassistantbase.net;

public enum NetworkType {
	UNKNOWN, NO_NETWORK, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G
}
