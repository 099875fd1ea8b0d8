/*
 * Holds a ZIP local header's name and extra-field lengths, which together locate the entry's
 * stored data.
 */
package com.tencent.yybsdk.apkpatch2.zip;

class LocalFileHeader{
	public static final int SIGNATURE = 0x504B0304;// PK\003\004
	public short fileNameLength;
	public short extraFieldLength;
	public byte[] fileName;
	final ZipArchive owner;

	LocalFileHeader(ZipArchive archive) {
		owner = archive;
	}

	public int getHeaderSize() {
		// 0x1e is the 30-byte fixed part of a local header.
		return 0x1e + this.fileNameLength + this.extraFieldLength;
	}
}
