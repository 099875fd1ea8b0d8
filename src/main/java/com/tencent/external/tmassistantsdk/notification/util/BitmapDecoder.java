package com.tencent.external.tmassistantsdk.notification.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

	/**
	 * Decodes the bytes, halving the size until it fits maxWidth x maxHeight. A limit of 0 or
	 * less means no downscale. Returns null for null or undecodable data.
	 */
	public static Bitmap decodeSampled(byte[] data, int maxWidth, int maxHeight) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (maxWidth > 0 && maxHeight > 0) {
			while (opts.outWidth / sample > maxWidth || opts.outHeight / sample > maxHeight) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
