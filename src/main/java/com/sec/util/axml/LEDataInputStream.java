/*
 * Turns the big-endian primitives of DataInputStream into little-endian ones by reversing their
 * bytes, and skips by reading single bytes.
 */
package com.sec.util.axml;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 小端字节序读取。不做缓冲，读多少取多少，调用方可在其后继续使用原始流
 */
public class LEDataInputStream {

	private final DataInputStream in;

	public LEDataInputStream(InputStream in) {
		this.in = new DataInputStream(in);
	}

	public int readInt() throws IOException {
		// Example: bytes 01 00 00 00 are read big-endian as 0x01000000, and reversing them gives
		// 1.
		return Integer.reverseBytes(in.readInt());
	}

	public short readShort() throws IOException {
		return Short.reverseBytes(in.readShort());
	}

	public byte readByte() throws IOException {
		return in.readByte();
	}

	public void readFully(byte[] b) throws IOException {
		in.readFully(b);
	}

	//跳过n个字节，不足时抛出EOFException
	public int skipBytes(int n) throws IOException {
		// Always returns n when it does not throw. A zero or negative n skips nothing.
		for (int i = 0; i < n; i++) {
			in.readByte();
		}
		return n;
	}
}
