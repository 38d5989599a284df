/*
 * Produces a 128-bit MD5 as a BitSet from a string's UTF-8 bytes, from a whole stream, or from an
 * exact-length slice of a stream. All three overloads use newDigest and the same toBitSet bit
 * order. None of them closes the stream it is given.
 */
package com.sec.util.hash;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.BitSet;

/**
 * 128位MD5哈希，结果为size()等于128的BitSet。
 * 第i位取自摘要(按大端看作一个128位整数)的第i位，与ApkHash.hashToString、toByteArray的位序一致
 */
public class Md5Hash {

	private static final int HASH_BITS = 128;

	public static BitSet hash128(String str) {
		MessageDigest md5 = newDigest();
		md5.update(str.getBytes(StandardCharsets.UTF_8));
		return toBitSet(md5.digest());
	}

	/**
	 * 对流的全部内容求哈希，读取失败时返回null
	 */
	public static BitSet hash128(InputStream in) {
		MessageDigest md5 = newDigest();
		byte[] buffer = new byte[8192];
		try {
			int count;
			// Reads until -1, so the stream ends up fully consumed.
			while ((count = in.read(buffer)) != -1) {
				md5.update(buffer, 0, count);
			}
		} catch (IOException e) {
			// A read error discards the partial digest. Callers must check for null, unlike the
			// length-bounded overload, which throws.
			return null;
		}
		return toBitSet(md5.digest());
	}

	/**
	 * 从流中正好读取length个字节求哈希，流在其后继续可用
	 */
	public static BitSet hash128(InputStream in, long length) throws IOException {
		MessageDigest md5 = newDigest();
		byte[] buffer = new byte[8192];
		long left = length;
		while (left > 0) {
			// Never asks for more than the bytes still needed, so nothing past length is consumed.
			// The int cast is within range because the value is at most 8192.
			int count = in.read(buffer, 0, (int) Math.min(buffer.length, left));
			if (count == -1) {
				// The message gives the number of bytes still missing.
				throw new EOFException("Stream ended " + left + " bytes early");
			}
			md5.update(buffer, 0, count);
			left -= count;
		}
		return toBitSet(md5.digest());
	}

	private static BitSet toBitSet(byte[] digest) {
		BitSet bits = new BitSet(HASH_BITS);
		for (int i = 0; i < HASH_BITS; i++) {
			// Bit i comes from byte digest[15 - i/8], bit i%8. So i=0 is the lowest bit of the
			// last byte, and i=127 is the highest bit of the first byte.
			if ((digest[digest.length - 1 - i / 8] & (1 << (i % 8))) != 0) {
				bits.set(i);
			}
		}
		return bits;
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a required MessageDigest algorithm on every Java platform, so this path is
			// not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
