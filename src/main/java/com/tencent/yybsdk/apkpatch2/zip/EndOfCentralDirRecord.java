/*
 * Parses the ZIP end-of-central-directory record from a mapped buffer positioned at its signature.
 * It supplies the entry counts and the central directory offset and size used to find the entries.
 */
package com.tencent.yybsdk.apkpatch2.zip;

import java.io.IOException;
import java.nio.MappedByteBuffer;

public class EndOfCentralDirRecord {
	/**
	 * MappedByteBuffer reads big-endian by default, so the raw getInt matches this constant when
	 * the bytes appear in this order in the file.
	 */
	public static final int SIGNATURE = 0x504B0506;// PK\005\006
	public short diskNumber;
	public short centralDirDisk;
	public short entriesOnDisk;
	public short totalEntries;
	public int centralDirSize;
	public int centralDirOffset;
	public short commentLength;
	public byte[] comment;
	public long recordLength = 0;

	public void read(MappedByteBuffer mbb) throws IOException {
		int signature = mbb.getInt();
		if (signature != SIGNATURE) {
			throw new IOException(
					"signature != EndOfCentralDirRecord.SIGNATURE");
		}
		diskNumber = ByteSwap.reverseBytes(mbb.getShort());
		centralDirDisk = ByteSwap.reverseBytes(mbb.getShort());
		entriesOnDisk = ByteSwap.reverseBytes(mbb.getShort());
		totalEntries = ByteSwap.reverseBytes(mbb.getShort());
		centralDirSize = ByteSwap.reverseBytes(mbb.getInt());
		centralDirOffset = ByteSwap.reverseBytes(mbb.getInt());
		commentLength = ByteSwap.reverseBytes(mbb.getShort());
		// commentLength is a signed short, so a stored length above 32767 reads as negative and
		// this allocation throws NegativeArraySizeException.
		comment = new byte[commentLength];
		if (commentLength > 0) {
			mbb.get(comment, 0, commentLength);
		}
		// 0x16 is the 22-byte fixed part; with a 10-byte comment the record is 32 bytes long. The
		// += adds again if read is called twice.
		recordLength += 0x16 + commentLength;
	}
}
