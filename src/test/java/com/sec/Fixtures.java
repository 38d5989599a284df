/*
 * Builds inputs for the APK tests. apk copies a named APK resource into a folder, withEntries
 * repacks a zip with extra entries, and unityAsset writes a Unity serialized file byte by byte.
 * unityAsset fills the little-endian metadata first, then works out the object offsets and the
 * data start, appends the objects, and finally writes the big-endian header over the start of the
 * file.
 */
package com.sec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Test APKs. a.apk and b.apk were made once with Debian's aapt (a: com.example.alpha, label 甲游戏,
 * res/drawable/icon.png, one layout; b: org.sample.beta, res/drawable-hdpi-v4/logo.png, a layout and an xml).
 * a.apk's resources.arsc was then rewritten to the older 284-byte package header (no typeIdOffset), the layout
 * that the axml library's ArscParser reads; b.apk keeps aapt's 288-byte header.
 * Variants are zips of their entries plus extra ones; Unity asset files are written here.
 */
public final class Fixtures {

    public static File apk(String name, File dir) throws Exception {
        File out = new File(dir, name);
        // The name resolves relative to com/sec on the classpath, and Files.copy throws if out
        // already exists.
        try (InputStream in = Fixtures.class.getResourceAsStream(name)) {
            Files.copy(in, out.toPath());
        }
        return out;
    }

    /** A zip of src's entries (none if src is null) and the extra ones. */
    public static File withEntries(File src, File out, Map<String, byte[]> extra) throws Exception {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out))) {
            if (src != null) {
                try (ZipFile zip = new ZipFile(src)) {
                    for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                        ZipEntry entry = e.nextElement();
                        // Only the name is copied, so entries are recompressed with default
                        // settings; an extra entry whose name is already in src makes putNextEntry
                        // throw ZipException.
                        zos.putNextEntry(new ZipEntry(entry.getName()));
                        zip.getInputStream(entry).transferTo(zos);
                    }
                }
            }
            for (Map.Entry<String, byte[]> entry : extra.entrySet()) {
                zos.putNextEntry(new ZipEntry(entry.getKey()));
                zos.write(entry.getValue());
            }
        }
        return out;
    }

    /**
     * A Unity serialized file of the given format version (9 = Unity 4, 14..17 = Unity 5): big-endian header,
     * little-endian metadata with a GameObject and a MonoBehaviour type tree, an object table listed in reverse
     * file order, and the objects' data 8-aligned with pad bytes between them.
     */
    public static byte[] unityAsset(int version, byte pad, byte[]... objects) {
        ByteBuffer m = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        m.position(20);
        m.put((version < 14 ? "4.7.2f1\0" : "5.6.7f1\0").getBytes(StandardCharsets.US_ASCII));
        m.putInt(13); // Android
        if (version >= 13) m.put((byte) 1);
        m.putInt(2);
        for (int classId : new int[] {1, version >= 16 ? 114 : -1}) {
            m.putInt(classId);
            if (version >= 16) m.put((byte) 0);
            if (version >= 17) m.putShort((short) -1);
            if (version >= 13) {
                // From version 13 each type entry gets 16 zero bytes, and the entry other than
                // class 1 gets another 16 before them.
                if (classId != 1) m.put(new byte[16]);
                m.put(new byte[16]);
            }
            if (version < 12) {
                for (String node : new String[] {"GameObject\0Base\0", "int\0m_X\0"}) {
                    m.put(node.getBytes(StandardCharsets.US_ASCII));
                    m.putInt(4).putInt(0).putInt(0).putInt(1).putInt(0).putInt(node.startsWith("int") ? 0 : 1);
                }
            } else {
                // The 2 and 9 come before 48 zero bytes and the 9-byte string block int\0m_X\0\0,
                // so 9 is that block's length.
                m.putInt(2).putInt(9).put(new byte[48]).put("int\0m_X\0\0".getBytes(StandardCharsets.US_ASCII));
            }
        }
        if (version < 14) m.putInt(0);
        m.putInt(objects.length);
        long[] offsets = new long[objects.length];
        long at = 0;
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = at;
            // Each object starts where the previous one ends, rounded up to 8: for "scene" (5
            // bytes) then "camera" (6), the offsets are 0 and 8 and at ends as 16, the data
            // length.
            at = (at + objects[i].length + 7) / 8 * 8;
        }
        // Table rows are written last object first; ids are i + 1, and from version 14 they are 8
        // bytes wide and 4-aligned, before that 4 bytes.
        for (int i = objects.length - 1; i >= 0; i--) {
            if (version >= 14) m.position((m.position() + 3) / 4 * 4);
            if (version >= 14) m.putLong(i + 1); else m.putInt(i + 1);
            m.putInt((int) offsets[i]).putInt(objects[i].length).putInt(i % 2);
            if (version < 16) m.putShort((short) 1);
            if (version < 17) m.putShort((short) (version < 11 ? 0 : -1));
            if (version == 15 || version == 16) m.put((byte) 0);
        }
        m.putInt(0); // externals
        // Rounds up to a multiple of 16; the unused part of the 4096-byte buffer gives the zero
        // fill, and metadata longer than 4096 bytes would throw BufferOverflowException.
        int dataOffset = (m.position() + 15) / 16 * 16;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(m.array(), 0, dataOffset);
        for (int i = 0; i < objects.length; i++) {
            out.writeBytes(objects[i]);
            while (out.size() - dataOffset < (i + 1 < objects.length ? offsets[i + 1] : at)) out.write(pad);
        }
        byte[] file = out.toByteArray();
        // Written big-endian over the first 16 bytes: dataOffset minus the 20-byte header, file
        // length, version and data offset; bytes 16 to 19 stay zero.
        ByteBuffer.wrap(file).putInt(dataOffset - 20).putInt(file.length).putInt(version).putInt(dataOffset);
        return file;
    }

    private Fixtures() {
    }
}
