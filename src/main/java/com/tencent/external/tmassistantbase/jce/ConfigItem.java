package com.tencent.external.tmassistantbase.jce;

/** One setting: its type and its packed configuration. */
public class ConfigItem {
	public int type;
	public byte[] configuration;
}
