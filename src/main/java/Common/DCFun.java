/*
 * Static helpers that decode, shrink and convert bitmaps to Base64 text or bytes, plus small text,
 * path, URL-query and dp-to-pixel utilities. bitmapToString and convertToByte both call
 * CompressBitmap and then JPEG-encode the passed bitmap at quality 100 themselves.
 */
package Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DCFun {
	/**
	 * A first pass reads only the dimensions, and the larger source-to-target ratio becomes the
	 * sample size. The result is then stretched to exactly w by h, whatever its aspect ratio.
	 * Example: a 4000x3000 file into 800x600 gives ratios 5 and 5, so inSampleSize is 5. If the
	 * file already fits, scale stays 0, which the decoder treats as no subsampling. Returns null
	 * when the file cannot be decoded.
	 */
	public static Bitmap convertToBitmap(String path, int w, int h) {  
		BitmapFactory.Options opts = new BitmapFactory.Options();  
		opts.inJustDecodeBounds = true;  
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888; 
		BitmapFactory.decodeFile(path, opts);   
		int width = opts.outWidth;   
		int height = opts.outHeight;   
		float scaleWidth = 0.f, scaleHeight = 0.f;   
		if (width > w || height > h) 
		{     
			scaleWidth = ((float) width) / w;   
			scaleHeight = ((float) height) / h;   
		} 
		
		opts.inJustDecodeBounds = false;   
		float scale = Math.max(scaleWidth, scaleHeight);   
		opts.inSampleSize = (int)scale;   
        Bitmap decoded = BitmapFactory.decodeFile(path, opts);   
        return decoded == null ? null : Bitmap.createScaledBitmap(decoded, w, h, true);   		
	}
	
	// 压缩bitmap大小
	public static Bitmap CompressBitmap(Bitmap bitmap){
		// The first encoding is at quality 80. While the result is over 5120 KB, it is re-encoded
		// at 90, then 80, 70 and so on, 10 lower each time. The final bytes are decoded into a new
		// Bitmap.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		int options = 100;  
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);  
		while ( baos.toByteArray().length /1024 > 5120) {	//循环判断如果压缩后图片是否大于5mb,大于继续压缩		        
			options -= 10;//每次都减少10
			baos.reset();//重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
		} 
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bm = BitmapFactory.decodeStream(isBm, null, null);
        return bm;
	}
	
	//Base64字符串转Bitmap图片
	public static Bitmap stringToBitmap(String string) {
		// A malformed Base64 string throws inside the try and yields null; bytes that are not an
		// image also give null from decodeByteArray.
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string,Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	//Bitmap图片转Base64字符串
	public static String bitmapToString(Bitmap bitmap){
		CompressBitmap(bitmap);	//压缩图片
		String string = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		string = Base64.encodeToString(bytes,Base64.DEFAULT);
		return string;
	}
	
	//Bitmap图片转字节
	public static byte[] convertToByte(Bitmap bitmap) {
		byte[] byteArray = null;
		CompressBitmap(bitmap);	//压缩图片
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byteArray = bos.toByteArray();
		try {
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return byteArray;
	}

	/**
	 * Returns "" if reading the field throws, for example on a null EditText; getTextByView has no
	 * such guard.
	 */
	public static String getTextByEdit(EditText edit){
		try {
			return edit.getText().toString().trim();
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getTextByView(TextView view){
		return view.getText().toString().trim();
	}
	
	public static String getStringByObject(Object object){
		return object.toString().trim();
	}
	
	
	/**
	 * Returns the text between the last '/' and the last '.'; for example, "/sdcard/img/photo.jpg"
	 * gives "photo". Returns null when either character is missing.
	 */
	public static String getFileName(String pathandname){
        int start= pathandname.lastIndexOf("/");
        int end=pathandname.lastIndexOf(".");
        if(start!=-1 && end!=-1){
                return pathandname.substring(start+1,end);
        }else{
            return null;
        }
    }
	
	
	/**
	 * Yields null when the URL lacks the parameter, and "" only if parsing throws.
	 */
	public static String getParamValue(String url, String param) {
		String result = "";
		try {
			Uri uri = Uri.parse(url);
			result = uri.getQueryParameter(param);
		} catch (Exception e) {

		}
		return result;
	}
	
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 is 22.5, plus
	 * 0.5 gives 23.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
		}
}
