/*
 * An ImageView that the host moves and resizes by changing its own frame, not its image matrix.
 * The owner passes one-finger events to moveWithFinger and two-finger events to scaleWithFinger.
 * Both methods keep the previous touch position or distance in fields, so each event is measured
 * against the one before it. A quick tap ends the hosting Activity.
 */
package Custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/** 图片缩放与移动功能实现 **/
@SuppressLint({"DrawAllocation", "Instantiatable"})
public class MyImageView extends ImageView
{
	private float beforeLenght; // 两触点距离
	private float afterLenght;// 两触点距离
	private float beforeX;
	private float beforeY;
	private float afterX;
	private float afterY;
	public Context ctx;
	// Fraction of the current size added to or removed from each side per zoom step.
	private float scale = (float) 0.01; // 控制缩放比例||需要保持成除法*0.01-0.10为宜

	public MyImageView(Context context)
	{
		super(context);
		this.ctx = context;
	}

	public MyImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.ctx = context;
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.ctx = context;
	}

	/**
	 * 设置移动坐标
	 *
	 * @param dx
	 * @param dy
	 */
	private void setLocation(int dx, int dy)
	{
		// setFrame moves all four edges by the same amount, so the size is kept and only the
		// position changes.
		setFrame(getLeft() + dx, getTop() + dy, getRight() + dx, getBottom()
				+ dy);
	}

	/**
	 * 设置缩放比例
	 *
	 * @param zoom
	 *            尺寸大小
	 * @param state
	 *            当state=0时，说明为放大，state=1时，说明为缩小
	 */
	private void setScale(float zoom, int state)
	{
		if (state == 0)
		{
			// Each edge moves outward by zoom times the current size. For a 400-pixel width and
			// zoom 0.01 that is 4 pixels per side, giving 408. The int cast truncates, so views
			// narrower than 100 pixels do not change at this zoom.
			setFrame(getLeft() - (int) (getWidth() * zoom),
					getTop() - (int) (getHeight() * zoom), getRight()
							+ (int) (getWidth() * zoom), getBottom()
							+ (int) (getHeight() * zoom));
		} else
		{
			setFrame(getLeft() + (int) (getWidth() * zoom),
					getTop() + (int) (getHeight() * zoom), getRight()
							- (int) (getWidth() * zoom), getBottom()
							- (int) (getHeight() * zoom));
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Rect rec = canvas.getClipBounds();
		// The clip rectangle is pulled in by one pixel so the stroke stays inside the drawable
		// area.
		rec.bottom -= 1;
		rec.right -= 1;
		Paint paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rec, paint);
	}

	// 移动事件处理
	public void moveWithFinger(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN: // 接收触屏信号
				beforeX = event.getX();
				beforeY = event.getY();
				return;
			case MotionEvent.ACTION_MOVE: // 接收移动后信号
				afterX = event.getX();
				afterY = event.getY();
				// beforeX and beforeY are updated after each move, so each step moves the view
				// only by the distance since the last event.
				setLocation((int) (afterX - beforeX), (int) (afterY - beforeY));
				beforeX = afterX;
				beforeY = afterY;
				return;
			case MotionEvent.ACTION_UP:// 按下到抬起不足100毫秒时关闭页面
				// Down time and event time share the uptime clock, so this is true when the finger
				// lifted within 100 ms of touching down.
				if (event.getDownTime() > event.getEventTime() - 100)
				{
					if (ctx instanceof Activity)
					{
						((Activity) ctx).finish();
					}
				}
				break;

		}

	}

	// 两指缩放事件处理
	public void scaleWithFinger(MotionEvent event)
	{
		// Reads pointer index 1, so this must only be called while at least two pointers are down.
		float zoomx = (event.getX(1) - event.getX(0));
		float zoomy = (event.getY(1) - event.getY(0));
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				beforeLenght = (float) Math.sqrt(zoomx * zoomx + zoomy * zoomy);// 直角三角形
				return;
			case MotionEvent.ACTION_MOVE:
				afterLenght = (float) Math.sqrt(zoomx * zoomx + zoomy * zoomy);// 直角三角形
				float gapLenght = afterLenght - beforeLenght;
				// Each move zooms by the fixed scale step whatever the size of the gap; only its
				// sign picks enlarge or shrink.
				if (gapLenght == 0)
				{
					return;
				} else if (gapLenght > 0)
				{
					// 放大图象
					setScale(scale, 0);
				} else
				{
					// 缩小图象
					setScale(scale, 1);
				}
				beforeLenght = afterLenght;
			// After a move step, execution falls through to here and returns.
			case MotionEvent.ACTION_UP:
				return;
		}

	}

}
