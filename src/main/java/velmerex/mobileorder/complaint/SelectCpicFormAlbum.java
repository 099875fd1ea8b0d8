/*
 * Lets the user pick one image from the device media store in a grid. The chosen image is scaled
 * and compressed into a copy under CpImgFormA on external storage, and that copy's path is
 * returned as the activity result. The launching intent must carry the extras ISMAIN and
 * SELECTIMGPOS. onCreate first builds the adapter in init(), then getImgPathList queries the media
 * store and hands the rows to that adapter. If reading or writing the image fails, a toast asks
 * for another pick and the activity stays open.
 */
package velmerex.mobileorder.complaint;

import Common.ImgHelper;
import Common.UploadUtil;

import Data.ImageTime;

import adapter.ImgAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import velmerex.mobileorder.R;

/**
 * 从相册选择投诉图片
 * 
 */
@SuppressLint("ShowToast")
public class SelectCpicFormAlbum extends Activity
{
	GridView gridv;// 照片视图
	int pos;
	private boolean isMain;
	ArrayList<ImageTime> listImgs;
	private int selectimgpos;
	ImgAdapter adapter;
	UploadUtil uploadUtil;
	BitmapUtils bimapUt = null;
	ImgHelper imgHelper = new ImgHelper();
	String sNewPath;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_img);
		uploadUtil = UploadUtil.getInstance();
		uploadUtil.initSP(this);
		gridv = (GridView) findViewById(R.id.gridv);
		gridv.setOnItemClickListener(itemListener);
		init();
		getImgPathList();
	}

	private void init()
	{
		bimapUt = new BitmapUtils(this);
		bimapUt.configDefaultLoadFailedImage(R.drawable.imgbgf_s);
		Bundle extras = getIntent().getExtras();
		isMain = extras.getBoolean("ISMAIN");
		selectimgpos = extras.getInt("SELECTIMGPOS");
		// listImgs is still null at this point; the real list arrives through setData in
		// getImgPathList.
		adapter = new ImgAdapter(this, listImgs);
		gridv.setAdapter(adapter);
	}

	/**
	 * @Title: getImgPathList
	 * @Description: 获取相册的所有图片
	 */
	private void getImgPathList()
	{
		// DATA is listed twice, so the thumb path and the file path read the same column and end
		// up equal.
		String[] projection =
		{ MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED,
				MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, null);

		listImgs = new ArrayList<ImageTime>();
		try
		{
			// Any exception while reading rows stops the loop, and rows read before it are kept.
			if (cursor.moveToNext())
			{
				int thumbIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int dateIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
				int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				do
				{
					ImageTime imgtime = new ImageTime();
					String thumbnail = cursor.getString(thumbIndex);
					Long adddate = cursor.getLong(dateIndex);
					String filepath = cursor.getString(pathIndex);
					File file = new File(filepath);
					imgtime.setTime(adddate);
					imgtime.setThumbPath(thumbnail);
					imgtime.setFilePath(filepath);
					imgtime.setFileName(file.getName());
					listImgs.add(imgtime);
				} while (cursor.moveToNext());
			}
		} catch (Exception e)
		{
			e.fillInStackTrace();
		}
		if (listImgs.size() < 1)
		{
			Toast.makeText(this, "SD卡中无图片", Toast.LENGTH_SHORT).show();
		} else
		{
			// The cursor's row order is reversed before display. An empty result shows a toast and
			// leaves the grid empty.
			Collections.reverse(listImgs);
			adapter.setData(listImgs);
			adapter.notifyDataSetChanged();
		}
		// The cursor is closed only after the list has been handed to the adapter.
		cursor.close();
	}

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener()
	{

		@SuppressWarnings("deprecation")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			try
			{
				String sSelectImgNamePath = listImgs.get(position).getFilePath();
				String fileName = sSelectImgNamePath.substring(sSelectImgNamePath.lastIndexOf("/") + 1);
				// The copy keeps the picked file's name, so same-named images from different
				// folders map to the same destination path.
				sNewPath = Environment.getExternalStorageDirectory() + "/CpImgFormA/" + fileName;
				File file = new File(sNewPath);
				if (!file.getParentFile().exists())
					file.getParentFile().mkdirs();
				if (!file.exists())
				{
					try
					{
						file.createNewFile();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				try
				{
					// Two steps in order: the first writes a scaled version of the original to
					// sNewPath, and the second rewrites sNewPath in place from that output.
					imgHelper.ratioAndGenThumb(sSelectImgNamePath, sNewPath, 480, 960, false);
					imgHelper.compressAndGenImage(sNewPath, sNewPath, 100, false);
				} catch (IOException e)
				{
					e.printStackTrace();
					// A copy that could not be written is not returned: the catch below asks for
					// another pick.
					throw e;
				}
				// The result carries ISMAIN false, POSITION, the SELECTIMGPOS value echoed back as
				// SELET, and the copy's path as NEWFILE.
				Intent i = new Intent(SelectCpicFormAlbum.this, CreatComplaintActivity.class);
				i.putExtra("ISMAIN", false);
				i.putExtra("POSITION", pos);
				i.putExtra("SELET", selectimgpos);
				i.putExtra("NEWFILE", file.getPath());
				setResult(RESULT_OK, i);
				finish();// 返回上一个Activity
			} catch (Exception e)
			{
				Toast.makeText(SelectCpicFormAlbum.this, "所选图片不存在,请重新选择", 2000).show();
			}
		}
	};
}
