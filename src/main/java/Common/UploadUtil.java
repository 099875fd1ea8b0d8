/*
 * Uploads one file as a multipart/form-data POST. uploadFile runs post on a new thread and joins
 * it, so the caller blocks until the request ends. post builds the text parts, then streams the
 * file and the closing boundary with an exact fixed length. It reports size, progress and outcome
 * to the listener captured at call time, and returns the response body or null. uploadFile then
 * returns that body or "", or saves it to SharedPreferences, depending on saveResult.
 */
package Common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 上传文件：以 multipart/form-data 同步上传一个文件，返回服务器的应答。
 * 网络读写在单独的线程中进行，调用线程等它结束，所以在主线程调用也可以。
 */
public class UploadUtil {
	/**
	 * Status codes handed to onUploadDone; they are not returned by uploadFile.
	 */
	private static final int UPLOAD_SUCCESS_CODE = 1;			// 上传成功
	private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;	// 文件不存在
	private static final int UPLOAD_SERVER_ERROR_CODE = 3;		// 服务器或网络出错
	private static final String UPLOADRESULT_SP = "uploadreturn_sp";

	/**
	 * All three callbacks are invoked from the upload thread, not the caller's thread, so
	 * implementations that touch views must switch threads themselves.
	 */
	public interface OnUploadProcessListener {
		// 上传结束；responseCode 为上面三种之一，message 可直接提示给用户
		void onUploadDone(int responseCode, String message, int rowno);

		// 已上传的字节数
		void onUploadProcess(int uploadSize, int rowno);

		// 文件的字节数，在 onUploadProcess 之前调用
		void initUpload(int fileSize);
	}

	private static UploadUtil uploadUtil;
	/**
	 * Shared by every caller of the singleton; each uploadFile copies the current value, so a
	 * later change does not affect an upload already running.
	 */
	private OnUploadProcessListener onUploadProcessListener;
	/**
	 * Set only by initSP; uploadFile with saveResult true dereferences it, so initSP must be
	 * called first.
	 */
	private Context spContext;

	public static UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 初始化回调方法：投诉图片的上传结果不经监听器，而是存入 SharedPreferences
	 * （文件与键都是 uploadreturn_sp），并去掉别的界面留下的监听器
	 */
	public void initSP(Context context) {
		spContext = context.getApplicationContext();
		onUploadProcessListener = null;
	}

	/**
	 * @param filePath 本地文件
	 * @param fileKey 文件在表单中的名字
	 * @param requestURL 上传地址
	 * @param params 表单中的其他字段
	 * @param batchSize 本批文件数（未用）
	 * @param indexInBatch 本文件在本批中的序号（未用）
	 * @param rowno 行号，原样交给监听器
	 * @param saveResult false：返回服务器的应答，失败返回 ""；
	 *             true：应答存入 uploadreturn_sp（失败存 ""），成功返回 "1"，失败返回 ""
	 */
	public String uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> params, int batchSize, int indexInBatch, final int rowno, boolean saveResult) {
		// A one-element array lets the anonymous Runnable hand back its result; join makes the
		// write visible to this thread afterwards.
		final String[] answer = new String[1];
		final OnUploadProcessListener listener = onUploadProcessListener;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				answer[0] = post(filePath, fileKey, requestURL, params, rowno, listener);
			}
		});
		thread.start();
		try {
			// Blocks the calling thread until post returns. An interruption is treated like a
			// failed upload.
			thread.join();
		} catch (InterruptedException e) {
			answer[0] = null;
		}
		if (saveResult) {
			SharedPreferences sp = spContext.getSharedPreferences(UPLOADRESULT_SP, Context.MODE_PRIVATE);
			// commit writes synchronously, so the stored answer is there as soon as uploadFile
			// returns.
			sp.edit().putString(UPLOADRESULT_SP, answer[0] == null ? "" : answer[0]).commit();
			// A successful upload stores the response body but returns just "1"; a failure stores
			// "" and returns "".
			return answer[0] == null ? "" : "1";
		}
		return answer[0] == null ? "" : answer[0];
	}

	// 发送请求；HTTP 200 时返回应答正文，否则返回 null
	private String post(String filePath, String fileKey, String requestURL, Map<String, String> params,
			int rowno, OnUploadProcessListener listener) {
		// A null path becomes an empty path, which is not a file, so it takes the file-not-exists
		// branch.
		File file = new File(filePath == null ? "" : filePath);
		if (!file.isFile()) {
			if (listener != null) {
				listener.onUploadDone(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在", rowno);
			}
			return null;
		}
		// A random UUID boundary is used so that it is unlikely to occur inside the field values
		// or the file bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			StringBuilder head = new StringBuilder();
			if (params != null) {
				// Each extra field becomes its own form-data part, placed before the file part.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					head.append("--").append(boundary).append("\r\n")
							.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n")
							.append(entry.getValue()).append("\r\n");
				}
			}
			head.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(fileKey)
					.append("\"; filename=\"").append(file.getName()).append("\"\r\n")
					.append("Content-Type: application/octet-stream\r\n\r\n");
			// The head and the tail are turned into UTF-8 bytes first, so their exact byte counts
			// can go into the fixed Content-Length.
			byte[] headBytes = head.toString().getBytes("UTF-8");
			byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
			// Example: a 200-byte head, a 10,000-byte file and a 44-byte tail (2 + 2 +
			// 36-character UUID + 2 + 2) make a body of 10,244 bytes.
			int fileSize = (int) file.length();

			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Fixed-length streaming sends the body without buffering it all, but the bytes
			// written must add up to exactly this total.
			conn.setFixedLengthStreamingMode(headBytes.length + fileSize + tailBytes.length);

			if (listener != null) {
				// Called before any progress call, so the listener knows the total that
				// onUploadProcess counts towards.
				listener.initUpload(fileSize);
			}
			OutputStream out = conn.getOutputStream();
			out.write(headBytes);
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int sent = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				sent += n;
				if (listener != null) {
					// The count passed is cumulative file bytes sent so far, reported after each
					// chunk of up to 4096 bytes.
					listener.onUploadProcess(sent, rowno);
				}
			}
			out.write(tailBytes);
			out.flush();
			out.close();

			// The status is read only after the whole body has been written and the stream closed.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				if (listener != null) {
					listener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + code, rowno);
				}
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder result = new StringBuilder();
			String line;
			// readLine drops line breaks, so a multi-line response comes back joined into one
			// line.
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			reader.close();
			if (listener != null) {
				listener.onUploadDone(UPLOAD_SUCCESS_CODE, "上传成功", rowno);
			}
			return result.toString();
		} catch (Exception e) {
			if (listener != null) {
				listener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：" + e.getMessage(), rowno);
			}
			return null;
		} finally {
			// The file stream and the connection are released on every path, success or failure.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
