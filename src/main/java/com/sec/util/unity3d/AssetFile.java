/*
 * Reads a Unity serialized asset from one or more zip entries, joined in list order into one byte
 * array. It parses only as much metadata as needed to find each object's offset and length: type
 * trees are skipped, not interpreted. load must run before getPaths or getInputStream, which
 * otherwise see null. getInputStream slices the data area using the ObjectPath list sorted by
 * offset.
 */
package com.sec.util.unity3d;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unity序列化资源文件(sharedassets、level等)，支持Unity 4 (格式版本9) 和 Unity 5 (格式版本14至17)。
 * 文件由文件头(大端)、元数据(类型树、对象表，字节序由文件头指定)和数据区组成。
 * 分包保存的文件(.split0、.split1……)按给出的顺序拼接后解析
 */
public class AssetFile {

	private final ZipFile zip;
	private final List<ZipEntry> entries;
	/**
	 * Holds the whole joined file, so memory use matches the asset's size; it is null until load.
	 */
	private byte[] data;
	/**
	 * Absolute position of the data area in data; object offsets are relative to it.
	 */
	private long dataOffset;
	private List<ObjectPath> paths;

	public AssetFile(ZipFile zip, ZipEntry entry) {
		this(zip, Collections.singletonList(entry));
	}

	public AssetFile(ZipFile zip, List<ZipEntry> entries) {
		this.zip = zip;
		this.entries = entries;
	}

	public void load() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (ZipEntry entry : entries) {
			InputStream in = zip.getInputStream(entry);
			in.transferTo(out);
			in.close();
		}
		data = out.toByteArray();
		try {
			// A new ByteBuffer is big-endian, which matches the header. A short buffer throws
			// BufferUnderflowException, and a skip past the end throws IllegalArgumentException
			// from position; both are turned into IOException.
			readMetadata(ByteBuffer.wrap(data));
		} catch (BufferUnderflowException | IllegalArgumentException e) {
			throw new IOException("Truncated asset file", e);
		}
	}

	/**
	 * 对象按其在文件中的位置排列
	 */
	public List<ObjectPath> getPaths() {
		return paths;
	}

	/**
	 * 依次给出getPaths()中每个对象的数据，对象之间的对齐填充不在其中
	 */
	public InputStream getInputStream() throws IOException {
		Vector<InputStream> parts = new Vector<InputStream>();
		for (ObjectPath path : paths) {
			// Offsets and lengths are narrowed to int, so objects are assumed to lie within the
			// first 2 GB of data.
			parts.add(new ByteArrayInputStream(data, (int) (dataOffset + path.offset), (int) path.getLength()));
		}
		return new SequenceInputStream(parts.elements());
	}

	private void readMetadata(ByteBuffer buf) throws IOException {
		buf.getInt(); // metadataSize
		buf.getInt(); // fileSize
		int version = buf.getInt();
		// The mask reads the value as unsigned: 0x80000000 stays 2147483648 instead of becoming
		// negative.
		dataOffset = buf.getInt() & 0xffffffffL;
		if (version < 9 || version > 17) {
			throw new IOException("Unsupported asset file version: " + version);
		}
		// The header ints above are always big-endian. The flag byte sets the order for everything
		// after it: 0 means little-endian, any other value keeps big-endian.
		if (buf.get() == 0) {
			buf.order(ByteOrder.LITTLE_ENDIAN);
		}
		skip(buf, 3); // reserved

		skipString(buf); // Unity版本号
		buf.getInt(); // targetPlatform
		// Short-circuit: below version 13 no flag byte exists, so none is read and a type tree is
		// always present.
		boolean typeTree = version < 13 || buf.get() != 0;
		int typeCount = buf.getInt();
		for (int i = 0; i < typeCount; i++) {
			readType(buf, version, typeTree);
		}
		// Short-circuit again: from version 14 no int is read and bigId stays false.
		boolean bigId = version < 14 && buf.getInt() != 0;

		int objectCount = buf.getInt();
		paths = new ArrayList<ObjectPath>();
		for (int i = 0; i < objectCount; i++) {
			if (version >= 14) {
				// Aligns to 4 bytes counted from the buffer start. Position 4097 skips 3 and 4096
				// skips (4-0)%4=0.
				skip(buf, (4 - buf.position() % 4) % 4);
			}
			// Path ids take 8 bytes from version 14 on, or when bigId is set; otherwise 4 bytes.
			if (version >= 14 || bigId) {
				buf.getLong(); // pathID
			} else {
				buf.getInt(); // pathID
			}
			long offset = buf.getInt() & 0xffffffffL;
			long length = buf.getInt() & 0xffffffffL;
			buf.getInt(); // typeID
			if (version < 16) {
				buf.getShort(); // classID
			}
			if (version < 11) {
				buf.getShort(); // isDestroyed
			} else if (version < 17) {
				buf.getShort(); // scriptTypeIndex
			}
			// Only versions 15 and 16 have this byte; the other versions consume fewer fields, and
			// reading one too many would misalign every later entry.
			if (version == 15 || version == 16) {
				buf.get(); // stripped
			}
			paths.add(new ObjectPath(offset, length));
		}
		// Entries may appear out of offset order in the table. Sorting lets getInputStream give
		// objects in data order.
		paths.sort(Comparator.comparingLong(p -> p.offset));
	}

	private static void readType(ByteBuffer buf, int version, boolean typeTree) {
		int classId = buf.getInt();
		if (version >= 16) {
			buf.get(); // isStrippedType
		}
		if (version >= 17) {
			buf.getShort(); // scriptTypeIndex
		}
		if (version >= 13) {
			//脚本类型(MonoBehaviour)另有16字节的脚本哈希
			if ((version < 16 && classId < 0) || (version >= 16 && classId == 114)) {
				skip(buf, 16);
			}
			skip(buf, 16); // typeHash
		}
		if (typeTree) {
			// Versions 10 and 12 and later store a flat node table of 24 bytes per node plus a
			// string buffer. For example, 10 nodes and 200 string bytes skip 440. Versions 9 and
			// 11 use the recursive form.
			if (version >= 12 || version == 10) {
				int nodeCount = buf.getInt();
				int stringSize = buf.getInt();
				skip(buf, nodeCount * 24 + stringSize);
			} else {
				skipTypeNode(buf);
			}
		}
	}

	//旧版类型树：type、name两个字符串，size、index、isArray、version、metaFlag，然后是子节点
	private static void skipTypeNode(ByteBuffer buf) {
		skipString(buf);
		skipString(buf);
		// These are the five 4-byte fields named above.
		skip(buf, 20);
		int childCount = buf.getInt();
		for (int i = 0; i < childCount; i++) {
			// Recursion depth equals the depth of the type tree.
			skipTypeNode(buf);
		}
	}

	private static void skipString(ByteBuffer buf) {
		// Consumes the terminating zero. A string without one runs into BufferUnderflowException,
		// which load converts.
		while (buf.get() != 0) {
		}
	}

	private static void skip(ByteBuffer buf, int n) {
		// A target beyond the limit throws IllegalArgumentException, which load wraps as a
		// truncated file.
		buf.position(buf.position() + n);
	}
}
