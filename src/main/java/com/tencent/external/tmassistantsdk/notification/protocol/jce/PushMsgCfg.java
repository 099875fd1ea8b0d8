package com.tencent.external.tmassistantsdk.notification.protocol.jce;

import java.util.ArrayList;

/** The manager push texts (push_manager.txt, JSON). */
public class PushMsgCfg {
	public ArrayList<PushMsgItem> pushMsgList;
}
