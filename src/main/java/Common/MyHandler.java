/*
 * A process-wide Handler that shows or dismisses a spinner ProgressDialog according to the message
 * code. Every getMyHandler call stores the passed context and cancel flag in static fields, so
 * each new dialog is built on the latest caller's context. Codes 1 to 4 each create a dialog with
 * its own text, and code 0 dismisses the most recent one. A 0 therefore needs an earlier 1 to 4.
 */
package Common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import velmerex.mobileorder.R;

public class MyHandler extends Handler{
	
	private static volatile MyHandler myHandler;
	private static Context mContext;
	private ProgressDialog progressDialog;
	/**
	 * Only code 1 reads this flag; codes 2 to 4 set their own cancelability.
	 */
	private static boolean isCancelable;
	
	private MyHandler(){
		
	}
	
	public static MyHandler getMyHandler(Context context){
		mContext = context;
		// The one-argument form resets the flag to false, so a cancelable setting from an earlier
		// call does not carry over.
		isCancelable = false;
		if(myHandler == null){
			synchronized(MyHandler.class){
				if(myHandler==null){
					myHandler=new MyHandler();
				}
			}
			
		}
		return myHandler;
	}
	
	public static MyHandler getMyHandler(Context context,boolean cancelable){
		mContext = context;
		isCancelable = cancelable;
		if(myHandler == null){
			synchronized(MyHandler.class){
				if(myHandler==null){
					myHandler=new MyHandler();
				}
			}		
		}
		return myHandler;
	}
	
	@Override
	public void handleMessage(Message msg){
		super.handleMessage(msg); 
		
		switch(msg.what){
		case 0:
			progressDialog.dismiss();
			break;
		case 1:
			// Each show message replaces the dialog reference, so if two arrive before a 0, only
			// the later dialog is dismissed.
			progressDialog=new ProgressDialog(mContext,R.style.dialog);   	
			progressDialog.setMessage("请稍等，正在上传...");
			progressDialog.setCancelable(isCancelable);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
			break;
		case 2:
			progressDialog = new ProgressDialog(mContext,R.style.dialog);   	
			progressDialog.setMessage("请稍等，正在上传图片...");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            break;
		case 3:
			progressDialog = new ProgressDialog(mContext,R.style.dialog);   	
			progressDialog.setMessage("请稍等，正在请求数据...");
			progressDialog.setCancelable(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            break;
		case 4:
			progressDialog = new ProgressDialog(mContext,R.style.dialog);   	
			progressDialog.setMessage("请稍等，正在搜索...");
			progressDialog.setCancelable(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            break;
		}
		
		super.handleMessage(msg);
	}
}
