/*
 * Wraps the system camera intent, so a caller passes just an activity, the file to write and the
 * request code its result comes back under.
 */
package Common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ImageUtil {

	/**
	 * 调用相机拍照，照片存到 output；结果回到 activity 的 onActivityResult(requestCode)。
	 * 没有相机应用时抛出 ActivityNotFoundException，由调用方处理。
	 */
	public static void takePicture(Activity activity, File output, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera app writes the photo into this file, so the caller
		// reads the picture from the file it passed in.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		activity.startActivityForResult(intent, requestCode);
	}
}
