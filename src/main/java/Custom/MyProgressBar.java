/*
 * A ProgressBar that draws its progress as a whole percentage in white text centred on the bar.
 * Each setProgress call recomputes the label before the superclass stores the value and triggers a
 * redraw. onDraw then measures that label with the shared Paint and centres it.
 */
package Custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/***
 * 重写进度显示类 用于在进度条上显示百分比
 * 
 */
public class MyProgressBar extends ProgressBar
{
	/**
	 * Assigned only in setProgress; onDraw reads its length.
	 */
	private String text;// 真实要显示的text值
	private Paint mPaint;

	public MyProgressBar(Context context)
	{
		super(context);
		// 初始化画笔，设置画笔的样式属性
		initText();
	}

	public MyProgressBar(Context context, AttributeSet attrs, int style)
	{
		super(context, attrs, style);
		initText();
	}

	public MyProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initText();
	}

	// 会经常调用，给自定义进度进度值的text赋值
	@Override
	public void setProgress(int progress)
	{
		// The label is computed first so the redraw triggered by super.setProgress shows the new
		// text.
		setText(progress);// 根据进度值得到百分比
		super.setProgress(progress);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Rect rect = new Rect();

		mPaint.getTextBounds(text, 0, text.length(), rect);// 得到当前字体显示的范围

		// getTextBounds is relative to the baseline, with top negative. For height 40 and bounds
		// from -20 to 0, centerY is -10, so y is 30 and the text sits vertically centred.
		int x = (getWidth() / 2) - rect.centerX();
		int y = (getHeight() / 2) - rect.centerY();

		canvas.drawText(text, x, y, mPaint);// 绘制字体

	}

	// 初始化画笔
	private void initText()
	{
		mPaint = new Paint();
		// 锯齿不显示
		mPaint.setAntiAlias(true);
		// 字体颜色
		mPaint.setColor(Color.WHITE);
	}

	// 根据进度进行关联百分比进行显示
	private void setText(int progress)
	{
		// 根据进度百分比设置显示值
		int percent = (int) ((progress * 1.0f / this.getMax()) * 100);

		this.text = String.valueOf(percent) + "%";
	}
}
