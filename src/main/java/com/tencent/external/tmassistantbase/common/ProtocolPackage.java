package com.tencent.external.tmassistantbase.common;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.external.tmassistantbase.jce.Request;
import com.tencent.external.tmassistantbase.jce.Response;

import java.nio.charset.Charset;

/**
 * Packs the structures the SDK exchanges with its server. Every structure travels as the UTF-8
 * bytes of its JSON form; a request goes inside a Request envelope whose cmd is the structure's
 * class name, an answer comes inside a Response envelope.
 */
public class ProtocolPackage {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Gson GSON = new Gson();

	public static Request buildRequest(Object struct) {
		Request request = new Request();
		request.cmd = struct.getClass().getSimpleName();
		request.body = toBytes(struct);
		return request;
	}

	public static byte[] serializeRequest(Request request) {
		return toBytes(request);
	}

	public static Response unpackResponse(byte[] data) {
		return (Response) bytesToJceStruct(data, Response.class);
	}

	public static Object unpackJceResponse(byte[] data, Class<?> type) {
		return bytesToJceStruct(data, type);
	}

	/** The structure of the given class that the bytes hold; null for null or unreadable bytes. */
	public static Object bytesToJceStruct(byte[] data, Class<?> type) {
		if (data == null) {
			return null;
		}
		try {
			return GSON.fromJson(new String(data, UTF8), type);
		} catch (JsonParseException e) {
			return null;
		}
	}

	private static byte[] toBytes(Object struct) {
		return GSON.toJson(struct).getBytes(UTF8);
	}
}
