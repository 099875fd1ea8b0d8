/*
 * Runs a version update as a chain on one shared instance. showNoticeDialog stores the context and
 * URL. Its confirm button opens the progress dialog, which starts a worker thread. That thread
 * streams the package to a file and reports through a main-looper Handler: progress updates the
 * bar, completion opens the installer, failure shows a toast. The cancel button sets a volatile
 * flag that the worker checks between chunks. A cancelled download deletes its partial file and
 * sends no message.
 */
package Common;

import Custom.MyProgressBar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import velmerex.mobileorder.R;

/**
 * 版本更新：提示有新版本，确认后下载安装包（显示进度）到存储卡，下载完后打开系统的安装界面
 */
public class UpdateManager {
	/**
	 * Message codes the download thread posts to mHandler; they select the branch in
	 * handleMessage.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	/**
	 * Created on the first getInstance call and reused afterwards, so each showNoticeDialog
	 * overwrites the context and URL kept by the previous one.
	 */
	private static UpdateManager updateManager;

	private Context mContext;
	private String apkUrl;
	private File apkFile;
	private Dialog downloadDialog;
	private MyProgressBar mProgress;
	/**
	 * Written on the main thread by the cancel button and read by the download thread, so it is
	 * volatile to make the change visible between them.
	 */
	private volatile boolean cancelled;	// 用户取消了下载

	public static UpdateManager getInstance() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * Bound to the main looper, so messages posted from the worker thread run their view and toast
	 * work on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// arg1 holds the percentage, 0 to 100, computed in downApkRunnable.
				mProgress.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// 新版本提示
	public void showNoticeDialog(Context context, String apkUrl) {
		// Stored before any dialog appears, because showDownloadDialog, the worker thread and
		// installApk all read these fields later.
		this.mContext = context;
		this.apkUrl = apkUrl;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		builder.setMessage("有最新的软件包，是否现在下载更新？");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 下载进度框，同时开始下载
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		mProgress = (MyProgressBar) v.findViewById(R.id.pbfUpdate);
		mProgress.setProgress(0);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setView(v);
		// The back key cannot close the dialog, so the only way out mid-download is the cancel
		// button, which also sets the flag.
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelled = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		// Cleared for every new download, so a cancel from an earlier run cannot stop this one; it
		// is set before the thread starts.
		cancelled = false;
		// The file name is the URL's last path segment: a URL ending in /dl/app.apk gives
		// update/app.apk under external storage.
		apkFile = new File(Environment.getExternalStorageDirectory() + "/update",
				apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
		new Thread(downApkRunnable).start();
	}

	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.connect();
				// Any status other than 200 counts as failure; the finally block still
				// disconnects.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					mHandler.sendEmptyMessage(DOWN_FAIL);
					return;
				}
				// getContentLength returns -1 when the server sends no length; the bar then gets
				// no progress messages until completion.
				int length = conn.getContentLength();
				apkFile.getParentFile().mkdirs();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[4096];
				long count = 0;
				int numread;
				// The flag is checked before each read, so a cancel takes effect after at most the
				// current 4096-byte chunk.
				while (!cancelled && (numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						// count is a long, so count * 100 cannot overflow. For example, 1,000,000
						// of 4,000,000 bytes gives 25.
						mHandler.obtainMessage(DOWN_UPDATE, (int) (count * 100 / length), 0).sendToTarget();
					}
				}
				fos.close();
				is.close();
				// On cancel the button has already closed the dialog, so the worker only removes
				// the partial file and sends nothing.
				if (cancelled) {
					apkFile.delete();
				} else {
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	// 打开系统的安装界面
	private void installApk() {
		// ACTION_VIEW with the package-archive MIME type opens the system installer. NEW_TASK lets
		// the start work from a context that is not an activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
