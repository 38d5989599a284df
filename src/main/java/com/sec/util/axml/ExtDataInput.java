/*
 * Wraps LEDataInputStream with the reads the resource parsers need: unsigned shorts, int arrays,
 * fixed or null-ended UTF-16 strings, and skips that check the value read. Every method advances
 * the same underlying stream, so callers must read fields in the order they appear in the file, as
 * StringBlock.read does.
 */
package com.sec.util.axml;

import java.io.IOException;

/**
 * 在小端读取之上提供解析 arsc / 二进制 XML 所需的读取方法
 */
public class ExtDataInput {

	private final LEDataInputStream in;

	public ExtDataInput(LEDataInputStream in) {
		this.in = in;
	}

	public int readInt() throws IOException {
		return in.readInt();
	}

	public short readShort() throws IOException {
		return in.readShort();
	}

	public int readUnsignedShort() throws IOException {
		// The mask yields 0 to 65535; for example, bytes ff ff read as short -1 become 65535.
		return in.readShort() & 0xffff;
	}

	public byte readByte() throws IOException {
		return in.readByte();
	}

	public void readFully(byte[] b) throws IOException {
		in.readFully(b);
	}

	public int skipBytes(int n) throws IOException {
		return in.skipBytes(n);
	}

	public void skipInt() throws IOException {
		// Discards exactly 4 bytes, or throws EOFException if fewer remain.
		in.skipBytes(4);
	}

	/**
	 * A negative length throws NegativeArraySizeException before anything is read.
	 */
	public int[] readIntArray(int length) throws IOException {
		int[] array = new int[length];
		for (int i = 0; i < length; i++) {
			array[i] = in.readInt();
		}
		return array;
	}

	/**
	 * 读取最多length个UTF-16字符，遇到0结束；fixed为true时总是读满length个字符的位置
	 */
	public String readNullEndedString(int length, boolean fixed) throws IOException {
		StringBuilder sb = new StringBuilder();
		int read = 0;
		while (read < length) {
			// Each unit is a single little-endian 16-bit char. A surrogate pair arrives as two
			// units and is appended in order, so it decodes correctly.
			char ch = (char) in.readShort();
			read++;
			if (ch == 0) {
				break;
			}
			sb.append(ch);
		}
		if (fixed) {
			// read counts the terminator too. Example: length 8 with the zero as the third unit
			// gives read=3, then skips (8-3)*2=10 bytes, so 16 bytes are consumed in all. With no
			// terminator, read equals length and nothing is skipped.
			in.skipBytes((length - read) * 2);
		}
		return sb.toString();
	}

	public void skipCheckShort(short expected) throws IOException {
		short got = in.readShort();
		if (got != expected) {
			// The value has already been consumed when the mismatch is reported; both values
			// appear in hex in the message.
			throw new IOException(String.format("Expected: 0x%04x, got: 0x%04x", expected, got));
		}
	}

	public void skipCheckByte(byte expected) throws IOException {
		byte got = in.readByte();
		if (got != expected) {
			throw new IOException(String.format("Expected: 0x%02x, got: 0x%02x", expected, got));
		}
	}
}
