/*
 * Pins the output of Md5Hash and CityHash to well-known digests, read back through
 * ApkHash.hashToString. It also checks that the length-limited MD5 form consumes only its own
 * slice of a shared stream.
 */
package com.sec.util.hash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sec.apk.reshash.ApkHash;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.util.BitSet;

import org.junit.Test;

public class HashTest {

    /** MD5 and CityHash 1.1 bits read back as their usual hex through hashToString, at sizes 128 and 64. */
    @Test
    public void hashesHaveTheirSizesAndBitOrder() {
        BitSet md5 = Md5Hash.hash128("abc");
        // BitSet.size is the allocated capacity, a multiple of 64 bits, so these checks fix the
        // allocation rather than the highest set bit.
        assertEquals(128, md5.size());
        assertEquals("900150983CD24FB0D6963F7D28E17F72", ApkHash.hashToString(md5));
        assertEquals(md5, Md5Hash.hash128(new ByteArrayInputStream("abc".getBytes())));

        BitSet city = CityHash.hash64(new byte[0]);
        assertEquals(64, city.size());
        // CityHash 1.1 of the empty input.
        assertEquals("9AE16A3B2F90404F", ApkHash.hashToString(city));
    }

    /** The length form reads exactly that many bytes from a shared stream, and a short stream is an error. */
    @Test
    public void lengthFormReadsItsSliceOfASharedStream() throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream("abcdef".getBytes());
        // The calls consume "abc" and then "de", leaving "f" for the readAllBytes below.
        assertEquals(Md5Hash.hash128("abc"), Md5Hash.hash128(in, 3));
        assertEquals(Md5Hash.hash128("de"), Md5Hash.hash128(in, 2));
        assertArrayEquals("f".getBytes(), in.readAllBytes());
        // Only two bytes are available for a length of 3, so the read fails with EOFException.
        assertThrows(EOFException.class, () -> Md5Hash.hash128(new ByteArrayInputStream(new byte[2]), 3));
    }
}
