package com.tencent.external.tmassistantsdk.notification.protocol.jce;

import java.util.ArrayList;
import java.util.HashMap;

/** Asks for push items of the types in typeMap, leaving out the shown ids in idList. */
public class GetPushRequest {
	public HashMap<Integer, Integer> typeMap;
	public ArrayList<Long> idList;
}
