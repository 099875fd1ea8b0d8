/*
 * Opens a ZIP file read-only and indexes its entries, so callers can ask where an entry's stored
 * bytes start and how long they are. The constructor runs three passes in order. readEndRecord
 * parses the end record. readCentralDirectory uses its offset to parse each central entry it meets
 * into a name-keyed map. readLocalHeaders follows each entry's offset to parse and check its local
 * header. Both maps use the same names as keys, which getFileDataPosition relies on. All reads use
 * memory-mapped regions of one FileChannel, and close releases that channel and the file.
 */
package com.tencent.yybsdk.apkpatch2.zip;

import com.tencent.yybsdk.apkpatch2.util.ZipOffsetHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ZipArchive {

	HashMap<String, LocalFileHeader> localHeaders = new HashMap<String, LocalFileHeader>();
	/**
	 * Insertion-ordered, so readLocalHeaders visits entries in central directory order. A
	 * duplicate name replaces the value but keeps its first position.
	 */
	LinkedHashMap<String, CentralDirectoryEntry> centralEntries = new LinkedHashMap<String, CentralDirectoryEntry>();
	EndOfCentralDirRecord endRecord = new EndOfCentralDirRecord();
	String filePath = null;
	public RandomAccessFile file = null;
	private FileChannel channel = null;
	/**
	 * Progress code put into the constructor's error message. It stays 0 through readEndRecord,
	 * becomes 4 to 6 inside readCentralDirectory, and is 7 during readLocalHeaders.
	 */
	private int step = 0;

	public ZipArchive(String path) throws IOException {
		try {
			filePath = path;
			file = new RandomAccessFile(path, "r");
			channel = file.getChannel();
			readEndRecord(path);
			readCentralDirectory();
			readLocalHeaders();
		} catch (IOException e) {
			// The file is closed before rethrowing, because a failed constructor leaves no object
			// on which close could be called.
			if (file != null)
				file.close();
			IOException ie = new IOException("proCode=" + step + "," + e.getMessage());
			// The new exception keeps the original stack trace, so only the message gains the
			// proCode prefix.
			ie.setStackTrace(e.getStackTrace());
			throw ie;
		}
	}

	private void readCentralDirectory() throws IOException {
		int pos = endRecord.centralDirOffset;
		// Maps from the central directory to the end of file, so the scan also reaches the end
		// record's signature.
		MappedByteBuffer mbb = channel.map(FileChannel.MapMode.READ_ONLY, pos, channel.size() - pos);
		step = 4;
		boolean finish = false;
		// Stops at the end record signature, or when fewer than 4 bytes remain. An unknown
		// signature only consumes those 4 bytes and the scan goes on.
		while (mbb.remaining() >= 4 && finish == false) {
			int signature = mbb.getInt();
			switch (signature) {
			case 0x504B0102: {// PK\001\002
				CentralDirectoryEntry cdfh = new CentralDirectoryEntry();
				step = 5;
				cdfh.read(mbb);
				String fileName = new String(cdfh.fileName, "UTF-8");
				step = 6;
				centralEntries.put(fileName, cdfh);

				break;
			}
			case EndOfCentralDirRecord.SIGNATURE: {
				finish = true;
				break;
			}
			default: {
				break;
			}
			}
		}

		step = 7;
	}

	private void readEndRecord(String filePath) throws IOException {
		// The helper's offset is narrowed to int. Mapping to the end of file leaves room for the
		// record's variable-length comment.
		int footerOffset = (int) ZipOffsetHelper.findEndRecordOffset(filePath);
		MappedByteBuffer mbb = channel.map(FileChannel.MapMode.READ_ONLY, footerOffset, channel.size() - footerOffset);
		endRecord.read(mbb);
	}

	public CentralDirectoryEntry findEntry(String filename) {
		return centralEntries.get(filename);
	}

	public void readLocalHeaders() throws IOException {
		Collection<CentralDirectoryEntry> entries = centralEntries.values();
		Iterator<CentralDirectoryEntry> iter = entries.iterator();
		while (iter.hasNext()) {
			CentralDirectoryEntry cdfh = iter.next();
			int offset = cdfh.localHeaderOffset;
			// Only 256 bytes are mapped: the 30 fixed bytes plus the name must fit in them for get
			// to succeed.
			MappedByteBuffer mbb = channel.map(FileChannel.MapMode.READ_ONLY, offset, 256);
			int signature = mbb.getInt();
			if (signature != LocalFileHeader.SIGNATURE) {
				throw new IOException("cdfh offset is error!offset=" + offset);
			}
			LocalFileHeader lfh = new LocalFileHeader(this);
			((Buffer) mbb).position(mbb.position() + 22);
			lfh.fileNameLength = ByteSwap.reverseBytes(mbb.getShort());
			lfh.extraFieldLength = ByteSwap
					.reverseBytes(mbb.getShort());
			// The lengths are signed shorts, so values above 32767 arrive negative and are
			// rejected here instead of failing at allocation.
			if (lfh.fileNameLength < 0) {
				throw new NegativeArraySizeException(
						"lfh.fileNameLen is negative!");
			}
			if (lfh.extraFieldLength < 0) {
				throw new NegativeArraySizeException(
						"lfh.extraFieldLen is negative!");
			}

			lfh.fileName = new byte[lfh.fileNameLength];
			mbb.get(lfh.fileName);
			String lfhname = new String(lfh.fileName, "UTF-8");
			String cdfhname = new String(cdfh.fileName, "UTF-8");
			// The local header must name the same file as its central entry, otherwise the offset
			// is treated as wrong.
			if (lfhname.equals(cdfhname) == false) {
				throw new IOException("Not equal!,lfh name=" + lfhname
						+ ",cdfh name=" + cdfhname);
			}

			localHeaders.put(cdfhname, lfh);
		}
	}

	public int getFileDataPosition(String fileName)
			throws FileNotFoundException {// 这里要返回文件数据的起始偏移
		CentralDirectoryEntry cdfh = centralEntries.get(fileName);
		if (cdfh == null) {
			throw new FileNotFoundException(
					"getFileDataPosition,file cdf not found");
		}
		LocalFileHeader lfh = localHeaders.get(fileName);
		if (lfh == null) {
			throw new FileNotFoundException(
					"getFileDataPosition,file lfh not found");
		}
		// Example: a header at offset 100 with a 10-byte name and a 4-byte extra field gives data
		// at 100 + 30 + 10 + 4 = 144.
		return cdfh.localHeaderOffset + lfh.getHeaderSize();
	}

	/**
	 * 关闭ZIP文档。
	 * 
	 * @throws IOException
	 *             关闭文件时发生错误。
	 */
	public void close() throws IOException {
		// The channel is closed before the file it was obtained from.
		channel.close();
		file.close();
	}

	public int getFileDataLength(String fileName) throws FileNotFoundException {
		CentralDirectoryEntry cdfh = findEntry(fileName);
		// Unlike getFileDataPosition, this needs only the central entry, not a local header.
		if (cdfh == null) {
			throw new FileNotFoundException("getFileDataLength,file not found");
		}
		return cdfh.dataLength;
	}

}
