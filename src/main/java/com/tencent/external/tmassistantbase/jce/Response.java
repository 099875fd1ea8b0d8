package com.tencent.external.tmassistantbase.jce;

/** The envelope of every answer: the packed answer structure. */
public class Response {
	public byte[] body;
}
