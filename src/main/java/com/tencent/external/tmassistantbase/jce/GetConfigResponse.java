package com.tencent.external.tmassistantbase.jce;

import java.util.ArrayList;

/** The settings asked for; ret 0 means success. */
public class GetConfigResponse {
	public int ret;
	public ArrayList<ConfigItem> settingList;
}
