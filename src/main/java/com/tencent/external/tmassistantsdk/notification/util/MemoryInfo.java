package com.tencent.external.tmassistantsdk.notification.util;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The device's memory, read once from /proc/meminfo, and the cache and thread sizes that follow
 * from it.
 */
public class MemoryInfo {

	private static long memorySize = -1;

	/** Total RAM in MB, 0 when it cannot be read. */
	public static synchronized long getMemorySize() {
		if (memorySize < 0) {
			memorySize = 0;
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader("/proc/meminfo"));
				String line;
				while ((line = reader.readLine()) != null) {
					// e.g. "MemTotal:        2048000 kB"
					if (line.startsWith("MemTotal:")) {
						memorySize = Long.parseLong(line.replaceAll("\\D+", "")) / 1024;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(reader);
			}
		}
		return memorySize;
	}

	/** Cache sizes are halved on devices with less than 1 GB. */
	public static float getCacheScale() {
		return getMemorySize() < 1024 ? 0.5F : 1.0F;
	}

	/** Devices with 2 GB or more run two loader threads per core. */
	public static int getThreadMultiplier() {
		return getMemorySize() >= 2048 ? 2 : 1;
	}

	/** Makes the next call read /proc/meminfo again. */
	public static synchronized void refresh() {
		memorySize = -1;
	}

	/** Total RAM in bytes. */
	public static long getTotalMemory() {
		return getMemorySize() * 1024 * 1024;
	}
}
