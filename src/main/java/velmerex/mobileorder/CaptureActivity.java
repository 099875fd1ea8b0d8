/*
 * Takes a camera photo to a fixed file, asks permissions first, then decodes a barcode from the
 * photo with ZXing. onCreate starts the camera only on a fresh start. onActivityResult loads a
 * downscaled bitmap, decodes it, deletes the photo and finishes; the result is set only when a
 * code was found.
 */
package velmerex.mobileorder;

import Common.ImageUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.Toast;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码：请相机应用拍一张照片，识别其中的二维码或条形码，
 * 识别出来时以 RESULT_OK 返回，内容在 String 附加值 "barcode" 中
 */
public class CaptureActivity extends Activity {
	public static int isSeetingfinish = 0;	// 设置界面扫描前置为 1

	private static final int REQUEST_CAMERA = 1;
	private static final int MAX_SIDE = 1600;	// 识别前把照片缩到长边不超过这么多像素
	private File picFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// One fixed path on external storage, reused for every scan.
		picFile = new File(Environment.getExternalStorageDirectory() + "/ScanImg", "scan.jpg");
		// When the activity is recreated while the camera app is open, the pending photo still
		// arrives in onActivityResult, so the camera is not launched again.
		if (savedInstanceState == null) {
			takePicture();
		}
	}

	private void takePicture() {
		PermissionsUtil.requestPermission(this, new PermissionListener() {
			@Override
			public void permissionGranted(@NonNull String[] permissions) {
				picFile.getParentFile().mkdirs();
				// Removing an old photo first means the exists check later only passes for a photo
				// the camera just wrote.
				picFile.delete();
				ImageUtil.takePicture(CaptureActivity.this, picFile, REQUEST_CAMERA);
			}

			@Override
			public void permissionDenied(@NonNull String[] permissions) {
				Toast.makeText(CaptureActivity.this, "您关闭了摄像头权限，暂不能进行拍照！", Toast.LENGTH_SHORT).show();
				finish();
			}
		}, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			// A missing photo and a failed decode both end with code null.
			Bitmap bitmap = picFile.exists() ? loadBitmap(picFile.getPath()) : null;
			String code = bitmap == null ? null : decode(bitmap);
			// The photo is deleted whether or not a code was found.
			picFile.delete();
			if (code != null) {
				Intent intent = new Intent();
				intent.putExtra("barcode", code);
				setResult(RESULT_OK, intent);
			} else {
				Toast.makeText(this, "没有识别出二维码或条形码", Toast.LENGTH_SHORT).show();
			}
		}
		// Finishes for every request; when no result was set, the caller gets RESULT_CANCELED, the
		// Activity default.
		finish();
	}

	private Bitmap loadBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Power-of-two sample until the long side fits, e.g. 4000x3000 tries 4000 and 2000, then
		// stops at sample 4 (1000 px).
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		// The first decode only read the bounds; this one decodes the pixels at the chosen sample
		// size.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	// 读出图中的码，没有时返回 null
	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// Luminance is taken from the ARGB pixels, and the hybrid binarizer turns it into the
		// black and white bits the readers scan.
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// MultiFormatReader tries each supported format; TRY_HARDER spends more time per image.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(binaryBitmap, hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
