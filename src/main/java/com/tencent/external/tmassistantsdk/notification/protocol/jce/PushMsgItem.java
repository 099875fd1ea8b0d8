package com.tencent.external.tmassistantsdk.notification.protocol.jce;

import java.util.ArrayList;

/**
 * One kind of manager push (type 2 memory, 4 cleanup): the hours between two of them and the
 * texts to pick from.
 */
public class PushMsgItem {
	public int type;
	public double timeGap;
	public ArrayList<Text> contextList;

	/** A title with its content text. */
	public static class Text {
		public String title;
		public String context;
	}
}
