/*
 * Stand-in for bm-x's PhotoView (not served by any registry): an ImageView whose enable()
 * turns on pinch zoom (up to 4x; back at the fitted size it is centred again) and, while
 * zoomed in, dragging the picture. A tap that neither zoomed nor dragged still clicks.
 */
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private boolean enabled;
	private float zoom = 1f;
	private boolean moved;
	private ScaleType fitType;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector dragDetector;

	public PhotoView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, detector.getScaleFactor()));
				toMatrixMode();
				zoom *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				moved = true;
				if (zoom <= 1.001f) {
					setScaleType(fitType); // back at the fitted size: centred again
				} else {
					setImageMatrix(matrix);
				}
				return true;
			}
		});
		dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (zoom > 1f && !scaleDetector.isInProgress()) {
					matrix.postTranslate(-dx, -dy);
					setImageMatrix(matrix);
					moved = true;
				}
				return true;
			}
		});
	}

	/** Turns on pinch zoom and drag. */
	public void enable() {
		enabled = true;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(scaleType);
		if (scaleType != ScaleType.MATRIX) {
			zoom = 1f;
		}
	}

	private void toMatrixMode() {
		if (getScaleType() != ScaleType.MATRIX) {
			fitType = getScaleType();
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enabled) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			moved = false;
			// a zoomed picture keeps the drag instead of a surrounding pager
			getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
		}
		scaleDetector.onTouchEvent(event);
		dragDetector.onTouchEvent(event);
		if (moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		super.onTouchEvent(event);
		return true;
	}
}
