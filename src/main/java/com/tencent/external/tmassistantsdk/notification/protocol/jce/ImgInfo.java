package com.tencent.external.tmassistantsdk.notification.protocol.jce;

/** A picture: type 1 a picture url, 2 an installed package's icon by package name (see ThumbnailRequest.convertType). */
public class ImgInfo {
	public int type;
	public String data;
}
