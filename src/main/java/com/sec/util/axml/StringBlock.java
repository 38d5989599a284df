/*
 * Parses one string pool chunk into its offset table and a raw byte array, and decodes strings
 * only when they are asked for. read consumes the header fields, the string offsets, the style
 * offsets and then the rest of the chunk as data, so the stream ends at the chunk's last byte.
 * Offsets in the file count from stringsStart, and m_stringsBase converts them to indices into
 * m_data.
 */
package com.sec.util.axml;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Android 二进制字符串池 (RES_STRING_POOL_TYPE)，字符串按 UTF-8 或 UTF-16 保存
 */
public class StringBlock {

	/**
	 * read compares the first int against this whole value and rejects anything else.
	 */
	private static final int CHUNK_TYPE = 0x001C0001;
	/**
	 * When this bit is set in the flags field, strings are UTF-8; otherwise they are UTF-16.
	 */
	private static final int UTF8_FLAG = 0x00000100;
	//块头7个int
	private static final int HEADER_SIZE = 28;

	private int[] m_offsets;
	private byte[] m_data;
	private int m_stringsBase;
	private boolean m_isUTF8;

	/**
	 * 读取一个完整的字符串池块，读完后流正好位于块尾
	 */
	public static StringBlock read(ExtDataInput reader) throws IOException {
		int type = reader.readInt();
		//新版aapt的资源包头多出一个typeIdOffset字段(为0)，位于字符串池之前
		if (type == 0) {
			type = reader.readInt();
		}
		if (type != CHUNK_TYPE) {
			throw new IOException(String.format("Invalid string pool chunk type: 0x%08x", type));
		}
		int chunkSize = reader.readInt();
		int stringCount = reader.readInt();
		int styleCount = reader.readInt();
		int flags = reader.readInt();
		int stringsStart = reader.readInt();
		reader.readInt(); // stylesStart

		StringBlock block = new StringBlock();
		block.m_isUTF8 = (flags & UTF8_FLAG) != 0;
		// Style offsets are skipped next. The style data itself is read into m_data along with the
		// strings but is never decoded.
		block.m_offsets = reader.readIntArray(stringCount);
		reader.skipBytes(styleCount * 4);

		// Bytes already used from the chunk start. Example: stringCount 2 and styleCount 0 give
		// 28+8=36.
		int headerRead = HEADER_SIZE + (stringCount + styleCount) * 4;
		// Stops a negative array size below. Example: chunkSize 100 and headerRead 36 give 64 data
		// bytes; with stringsStart 36, m_stringsBase is 0.
		if (chunkSize < headerRead || stringsStart > chunkSize) {
			throw new IOException("Invalid string pool size: " + chunkSize);
		}
		block.m_data = new byte[chunkSize - headerRead];
		reader.readFully(block.m_data);
		block.m_stringsBase = stringsStart - headerRead;
		return block;
	}

	/**
	 * 下标越界时返回null
	 */
	public String getString(int index) {
		if (index < 0 || m_offsets == null || index >= m_offsets.length) {
			return null;
		}
		// m_offsets entries count from stringsStart, so adding m_stringsBase turns them into
		// indices into m_data.
		int pos = m_stringsBase + m_offsets[index];
		if (m_isUTF8) {
			//先是UTF-16长度，再是UTF-8字节数，各占1或2字节
			pos += (m_data[pos] & 0x80) != 0 ? 2 : 1;
			int len = m_data[pos] & 0xff;
			if ((len & 0x80) != 0) {
				// The byte count takes two bytes when its high bit is set. Example: 0x81 0x23
				// gives (0x01<<8)|0x23 = 291 bytes.
				len = ((len & 0x7f) << 8) | (m_data[pos + 1] & 0xff);
				pos += 2;
			} else {
				pos += 1;
			}
			// Here len counts bytes, not characters.
			return new String(m_data, pos, len, StandardCharsets.UTF_8);
		} else {
			//UTF-16长度占1或2个单元，最高位表示两个单元
			int len = readUInt16(pos);
			pos += 2;
			if ((len & 0x8000) != 0) {
				// Example: units 0x8001 then 0x0002 give (1<<16)|2 = 65538 characters.
				len = ((len & 0x7fff) << 16) | readUInt16(pos);
				pos += 2;
			}
			// len counts 16-bit units, so the byte length is len*2.
			return new String(m_data, pos, len * 2, StandardCharsets.UTF_16LE);
		}
	}

	private int readUInt16(int pos) {
		// Little-endian: bytes 0x05 0x00 give 5.
		return (m_data[pos] & 0xff) | ((m_data[pos + 1] & 0xff) << 8);
	}
}
