/*
 * A custom view that draws a column of strings and moves them with touch. The gesture detector
 * turns drags into doScroll calls. Flings and the snap to the nearest row run through the
 * Scroller, which computeScroll replays frame by frame as deltas into the same doScroll.
 * currentItem and scrollingOffset together fix what is drawn. doScroll keeps scrollingOffset
 * within half a row by moving currentItem, and justify animates whatever offset remains back to
 * zero.
 */
package timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 滚轮选择控件：上下拖动或快速滑动选择一项，松手后对齐到最近一项（对齐动画用 setInterpolator 给的插值器）。
 * 中间一行为当前项；循环时首尾相接。
 */
public class WheelView extends View {
	/**
	 * Sets the measured height in rows; onDraw also paints one extra row above and below so partly
	 * scrolled rows show at the edges.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Duration of the snap animation, in milliseconds.
	 */
	private static final int JUSTIFY_DURATION = 400;

	private StrericWheelAdapter adapter;
	private int currentItem;
	private boolean isCyclic;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private int scrollingOffset;	// 当前项偏离中线的像素，向下为正，不超过半项
	private int lastScrollY;
	private int itemHeight;
	private Paint itemPaint, centerPaint, linePaint;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().scaledDensity;
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(18 * density);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		centerPaint = new Paint(itemPaint);
		centerPaint.setColor(Color.BLACK);
		centerPaint.setFakeBoldText(true);
		linePaint = new Paint();
		linePaint.setColor(0xFFBBBBBB);
		linePaint.setStrokeWidth(density);
		// A row is twice the text size, e.g. 18 sp at scaled density 2 gives 36 px text and 72 px
		// rows.
		itemHeight = (int) (itemPaint.getTextSize() * 2);
		scroller = new Scroller(context);
		// gestureListener is a field initializer, so it is already set when the constructor body
		// runs.
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press enabled, a finger held still would stop further moves from being
		// reported as scrolls.
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(StrericWheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// Wraps any index into range, e.g. -1 with 12 items gives ((-1 % 12) + 12) % 12 = 11.
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Stops a running fling or snap, which would otherwise carry the wheel off the new item.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		currentItem = index;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	/**
	 * Requires an adapter with at least one item.
	 */
	public String getCurrentItemValue() {
		return adapter.getItem(currentItem);
	}

	// 移动 delta 像素；越过半项就换当前项，使当前项总是离中线最近的一项
	private void doScroll(int delta) {
		// Requires a non-empty adapter; the cyclic modulo would divide by zero.
		int n = adapter.getItemsCount();
		scrollingOffset += delta;
		// Example with 72 px rows, currentItem 5, offset 0 and delta +100: offset 100, count
		// round(1.39) = 1, pos 4, offset becomes 28. Dragging down selects the previous item.
		int count = Math.round((float) scrollingOffset / itemHeight);
		int pos = currentItem - count;
		if (isCyclic) {
			pos = (pos % n + n) % n;
		} else if (pos < 0) {
			// At the ends, only the steps actually taken are subtracted from the offset.
			count = currentItem;
			pos = 0;
		} else if (pos >= n) {
			count = currentItem - n + 1;
			pos = n - 1;
		}
		scrollingOffset -= count * itemHeight;
		// 不循环时到了两端不能再拉出去
		if (!isCyclic && ((pos == 0 && scrollingOffset > 0) || (pos == n - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		currentItem = pos;
		invalidate();
	}

	// 对齐到当前项
	private void justify() {
		// The scroller starts at y 0, so lastScrollY is reset to match; computeScroll then feeds
		// -scrollingOffset in steps to doScroll until the offset reaches zero.
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			invalidate();
		}
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Catching a moving wheel stops it, and returning true is needed for the detector to
			// report later scroll and fling events.
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the previous y minus the current y, so it is negated to make downward
			// finger motion positive like scrollingOffset.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			// The bounds are effectively open; doScroll does the clamping at the list ends.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x3FFFFFFF, 0x3FFFFFFF);
			invalidate();
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		// A fling consumes the up event and snaps when its animation ends; a plain drag release is
		// not consumed, so it snaps here.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Each frame passes only the distance moved since the previous frame, so doScroll can keep
		// wrapping the offset into currentItem.
		if (adapter != null && scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				// After a fling, this starts the snap; after a snap, the offset is already zero
				// and nothing more starts.
				justify();
			} else {
				// Keeps frames coming until the scroller finishes.
				postInvalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				width = Math.max(width, (int) centerPaint.measureText(adapter.getItem(i)));
			}
		}
		// Adds one row height of width (half a row each side) around the widest item.
		width += itemHeight + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int n = adapter.getItemsCount();
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		// The two lines bracket the center row.
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		// Three rows each side of the center; rows outside the list are skipped unless cyclic.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % n + n) % n;
			} else if (index < 0 || index >= n) {
				continue;
			}
			Paint paint = i == 0 ? centerPaint : itemPaint;
			// Subtracting half of descent plus ascent puts the text's visual middle on the row's
			// center line.
			float y = centerY + i * itemHeight + scrollingOffset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(adapter.getItem(index), centerX, y, paint);
		}
	}
}
