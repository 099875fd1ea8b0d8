/*
 * Lets the user pick an image from the device's MediaStore, writes a resized and recompressed copy
 * into a CustImg folder on external storage, and hands the copy's path to ImgActivity or
 * PayActivity. onCreate binds the grid, attaches the click handler, then init builds the adapter
 * and calls getImgPathList, which fills listImgs from the query and pushes it into the adapter.
 * The static ImgActivity.img_num5 flag decides which screen receives the picked path.
 */
package velmerex.mobileorder;

import Common.ImgHelper;

import Data.ImageTime;

import adapter.ImgAdapter;

import android.app.Activity;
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

public class SelectImg extends Activity {
	GridView gridv;

	ImgAdapter adapter;

	BitmapUtils bimapUt = null; // 异步加载图片

	ArrayList<ImageTime> listImgs; // 所有图片的集合

	ImgHelper imgHelper = new ImgHelper( );

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_img);
		findViews();
		setlis();
		init();

	}

	private void findViews() {
		gridv = (GridView) findViewById(R.id.gridv);
	}

	private void setlis() {
		gridv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				try {
					ImageTime time = listImgs.get(position);

					String filename = time.getFilePath();

					// If the path has no "/", index is -1 and the whole path is kept. For example,
					// "/storage/emulated/0/DCIM/a.jpg" gives "a.jpg".
					int index = filename.lastIndexOf("/"); //最后一个"/"的位置

					String newFileName = filename.substring(index + 1); // 图片文件名

					// Only the file name is kept, so images with the same name from different
					// folders map to the same target and overwrite each other.
					String savePath = Environment.getExternalStorageDirectory() + "/CustImg/" + newFileName;
					File path = new File(savePath);
					// 如果路径不存在，创建路径
					File dir = path.getParentFile();
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// 如果文件不存在创建文件
					if (!path.exists()) {
						try {
							path.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// 压缩图片
					try {
						// The source image is processed into savePath with the values 480 and 960,
						// then recompressed in place with 100. An IOException shows a toast and
						// returns without finishing, so the user can pick again.
						imgHelper.ratioAndGenThumb(filename, savePath, 480, 960, false);
						imgHelper.compressAndGenImage(savePath, savePath, 100, false);
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(SelectImg.this, "所选图片不存在,请重新选择", 2000).show();
						return;
					}

					// A flag of 1 sends the path to ImgActivity and is reset to 0 first, so the
					// next pick goes to PayActivity unless the flag is set again.
					if(ImgActivity.img_num5==1){
						ImgActivity.img_num5=0;
						ImgActivity.updateImg(savePath);
						finish();

					}else{
						PayActivity.updateImg(savePath);
						finish();

					}
				} catch (Exception e) {
					// Any other failure in the handler, such as a missing list entry, shows the
					// same toast and keeps the screen open.
					Toast.makeText(SelectImg.this, "所选图片不存在,请重新选择", 2000).show();
				}
			}

		});

	}

	private void init() {
		bimapUt = new BitmapUtils(this);
		bimapUt.configDefaultLoadFailedImage(R.drawable.imgbgf_s);

		gridv = (GridView) findViewById(R.id.gridv);
		// listImgs is still null at this point; the adapter receives the real list through setData
		// after the query has run.
		adapter = new ImgAdapter(this, listImgs);
		gridv.setAdapter(adapter);
		getImgPathList();
	}

	/**
	 * 获得SD卡中所有图片路径
	 */
	private void getImgPathList() {
		// DATA appears twice and no thumbnail column is read. thumbIndex and pathIndex therefore point
		// at the same column, and the thumb path equals the file path.
		String[] projection = { MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.DATE_ADDED,
				MediaStore.Images.ImageColumns.DATA };
		// No selection and no sort order are given, so every external image is returned in the
		// provider's default order.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, // Which columns to return
				null, // Which rows to return (all rows)
				null, // Selection arguments (none)
				null); // Ordering

		listImgs = new ArrayList<ImageTime>();
		try {

			// The first moveToNext both checks for rows and positions on the first one, and the
			// do-while then reads that row before advancing. Column indexes are looked up only
			// once.
			if (cursor.moveToNext()) {
				int thumbIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				int dateIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
				int pathIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);

				do {
					ImageTime time = new ImageTime();
					String thumbPath = cursor.getString(thumbIndex);
					Long dateAdded = cursor.getLong(dateIndex);
					String url = cursor.getString(pathIndex);
					File file = new File(url);
					time.setTime(dateAdded);
					time.setThumbPath(thumbPath);
					time.setFilePath(url);
					time.setFileName(file.getName());
					listImgs.add(time);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// Exceptions are swallowed, and any rows read before the failure stay in the list.
			e.fillInStackTrace();
		}
		// With no images, only a toast is shown and the adapter keeps its initial data.
		if (listImgs.size() < 1) {
			Toast.makeText(this, "SD卡中无图片", Toast.LENGTH_SHORT).show();
		} else {
			// The list is reversed from the query's order before the grid is refreshed.
			Collections.reverse(listImgs); // 反序所有的图片
			adapter.setData(listImgs);
			adapter.notifyDataSetChanged();
		}

		cursor.close();
	}




}
