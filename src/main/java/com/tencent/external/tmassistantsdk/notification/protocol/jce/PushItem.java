package com.tencent.external.tmassistantsdk.notification.protocol.jce;

import java.util.ArrayList;

/** One push: its card template, texts, action, button and pictures. */
public class PushItem {
	public long id;
	public int type;
	public int pushTemplate;
	public String title;
	public String content;
	public String detailContent;
	public String actionUrl;
	public Button button;
	public ImgInfo imgInfo;
	public ArrayList<ImgInfo> iconUrlList;
}
