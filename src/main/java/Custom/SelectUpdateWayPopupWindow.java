/*
 * A bottom-style popup with three text buttons (local image, scan, cancel) that all report to the
 * caller's single click listener, which tells them apart by view id. The window spans the full
 * width, wraps its content's height and does not take focus. Lifting a finger anywhere on its
 * content dismisses it.
 */
package Custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import velmerex.mobileorder.R;

public class SelectUpdateWayPopupWindow extends PopupWindow
{
	private View mMenuView;
	private TextView btn_camera, btn_image, btn_cancel;

	@SuppressWarnings("deprecation")
	public SelectUpdateWayPopupWindow(Context context, View.OnClickListener itemsOnClick)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.view_login_popup, null);
		// The caller's listener must check these ids, because all three buttons share it.
		btn_image = (TextView) mMenuView.findViewById(R.id.btfLocalImage);
		btn_camera = (TextView) mMenuView.findViewById(R.id.btfScanExternal);
		btn_cancel = (TextView) mMenuView.findViewById(R.id.btfquxiao);
		// 设置按钮监听
		btn_camera.setOnClickListener(itemsOnClick);
		// 监听从相册选择
		btn_image.setOnClickListener(itemsOnClick);

		btn_cancel.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		// 设置弹出窗口的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗口的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗口不获取焦点
		this.setFocusable(false);
		// 设置弹出窗口的背景
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置弹出窗口动画效果
		this.setAnimationStyle(R.style.dialogStyle);
		// 手指抬起时销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{
				// Returns true for every touch event on the root view, and dismisses on finger-up.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					dismiss();
				}
				return true;
			}
		});

	}
}
