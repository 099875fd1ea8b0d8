package com.tencent.external.tmassistantsdk.notification.protocol.jce;

/** The right button of a card: its label and the action it opens. */
public class Button {
	public String content;
	public String actionUrl;
}
