/*
 * Adds no behaviour of its own: byte counting and getCount come entirely from the commons-io
 * parent class.
 */
package com.sec.util.axml;

import java.io.InputStream;

/**
 * 统计已读取字节数的输入流，计数由 commons-io 的 CountingInputStream 完成
 */
@SuppressWarnings("deprecation")
public class CountingInputStream extends org.apache.commons.io.input.CountingInputStream {

	public CountingInputStream(InputStream in) {
		super(in);
	}
}
