/*
 * Hosts two ViewPager tabs: untreated complaints at index 0 and treated complaints at index 1.
 * Text labels above the pager act as tab buttons, and a cursor image slides under the selected
 * one. A tab click switches the pager page. A page change, whether by click or swipe, moves the
 * cursor and turns the active label red. With no network connection, onCreate only opens the
 * network-settings prompt from CustomUitls and sets up no views. Back, from either the button or
 * the key, closes the activity.
 */
package velmerex.mobileorder.complaint;

import Custom.CustomUitls;

import adapter.MyFragmentAdapter;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import velmerex.mobileorder.R;

/**
 * 投诉管理 已处理、未处理的投诉单
 * 
 */
public class MyComplaintListActivity extends FragmentActivity
{
	private ViewPager mViewPager;
	private Button btnfBack;
	private TextView tvfUntreated, tvfTreated;
	private ImageView imgfCustor;// 动画图片

	private ArrayList<Fragment> fragments; // Tab页面列表
	/**
	 * Static, so the values are shared by every instance and keep their last value across
	 * instances.
	 */
	private static int offset = 0;// 动画图片偏移量
	private static int bmpW;// 动画图片宽度
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaintlist);
		if (!CustomUitls.isConnectInternet(this))
		{
			CustomUitls.IfNetOff_OpenSetUI(this);
		}
		else
		{
			// Order matters: initViewPager colours labels found by InitView. The listener it
			// creates also reads offset once, so InitImage must set offset first.
			InitView();
			InitImage();
			initViewPager();
		}
	}

	private void InitView()
	{
		btnfBack = (Button) findViewById(R.id.btnBackC);
		tvfUntreated = (TextView) findViewById(R.id.tvfUntreatedComplaints);
		tvfTreated = (TextView) findViewById(R.id.tvfTreatedComplaints);
		tvfUntreated.setText("未处理");
		tvfTreated.setText("已处理");
		tvfUntreated.setOnClickListener(listener);
		tvfTreated.setOnClickListener(listener);
		btnfBack.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btnBackC:
					finish();
					break;
				case R.id.tvfUntreatedComplaints:// 未处理投诉页
					tvfUntreated.setTextColor(Color.RED);
					tvfTreated.setTextColor(Color.BLACK);
					mViewPager.setCurrentItem(0);
					break;
				case R.id.tvfTreatedComplaints:// 已处理投诉页
					tvfTreated.setTextColor(Color.RED);
					tvfUntreated.setTextColor(Color.BLACK);
					mViewPager.setCurrentItem(1);
					break;
			}
		}
	};

	private void initViewPager()
	{
		mViewPager = (ViewPager) findViewById(R.id.myViewPager);
		fragments = new ArrayList<Fragment>();
		FragmentUntreated mUntreatFragment = new FragmentUntreated();
		FragmentTreated mTreatFragment = new FragmentTreated();
		fragments.add(mUntreatFragment);
		fragments.add(mTreatFragment);
		// 给ViewPager设置适配器
		mViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), fragments));
		mViewPager.setCurrentItem(0);// 设置当前显示标签页为第一页
		mViewPager.setOnPageChangeListener(new myOnPageChangeListener());// 页面变化时的监听器
		tvfUntreated.setTextColor(Color.RED);
		tvfTreated.setTextColor(Color.BLACK);
	}

	public void InitImage()
	{
		System.out.println("，，，，，，，，，，，，，，，，，，");
		imgfCustor = (ImageView) findViewById(R.id.cursor);
		DisplayMetrics dm = new DisplayMetrics();// 获取分辨率
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Example: on a 1080-pixel-wide screen, offset is 270, and the cursor image is first drawn
		// shifted 270 pixels right.
		offset = (screenW / 4);// 计算偏移量
		Log.i("screenW", String.valueOf(screenW));
		Log.i("bmpW", String.valueOf(bmpW));
		Log.i("offset", String.valueOf(offset));
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imgfCustor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 页面切换监听器：移动游标并切换标签颜色
	 */
	public class myOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		/**
		 * Computed once when the listener is built. With bmpW at its default 0 and offset 270, one
		 * is 540 pixels.
		 */
		private int one = offset * 2 + bmpW;// 两个相邻页面的偏移量

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			System.out.println("ViewPager中的回调.......");
			// The x positions are relative to where the cursor was drawn. Going from page 0 to
			// page 1 with one at 540 animates x from 0 to 540.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			// currIndex is updated only after the old value has been used as the animation start.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			imgfCustor.startAnimation(animation);
			switch (currIndex)
			{
				case 0:
					tvfUntreated.setTextColor(Color.RED);
					tvfTreated.setTextColor(Color.BLACK);
					break;
				case 1:
					tvfTreated.setTextColor(Color.RED);
					tvfUntreated.setTextColor(Color.BLACK);
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			// The key is handled here by finishing, so the framework's default back handling is
			// not run.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
