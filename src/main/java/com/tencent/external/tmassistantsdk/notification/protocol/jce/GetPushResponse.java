package com.tencent.external.tmassistantsdk.notification.protocol.jce;

import java.util.ArrayList;

/** The push items found; ret 0 means success. */
public class GetPushResponse {
	public int ret;
	public ArrayList<PushItem> pushItemList;
}
