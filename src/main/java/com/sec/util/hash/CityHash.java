/*
 * Hashes a byte array with the CityHash 1.1 function from zero-allocation-hashing and copies the
 * 64-bit result bit for bit into a BitSet.
 */
package com.sec.util.hash;

import java.util.BitSet;

import net.openhft.hashing.LongHashFunction;

/**
 * 64位CityHash(1.1版)，由 zero-allocation-hashing 计算，结果为size()等于64的BitSet，第i位即哈希值的第i位
 */
public class CityHash {

	private static final int HASH_BITS = 64;

	public static BitSet hash64(byte[] data) {
		long hash = LongHashFunction.city_1_1().hashBytes(data);
		BitSet bits = new BitSet(HASH_BITS);
		for (int i = 0; i < HASH_BITS; i++) {
			// Example: a hash of 5 sets bits 0 and 2.
			if (((hash >>> i) & 1) != 0) {
				bits.set(i);
			}
		}
		return bits;
	}
}
