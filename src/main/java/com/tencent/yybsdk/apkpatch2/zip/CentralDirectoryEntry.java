package com.tencent.yybsdk.apkpatch2.zip;

import java.nio.Buffer;
import java.nio.MappedByteBuffer;

public class CentralDirectoryEntry {
	public byte[] fileName;
	public int localHeaderOffset;
	public int dataLength;// 压缩后的长度

	/**
	 * Reads one central directory record whose signature was just read, and leaves
	 * the buffer at the next record.
	 */
	public void read(MappedByteBuffer mbb) {
		int start = mbb.position();
		dataLength = ByteSwap.reverseBytes(mbb.getInt(start + 16));
		int nameLength = ByteSwap.reverseBytes(mbb.getShort(start + 24)) & 0xffff;
		int extraLength = ByteSwap.reverseBytes(mbb.getShort(start + 26)) & 0xffff;
		int commentLength = ByteSwap.reverseBytes(mbb.getShort(start + 28)) & 0xffff;
		localHeaderOffset = ByteSwap.reverseBytes(mbb.getInt(start + 38));
		fileName = new byte[nameLength];
		((Buffer) mbb).position(start + 42);
		mbb.get(fileName);
		((Buffer) mbb).position(start + 42 + nameLength + extraLength + commentLength);
	}
}
