package com.tencent.external.tmassistantsdk.notification.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapCropper {

	/**
	 * Centre-crops the bitmap to width x height in the given config. A bitmap already of that
	 * size is returned as it is.
	 */
	public static Bitmap crop(Bitmap src, int width, int height, Bitmap.Config config) {
		if (src.getWidth() == width && src.getHeight() == height) {
			return src;
		}
		Bitmap out = Bitmap.createBitmap(width, height, config);
		new Canvas(out).drawBitmap(src, (width - src.getWidth()) / 2f, (height - src.getHeight()) / 2f, null);
		return out;
	}

	/** Draws any drawable (adaptive icons included) into a bitmap of its intrinsic size. */
	public static Bitmap fromDrawable(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap fromBytes(byte[] data) {
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
