package com.tencent.external.tmassistantbase.jce;

/** The envelope of every request: the packed structure and the name of its command. */
public class Request {
	public String cmd;
	public byte[] body;
}
