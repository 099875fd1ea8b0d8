package com.tencent.external.tmassistantsdk.notification.thumbnail;

/**
 * Told the outcome of a thumbnail request; the bitmap is in request.bitmap.
 */
public interface ImageCallback
{
	void onLoaded(ThumbnailRequest request);

	void onError(ThumbnailRequest request);
}
