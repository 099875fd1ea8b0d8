/*
 * Instance helpers that load image files, shrink them by sample size or by JPEG quality, and write
 * the result as JPEG files. The file-producing methods build on the basic ones.
 * compressAndGenImage(String...) loads with getBitmap and then calls the Bitmap overload. Both
 * ratioAndGenThumb overloads scale with ratio and save with storeImage. Optional deletion of the
 * source runs only after the output is written, because a write failure throws first.
 */
package Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 类描述: 图片帮助类
 */
public class ImgHelper{

	/**
	 * 通过路径获取位图img
	 * @param path
	 * @return
	 */
	public Bitmap getBitmap(String path){
		// Decodes at full resolution in RGB_565, two bytes per pixel, with no subsampling.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = 1;
		options.inPreferredConfig =Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * 通过获取bitmap对象和文件路径来写入图片
	 * @param bitmap
	 * @param pathFile
	 * @throws IOException 
	 */
	public void storeImage(Bitmap bitmap,String pathFile) throws IOException{
    	//将bitmap的数据通过文件流存储在手机存储空间上
    	FileOutputStream fous = new FileOutputStream(pathFile);
    	// The quality is always 100, so the file size is not limited here.
    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fous);
    	fous.close();
	}
	
	/**
	 * 图片按比例大小压缩方法
	 * @param path
	 * @param f_width
	 * @param f_height
	 * @return 
	 */
	public Bitmap ratio(String path,float f_width,float f_height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; //只读边,不读内容
		options.inPreferredConfig =Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		// The sample factor comes from the longer side only: a 3000x2000 file with f_width 480
		// gives 3000/480 = 6.25, truncated to 6. Square images match neither branch and decode at
		// full size.
		int num = 1;
		int n_width = options.outWidth;
		int n_height = options.outHeight;
		if (n_width > n_height && n_width > f_width) {
			num = (int) (options.outWidth / f_width);
		}else if (n_width < n_height && n_height > f_height) {
			num = (int) (options.outHeight / f_height);
		}
		// Catches a negative target size, which would make the factor negative.
		if (num <= 0) {
			num = 1;
		}
		options.inSampleSize = num;
		return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * 图片按比例大小压缩方法
	 * @param bitmap
	 * @param f_width
	 * @param f_height
	 * @return
	 */
	public Bitmap ratio(Bitmap bitmap,float f_width,float f_height) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Re-encoding at quality 50 happens at most once, when the quality-100 JPEG exceeds 100
		// KB. The returned bitmap is decoded from these bytes, so it carries that JPEG loss.
		if (baos.toByteArray().length / 1024 > 100) {
			baos.reset();
			options = 50;
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true; //只读边,不读内容
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int num = 1;
		int n_width = newOpts.outWidth;
		int n_height = newOpts.outHeight;
		if (n_width > n_height && n_width > f_width) {
			num = (int) (newOpts.outWidth / f_width);
		}else if (n_width < n_height && n_height > f_height) {
			num = (int) (newOpts.outHeight / f_height);
		}
		if (num <= 0) {
			num = 1;
		}
		newOpts.inSampleSize = num;
		// A fresh stream is needed because the bounds-only decode consumed the previous one.
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		return bitmap;
	}
	
	/**
	 * 质量压缩方法,把压缩后的文件存放到pathFile
	 * @param bitmap
	 * @param pathFile
	 * @param maxSize
	 * @throws IOException
	 */
	public void compressAndGenImage(Bitmap bitmap,String pathFile, int maxSize) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Quality steps down 100, 90, and so on to 0. If even quality 0 is over maxSize, the loop
		// stops and that last encoding is still written. Example with maxSize 200: 600 KB at 100,
		// 350 KB at 90, then 180 KB at 80, which ends the loop.
		while ( baos.toByteArray().length /1024 > maxSize) {  //循环判断如果压缩后图片是否大于maxSize kb,大于继续压缩		        
			options -= 10;//每次都减少10
			if (options < 0) {
				break;
			}
			baos.reset();//重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
		}
		FileOutputStream fos = new FileOutputStream(pathFile);
		//把压缩后的数据存放到磁盘中
		fos.write(baos.toByteArray());
		fos.flush();
		fos.close();
	}
	
	/**
	 * 图片质量压缩方法重载
	 * @param srcPath
	 * @param pathFile
	 * @param maxSize
	 * @param isDeleteSrcPath
	 * @throws IOException 
	 */
	public void compressAndGenImage(String srcPath, String pathFile, int maxSize, boolean isDeleteSrcPath) throws IOException {
		// getBitmap returns null for an unreadable source, and the compress call then fails before
		// anything is written or deleted.
		Bitmap bitmap = getBitmap(srcPath);
		compressAndGenImage(bitmap,pathFile,maxSize);
		if(isDeleteSrcPath){
			File file = new File(srcPath);
			if(file.exists()){
				file.delete();
			}
		}
	}
	
	/**
	 * 根据图片比例来生成缩略图
	 * @param bitmap 原位图
	 * @param thumbPath 缩略图路径
	 * @param targetWidth 目标宽度
	 * @param targetHeight 目标高度
	 * @throws IOException 
	 */
	public void ratioAndGenThumb(Bitmap bitmap,String thumbPath,float targetWidth,float targetHeight) throws IOException{
		Bitmap bitmapThumb = ratio(bitmap,targetWidth,targetHeight);
		storeImage(bitmapThumb,thumbPath);
	}
	/**
	 * 根据图片比例来生成缩略图重载
	 * @param srcPath 原位图路径
	 * @param thumbPath 缩略图路径
	 * @param targetWidth 目标宽度
	 * @param targetHeight 目标高度
	 * @throws IOException 
	 */
	public void ratioAndGenThumb(String srcPath,String thumbPath,float targetWidth,float targetHeight, boolean isDeleteSrcPath) throws IOException{
		Bitmap bitmapThumb = ratio(srcPath,targetWidth,targetHeight);
		storeImage(bitmapThumb,thumbPath);
		if(isDeleteSrcPath){
			File file = new File(srcPath);
			if(file.exists()){
				file.delete();
			}
		}
	}
	
}
