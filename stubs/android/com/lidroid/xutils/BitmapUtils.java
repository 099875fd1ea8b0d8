/*
 * Stand-in for xUtils 2's BitmapUtils (not served by any registry): display() loads a picture
 * into an ImageView through Glide 3.7, from an http(s) URL, a file path or an "assets/..." URI
 * (a file under the app's assets). A failed load shows the configured failure image; unless
 * told to show the original, the picture is scaled down to the view's size. As in xUtils, the
 * view's tag stays the caller's: the load in progress is kept beside the view, not in its tag.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	private static final String ASSETS_PREFIX = "assets/";
	private static final Map<ImageView, Request> loads = new WeakHashMap<ImageView, Request>();

	private final Context context;
	private int loadFailedImage;
	private boolean showOriginal;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		this.loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
		return this;
	}

	public void display(ImageView container, String uri) {
		if (uri != null && uri.startsWith(ASSETS_PREFIX)) {
			uri = "file:///android_asset/" + uri.substring(ASSETS_PREFIX.length());
		}
		DrawableRequestBuilder<String> request = Glide.with(context).load(uri);
		if (loadFailedImage != 0) {
			request = request.error(loadFailedImage);
		}
		if (showOriginal) {
			request = request.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
		}
		request.into(new GlideDrawableImageViewTarget(container) {
			@Override
			public void setRequest(Request request) {
				loads.put(view, request);
			}

			@Override
			public Request getRequest() {
				return loads.get(view);
			}
		});
	}
}
