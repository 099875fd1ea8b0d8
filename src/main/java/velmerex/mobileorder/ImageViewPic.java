/*
 * Shows one image full screen on black, loading it from the imgurl extra into a MyImageView. Every
 * touch goes to the view: one pointer drives moveWithFinger and more than one drive
 * scaleWithFinger.
 */
package velmerex.mobileorder;

import Custom.MyImageView;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

/**
 * 看大图：显示 imgurl 指向的图片，单指拖动、两指缩放，轻点关闭
 */
public class ImageViewPic extends Activity {
	private MyImageView imgfPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 构造方法记下本界面，轻点时才能关闭它
		imgfPic = new MyImageView(this);
		// Fits the whole image inside the view before any gesture.
		imgfPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		layout.addView(imgfPic, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		// BitmapUtils fills the view once the image is loaded, so it starts out empty.
		new BitmapUtils(this).display(imgfPic, getIntent().getStringExtra("imgurl"));
		imgfPic.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getPointerCount() == 1) {
					imgfPic.moveWithFinger(event);
				} else {
					imgfPic.scaleWithFinger(event);
				}
				// Consumes every event so the view keeps getting the rest of the gesture.
				return true;
			}
		});
	}
}
