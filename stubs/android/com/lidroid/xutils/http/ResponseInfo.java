/*
 * Stand-in for xUtils 2's ResponseInfo (not served by any registry): what a successful
 * request hands to RequestCallBack.onSuccess; result holds the response body as a String.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
