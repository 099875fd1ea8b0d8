/*
 * Full-screen, swipeable viewer for the image paths passed in the "piclists" extra, opening at the
 * "position" extra (default 0). Each page is a zoomable PhotoView loaded through xUtils
 * BitmapUtils, and tapping a picture closes the viewer.
 */
package velmerex.mobileorder.complaint;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

import velmerex.mobileorder.R;

public class ShowBigPicActivity extends Activity
{

	private ArrayList<String> pics;
	private int position;
	private ViewPager mPager;
	private TextView txt_pageno;
	BitmapUtils bitmapUt;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showpic);
		txt_pageno = (TextView) findViewById(R.id.txt_pageno);
		pics = getIntent().getStringArrayListExtra("piclists");
		position = getIntent().getIntExtra("position", 0);
		mPager = (ViewPager) findViewById(R.id.pager);
		// The 15 dp gap between pages is converted to pixels; at density 2.0 that is 30 pixels.
		mPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));
		mPager.setAdapter(new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				return pics.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object)
			{
				// Each page object is its own view, so removal takes that view out and
				// isViewFromObject compares identity.
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position)
			{
				PhotoView photoView = new PhotoView(ShowBigPicActivity.this);
				// 启用图片缩放功能
				photoView.enable();
				photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// A new BitmapUtils is made for every page and replaces the one held in the field.
				bitmapUt = new BitmapUtils(ShowBigPicActivity.this);
				bitmapUt.display(photoView, pics.get(position));
				photoView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});

				container.addView(photoView);
				return photoView;
			}
		});

		// Called after the adapter is set, so the pager opens on the requested picture.
		mPager.setCurrentItem(position);
	}

}
