/*
 * Stand-in for xUtils 2's HttpRequest (not served by any registry): only its HttpMethod
 * enum is used, with the two methods the app sends.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST
	}
}
