/*
 * Reads CRC and size fields from a DataInputStream. The signature is kept in big-endian stream
 * order, and the other fields are byte-swapped from little-endian. The layout after the CRC is two
 * 32-bit fields or two 64-bit fields.
 */
package com.tencent.yybsdk.apkpatch2.zip;

import java.io.DataInputStream;
import java.io.IOException;

public class CentralDirFileHeader {
	/**
	 * Must be set before read, because it decides whether 8 or 16 bytes follow the CRC.
	 */
	public boolean isZip64 = false; // default not zip64
	public int signature;
	public int crc32;
	public int compressedSize;
	public int localHeaderOffset;
	public long zip64Length;
	public long dataLength;

	public void read(DataInputStream dis) throws IOException {
		signature = dis.readInt();
		crc32 = ByteSwap.reverseBytes(dis.readInt());
		if (isZip64 == false) {
			compressedSize = ByteSwap.reverseBytes(dis.readInt());
			localHeaderOffset = ByteSwap.reverseBytes(dis.readInt());
		} else {
			zip64Length = ByteSwap.reverseBytes(dis.readLong());
			dataLength = ByteSwap.reverseBytes(dis.readLong());
		}
	}

}
