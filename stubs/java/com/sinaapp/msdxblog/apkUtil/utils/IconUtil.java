package com.sinaapp.msdxblog.apkUtil.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 替代实现：外部 apkUtil 库(未在 Maven 中央仓库发布)的文件提取
 */
public class IconUtil {

	/**
	 * 把APK中的条目entryName写到outPath，需要时创建其所在目录
	 */
	public static void extractFileFromApk(String apkPath, String entryName, String outPath) throws IOException {
		ZipFile zip = new ZipFile(apkPath);
		try {
			ZipEntry entry = entryName == null ? null : zip.getEntry(entryName);
			if (entry == null) {
				throw new FileNotFoundException(entryName + " not found in " + apkPath);
			}
			File outFile = new File(outPath);
			if (outFile.getParentFile() != null) {
				outFile.getParentFile().mkdirs();
			}
			InputStream in = zip.getInputStream(entry);
			OutputStream out = new FileOutputStream(outFile);
			in.transferTo(out);
			out.close();
			in.close();
		} finally {
			zip.close();
		}
	}
}
