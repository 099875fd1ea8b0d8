/*
 * Reverses the byte order of long, int and short values, turning little-endian ZIP fields from
 * big-endian Java reads into their numeric values: for example, short 0x1234 becomes 0x3412.
 */
package com.tencent.yybsdk.apkpatch2.zip;

public class ByteSwap {

	public static long reverseBytes(long n) {
		return ((n >> 0 & 0xff) << 56) | ((n >> 8 & 0xff) << 48)
				| ((n >> 16 & 0xff) << 40) | ((n >> 24 & 0xff) << 32)
				| ((n >> 32 & 0xff) << 24) | ((n >> 40 & 0xff) << 16)
				| ((n >> 48 & 0xff) << 8) | ((n >> 56 & 0xff) << 0);
	}

	public static int reverseBytes(int n) {
		return ((n >> 24 & 0xff) << 0) | ((n >> 0 & 0xff) << 24)
				| ((n >> 8 & 0xff) << 16) | ((n >> 16 & 0xff) << 8);
	}

	public static short reverseBytes(short n) {
		return (short) (((n >> 8 & 0xff) << 0) | ((n >> 0 & 0xff) << 8));
	}
}
