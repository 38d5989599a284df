/*
 * Tests the binary resource readers: ExtDataInput over LEDataInputStream for little-endian values,
 * StringBlock on string pool chunks built here by pool, ARSCDecoder and AXmlResourceParser on
 * fixture APK entries, and IconPath on a whole APK. pool writes chunks in both encodings and
 * appends a sentinel int. Reading that sentinel afterwards shows the reader stopped exactly at the
 * chunk's end.
 */
package com.sec.util.axml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sec.Fixtures;
import com.sec.util.common.IconPath;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceFormatTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ExtDataInput input(byte[] bytes) {
        return new ExtDataInput(new LEDataInputStream(new ByteArrayInputStream(bytes)));
    }

    /** A string pool chunk as aapt writes it, followed by the int 0x12345678. */
    private static byte[] pool(boolean utf8, String... strings) {
        // A 256 KiB buffer holds the largest case: 0x8001 UTF-16 units take about 64 KiB.
        ByteBuffer data = ByteBuffer.allocate(1 << 18).order(ByteOrder.LITTLE_ENDIAN);
        int[] offsets = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            offsets[i] = data.position();
            String s = strings[i];
            if (utf8) {
                byte[] b = s.getBytes(StandardCharsets.UTF_8);
                // Each UTF-8 entry has two lengths, the char count and then the byte count. Over
                // 0x7f, a length takes two bytes with the high bit set. For "长" repeated 200
                // times: 200 chars give 0x80 0xC8, and 600 bytes give 0x82 0x58.
                for (int len : new int[] {s.length(), b.length}) {
                    if (len > 0x7f) data.put((byte) (0x80 | len >> 8));
                    data.put((byte) len);
                }
                data.put(b).put((byte) 0);
            } else {
                // Over 0x7fff, a UTF-16 length takes two units. 0x8001 is written as 0x8000 then
                // 0x8001, followed by a 2-byte terminator.
                if (s.length() > 0x7fff) data.putShort((short) (0x8000 | s.length() >> 16));
                data.putShort((short) s.length()).put(s.getBytes(StandardCharsets.UTF_16LE)).putShort((short) 0);
            }
        }
        while (data.position() % 4 != 0) data.put((byte) 0);
        // The header is seven ints (28 bytes), followed by one offset int per string. The string
        // data therefore starts at 28 + 4n.
        int stringsStart = 28 + 4 * strings.length;
        ByteBuffer chunk = ByteBuffer.allocate(stringsStart + data.position() + 4).order(ByteOrder.LITTLE_ENDIAN);
        // 0x001C0001 is type 1 with a 28-byte header size. 0x100 is the UTF-8 flag. The chunk size
        // counts the header, offsets and data, but not the trailing sentinel.
        chunk.putInt(0x001C0001).putInt(stringsStart + data.position()).putInt(strings.length).putInt(0)
                .putInt(utf8 ? 0x100 : 0).putInt(stringsStart).putInt(0);
        for (int o : offsets) chunk.putInt(o);
        chunk.put(data.array(), 0, data.position()).putInt(0x12345678);
        return chunk.array();
    }

    /** UTF-8 and UTF-16 pools, with one- and two-unit lengths; the read ends at the chunk's end. */
    @Test
    public void stringPoolInBothEncodings() throws Exception {
        for (boolean utf8 : new boolean[] {true, false}) {
            // UTF-16 lengths past 0x7fff take two units; UTF-8 ones past 0x7f take two bytes
            String[] strings = {"", "icon", "甲游戏", "长".repeat(200), "x".repeat(utf8 ? 1 : 0x8001)};
            ExtDataInput in = input(pool(utf8, strings));
            StringBlock block = StringBlock.read(in);
            for (int i = 0; i < strings.length; i++) assertTrue(strings[i].equals(block.getString(i)));
            // Indexes outside 0..n-1, on either side, give null rather than an exception.
            assertNull(block.getString(strings.length));
            assertNull(block.getString(-1));
            assertEquals(0x12345678, in.readInt());
        }
    }

    @Test
    public void littleEndianReads() throws Exception {
        // The int reads as 0x04030201. fe ff reads as -2 signed and 0xfffe unsigned. Then come
        // three UTF-16 units 'a', 0, 'z'; 'b'; and the short 8.
        ExtDataInput in = input(new byte[] {1, 2, 3, 4, (byte) 0xfe, (byte) 0xff, (byte) 0xfe, (byte) 0xff,
                'a', 0, 0, 0, 'z', 0, 'b', 0, 8, 0});
        assertEquals(0x04030201, in.readInt());
        assertEquals(-2, in.readShort());
        assertEquals(0xfffe, in.readUnsignedShort());
        // a fixed field of 3 chars is read whole; the text stops at the 0
        assertEquals("a", in.readNullEndedString(3, true));
        assertEquals('b', in.readShort());
        // skipCheckShort reads the short 8 and throws because it is not 9. Nothing remains after
        // it, so the next read hits end of stream.
        assertThrows(IOException.class, () -> in.skipCheckShort((short) 9));
        assertThrows(EOFException.class, in::readShort);
    }

    /** resources.arsc with the older package header (a.apk): UTF-8 global pool, ids from package and type. */
    @Test
    public void decodesAaptResourceTable() throws Exception {
        File apk = Fixtures.apk("a.apk", tmp.getRoot());
        try (ZipFile zip = new ZipFile(apk)) {
            // The ids are built from package 0x7f, the type index and the entry index. For
            // example, 0x7f020000 is type 2, entry 0. ResContent prints as type, name and values,
            // separated by tabs.
            Map<Integer, ResContent> map = ARSCDecoder.decode(zip.getInputStream(zip.getEntry("resources.arsc")));
            assertEquals("drawable\ticon\t[res/drawable/icon.png]", map.get(0x7f020000).toString());
            assertEquals("string\tapp_name\t[甲游戏]", map.get(0x7f040000).toString());

            // the layout's UTF-16 binary XML: one hash for each of the 11 attributes
            InputStream in = zip.getInputStream(zip.getEntry("res/layout/main.xml"));
            // This readInt consumes the XML chunk header, type 3 with header size 8, from the same
            // stream. The parser then starts right after it.
            assertEquals(0x00080003, new ExtDataInput(new LEDataInputStream(in)).readInt());
            assertEquals(11, new AXmlResourceParser(in, map).parse().size());
        }
    }

    /** aapt's table with typeIdOffset in the package header (b.apk), and the manifest's icon reference. */
    @Test
    public void iconPathFromManifestAndTable() throws Exception {
        File apk = Fixtures.apk("b.apk", tmp.getRoot());
        // b.apk's manifest icon resolves, through the table with its type id offset, to a single
        // density-specific path.
        assertEquals(List.of("res/drawable-hdpi-v4/logo.png"), IconPath.getIconPath(apk.getPath()));
    }
}
