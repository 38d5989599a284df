/*
 * Decodes a compiled Android resource table stream into a map from resource id to ResContent,
 * reading chunks in file order: readTable reads the table header and global string pool,
 * readPackage the package header with its type and key string pools, readType each type-spec
 * chunk, readConfig each configuration chunk, and readEntry/readValue each entry. The readers
 * share mutable state: mHeader always holds the most recently read chunk header, and mResId is
 * built up byte by byte as the package, type and entry index are reached. decode keeps a single
 * package's map when several are present.
 */
package com.sec.util.axml;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ARSCDecoder {

	/**
	 * Entry flag bit marking a map entry, whose values readComplexEntry reads as a list.
	 */
	private static final short ENTRY_FLAG_COMPLEX = 0x0001;
	/**
	 * Bytes of a configuration record, counting its own size field, that readConfigFlags consumes
	 * when size is at least 38; anything beyond that is read and dropped.
	 */
	private static final int KNOWN_CONFIG_BYTES = 38;

	private final CountingInputStream mCountIn;

	private final List<FlagsOffset> mFlagsOffsets;

	private final ExtDataInput mIn;
	private StringBlock mSpecNames;
	private StringBlock mTableStrings;
	private ResPackage mPkg;
	private String mType;
	private int mResId;
	/**
	 * One slot per entry index of the current type; a slot stays true until some configuration
	 * supplies a value for that index.
	 */
	private boolean[] mMissingResSpecs;
	private StringBlock mTypeNames;
	private Header mHeader;

	/**
	 * Returns null when anything fails, including an empty package list, because every exception
	 * is printed and swallowed. With several packages, the one chosen by selectPkgWithMostResSpecs
	 * wins.
	 */
	public static Map<Integer, ResContent> decode(InputStream arscStream) {
		ARSCDecoder decoder = new ARSCDecoder(arscStream, true, true);

		ResPackage[] packages;
		Map<Integer, ResContent> map = null;
		try {
			packages = decoder.readTable();
			if (packages.length > 1) {
				map = decoder.selectPkgWithMostResSpecs(packages).getMap();
			} else {
				map = packages[0].getMap();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	private ARSCDecoder(InputStream arscStream, boolean storeFlagsOffsets,
			boolean keepBroken) {
		if (storeFlagsOffsets) {
			mCountIn = new CountingInputStream(arscStream);
			mFlagsOffsets = new ArrayList<FlagsOffset>();
			arscStream = mCountIn;
		} else {
			mCountIn = null;
			mFlagsOffsets = null;
		}
		this.mIn = new ExtDataInput(new LEDataInputStream(arscStream));
	}

	/**
	 * Picks the package with the largest resSpecCount, skipping any package named android
	 * (case-insensitive) when it would beat the current best. Falls back to the first package when
	 * none was chosen or the chosen one has id 0; e.g. counts {android:50, app:12} give app.
	 */
	private ResPackage selectPkgWithMostResSpecs(ResPackage[] pkgs) {
		int maxId = 0;
		int maxSize = 0;
		ResPackage maxPkg = pkgs[0];

		for (ResPackage pkg : pkgs) {
			if (pkg.getResSpecCount() > maxSize) {
				if (pkg.getName().equalsIgnoreCase("android")) {
					continue;
				}
				maxSize = pkg.getResSpecCount();
				maxId = pkg.getId();
				maxPkg = pkg;
			}
		}
		if (maxId == 0) {
			return pkgs[0];
		}
		return maxPkg;
	}

	/**
	 * Expects the first chunk to be a table; the package count read here bounds how many package
	 * chunks are parsed. The nextChunk call loads the first package header so readPackage can
	 * check it.
	 */
	private ResPackage[] readTable() throws Exception {
		nextChunkCheckType(Header.TYPE_TABLE);

		final int packageCount = mIn.readInt();
		mTableStrings = StringBlock.read(mIn);
		List<ResPackage> packages = new ArrayList<ResPackage>();

		nextChunk();
		for (int i = 0; i < packageCount; ++i) {
			packages.add(readPackage());
		}
		return packages.toArray(new ResPackage[packages.size()]);
	}

	private ResPackage readPackage() throws Exception {

		checkChunkType(Header.TYPE_PACKAGE);
		// Only the low byte of the id is kept, sign-extended by the cast; e.g. 0x7f stays 127.
		final int id = (byte) mIn.readInt();
		final String name = mIn.readNullEndedString(128, true);
		mIn.skipBytes(4); // typeStrings
		mIn.skipBytes(4); // lastPublicType
		mIn.skipBytes(4); // specNames
		mIn.skipBytes(4); // lastPublicSpec

		mTypeNames = StringBlock.read(mIn);
		mSpecNames = StringBlock.read(mIn);

		// Starts the resource id with the package byte in bits 24–31, e.g. 0x7f gives 0x7f000000.
		mResId = id << 24;

		mPkg = new ResPackage(id, name);

		nextChunk();
		// Each readType call leaves mHeader on the chunk after its last configuration, so this
		// loop stops at the first non-type chunk, including the TYPE_NONE header returned at end
		// of stream.
		while (mHeader.type == Header.TYPE_TYPE) {
			readType();
		}
		return mPkg;
	}

	private void readType() throws Exception, IOException {

		checkChunkType(Header.TYPE_TYPE);
		final byte id = mIn.readByte();
		mIn.skipBytes(3);
		final int entryCount = mIn.readInt();
		if (mFlagsOffsets != null) {
			// Records mCountIn.getCount() together with the number of spec-flag ints that the next
			// loop skips.
			mFlagsOffsets.add(new FlagsOffset(mCountIn.getCount(), entryCount));
		}

		for (int i = 0; i < entryCount; i++) {
			mIn.skipInt();
		}
		mMissingResSpecs = new boolean[entryCount];
		Arrays.fill(mMissingResSpecs, true);
		// Keeps the package byte and puts the type id in bits 16–23; e.g. package 0x7f and type 2
		// give 0x7f020000. The type name is taken from mTypeNames at id - 1, so type ids are
		// treated as 1-based.
		mResId = (0xff000000 & mResId) | (id << 16);
		mType = mTypeNames.getString(id - 1);
		while (nextChunk().type == Header.TYPE_CONFIG) {
			readConfig();
		}
		// After all configurations, each index that no configuration filled is counted once on the
		// package.
		addMissingResSpecs();
	}

	private void readConfig() throws IOException, Exception {
		checkChunkType(Header.TYPE_CONFIG);

		mIn.skipBytes(4);
		final int entryCount = mIn.readInt();
		mIn.skipInt(); // entriesStart
		// The count must fit the slots allocated by the enclosing readType, since it indexes
		// mMissingResSpecs.
		if (entryCount < 0 || entryCount > mMissingResSpecs.length) {
			throw new IOException("Invalid entry count: " + entryCount);
		}
		readConfigFlags();
		// Entry data is consumed in index order right after this array; the offsets only tell
		// present (not -1) from absent and are never used to seek.
		final int[] entryOffsets = mIn.readIntArray(entryCount);
		for (int i = 0; i < entryOffsets.length; i++) {
			if (entryOffsets[i] != -1) {
				mMissingResSpecs[i] = false;
				// The low 16 bits take the entry index, e.g. 0x7f020000 with index 5 gives
				// 0x7f020005.
				mResId = (mResId & 0xffff0000) | i;
				readEntry();
			}
		}
	}

	private void readEntry() throws IOException, Exception {
		mIn.skipBytes(2); // size
		final short flags = mIn.readShort();
		final int specNamesId = mIn.readInt();
		// Complex entries yield a value list and simple ones a single value; both merge into the
		// package map under mResId.
		if ((flags & ENTRY_FLAG_COMPLEX) == 0) {
			mPkg.addResValue(mResId, mType,
					 mSpecNames.getString(specNamesId), readValue());
		} else {
			mPkg.addResValue(mResId, mType,
					 mSpecNames.getString(specNamesId), readComplexEntry());
		}
	}

	private List<String> readComplexEntry() throws IOException {
		mIn.skipBytes(4); // parent
		final int count = mIn.readInt();
		List<String> resValueList = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			mIn.skipBytes(4);// name_id
			resValueList.add(readValue());
		}
		return resValueList;
	}

	private String readValue() throws IOException {
		// Checks that the value size is 8 and the reserved byte is 0 before reading the type and
		// data.
		mIn.skipCheckShort((short) 8);
		mIn.skipCheckByte((byte) 0);
		final byte type = mIn.readByte();
		final int data = mIn.readInt();
		// Type 3 looks data up in the table string pool; any other type gives data as lowercase
		// hex without leading zeros, e.g. 255 gives "ff".
		return type == 3 ? mTableStrings.getString(data) : Integer
				.toHexString(data);
	}

	private void readConfigFlags() throws IOException {
		// size counts its own four bytes; the fixed fields below take 24 more, so 28 is the
		// minimum.
		final int size = mIn.readInt();
		if (size < 28) {
			throw new IOException("Config size < 28");
		}
		mIn.skipBytes(2); // mcc
		mIn.skipBytes(2); // mnc

		mIn.skipBytes(2); // language
		mIn.skipBytes(2); // country

		mIn.skipBytes(1); // orientation
		mIn.skipBytes(1); // touchscreen
		mIn.readUnsignedShort(); // density

		mIn.skipBytes(1); // keyboard
		mIn.skipBytes(1); // navigation
		mIn.skipBytes(1); // inputFlags
		mIn.skipBytes(1); // inputPad0

		mIn.skipBytes(2); // screenWidth
		mIn.skipBytes(2); // screenHeight

		mIn.skipBytes(2); // sdkVersion
		mIn.skipBytes(2); // minorVersion

		// present when size >= 32
		if (size >= 32) {
			mIn.skipBytes(1); // screenLayout
			mIn.skipBytes(1); // uiMode
			mIn.skipBytes(2); // smallestScreenWidthDp
		}

		// present when size >= 36
		if (size >= 36) {
			mIn.skipBytes(2); // screenWidthDp
			mIn.skipBytes(2); // screenHeightDp
		}

		// present when size >= 38
		if (size >= 38) {
			mIn.skipBytes(2); // layoutDirection
		}

		// For sizes of 38 and up this reads the remainder byte by byte, e.g. size 52 drops 14
		// bytes; below 38 the result is negative and nothing is read.
		final int exceedingSize = size - KNOWN_CONFIG_BYTES;
		for (int i = 0; i < exceedingSize; i++) {
			mIn.readByte();
		}
	}

	private void addMissingResSpecs() {
		for (int i = 0; i < mMissingResSpecs.length; i++) {
			if (mMissingResSpecs[i]) {
				mPkg.addResSpec();
			}
		}
	}

	private Header nextChunk() throws IOException {
		// Assigns as well as returns, so checkChunkType and the loops in readPackage and readType
		// always test the latest header.
		return mHeader = Header.read(mIn);
	}

	private void checkChunkType(int expectedType) throws IOException {
		if (mHeader.type != expectedType) {
			throw new IOException(
					String.format(
							"Invalid chunk type: expected=0x%08x, got=0x%08x",
							expectedType, mHeader.type));
		}
	}

	private void nextChunkCheckType(int expectedType) throws IOException {
		nextChunk();
		checkChunkType(expectedType);
	}

	public static class Header {

		public static final short TYPE_NONE = -1, TYPE_TABLE = 0x0002, TYPE_PACKAGE = 0x0200,
				TYPE_TYPE = 0x0202, TYPE_CONFIG = 0x0201;

		public final short type;
		public final int chunkSize;

		public Header(short type, int chunkSize) {
			this.type = type;
			this.chunkSize = chunkSize;
		}

		/**
		 * An EOF at the type field returns TYPE_NONE with size 0, which ends every chunk loop.
		 * chunkSize is stored, but the decoder never seeks by it.
		 */
		public static Header read(ExtDataInput in) throws IOException {
			final short type;
			try {
				type = in.readShort();
			} catch (EOFException e) {
				return new Header(TYPE_NONE, 0);
			}
			in.skipBytes(2); // headerSize
			int chunkSize = in.readInt();
			return new Header(type, chunkSize);
		}
	}

	/**
	 * Pairs a count taken from mCountIn with the number of spec-flag ints that start there.
	 */
	public static class FlagsOffset {
		public final int offset;
		public final int count;

		public FlagsOffset(int offset, int count) {
			this.offset = offset;
			this.count = count;
		}
	}
}
