/*
 * Immutable offset/length pair. offset is package-private so AssetFile can sort and slice by it
 * directly; length is read through getLength.
 */
package com.sec.util.unity3d;

/**
 * Unity资源文件对象表中的一项：对象数据相对数据区的偏移和长度
 */
public class ObjectPath {

	final long offset;
	private final long length;

	ObjectPath(long offset, long length) {
		this.offset = offset;
		this.length = length;
	}

	public long getLength() {
		return length;
	}
}
