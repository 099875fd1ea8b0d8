package com.tencent.external.tmassistantsdk.notification.util;

import android.content.Context;
import android.os.StatFs;

import com.tencent.external.tmassistantbase.util.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * File helpers of the notification code. Storage paths come from the application context.
 */
public class FileUtils {

	/**
	 * Creates the directory if it is missing; with noMedia it also holds a ".nomedia" file, so
	 * gallery scanners skip it. Returns the path.
	 */
	public static String ensureDirectory(String path, boolean noMedia) {
		File dir = new File(path);
		dir.mkdirs();
		if (noMedia) {
			try {
				new File(dir, ".nomedia").createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/** The app's private files directory, ending with a separator. */
	public static String getInternalStoragePath() {
		return AppContext.getInstance().getContext().getFilesDir().getAbsolutePath() + File.separator;
	}

	/** The app's directory on external storage (its private files directory when none is mounted). */
	public static String getExternalStoragePath() {
		Context context = AppContext.getInstance().getContext();
		File dir = context.getExternalFilesDir(null);
		return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
	}

	/** The size of the file in bytes, 0 for a null path or a missing file. */
	public static long getFileSize(String path) {
		return path == null ? 0 : new File(path).length();
	}

	/** Copies the whole file into out; false if it cannot be read. */
	public static boolean readInto(String path, ByteArrayOutputStream out) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	/** Free space on the external storage path, in MB. */
	public static long getFreeSpaceMb() {
		StatFs stat = new StatFs(getExternalStoragePath());
		return stat.getAvailableBytes() / (1024 * 1024);
	}

	/** Replaces the file with the given bytes; false if it cannot be written. */
	public static boolean writeBytes(byte[] data, String path) {
		OutputStream out = null;
		try {
			new File(path).getParentFile().mkdirs();
			out = new FileOutputStream(path);
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			IoUtils.closeQuietly(out);
		}
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/** The directory of the push and caller records (push_config.txt). */
	public static String getConfigDir() {
		return ensureDirectory(getInternalStoragePath() + "push", false);
	}

	/** The directory of the manager push texts and thresholds. */
	public static String getManagerDir() {
		return ensureDirectory(getInternalStoragePath() + "manager", false);
	}

	/** The map a file holds (properties text, UTF-8); null if it cannot be read. */
	public static HashMap<String, String> readMap(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			Properties properties = new Properties();
			properties.load(new InputStreamReader(in, "UTF-8"));
			HashMap<String, String> map = new HashMap<String, String>();
			for (String key : properties.stringPropertyNames()) {
				map.put(key, properties.getProperty(key));
			}
			return map;
		} catch (IOException e) {
			return null;
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	/** Replaces the file with the map; false if it cannot be written. */
	public static boolean writeMap(Map<String, String> map, String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			Properties properties = new Properties();
			properties.putAll(map);
			properties.store(new OutputStreamWriter(out, "UTF-8"), null);
		} catch (IOException e) {
			return false;
		}
		return writeBytes(out.toByteArray(), path);
	}

	/** The file's text (UTF-8); null if it cannot be read. */
	public static String readString(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!readInto(path, out)) {
			return null;
		}
		try {
			return out.toString("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}
}
