/*
 * Shows the image named by the static imgPath in a layout's ImageView and finishes on click.
 */
package velmerex.mobileorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

/**
 * 全屏预览一张图片：imgPath 为网络地址或本地路径，启动前由调用方设置；点击关闭
 */
public class ImgActivityItem extends Activity {
	/**
	 * Static, so it keeps its value for later launches until a caller changes it.
	 */
	public static String imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_img_item);
		ImageView imgfItem = (ImageView) findViewById(R.id.imgfItem);
		// When null, the view is left empty and a click still closes the screen.
		if (imgPath != null) {
			new BitmapUtils(this).display(imgfItem, imgPath);
		}
		imgfItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
