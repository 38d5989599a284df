/*
 * Finds icon file paths in an APK. It decodes resources.arsc into a map from resource id to
 * content, then lets AXmlResourceParser read the binary AndroidManifest.xml with that map. Both
 * streams come from one ZipFile that is closed in finally, so the parser must finish before the
 * method returns.
 */
package com.sec.util.common;

import com.sec.util.axml.ARSCDecoder;
import com.sec.util.axml.AXmlResourceParser;
import com.sec.util.axml.ExtDataInput;
import com.sec.util.axml.LEDataInputStream;
import com.sec.util.axml.ResContent;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

public class IconPath {

	/**
	 * 由AndroidManifest.xml中的icon属性和resources.arsc得到图标在APK中的文件路径(每种配置一个)，找不到时返回null
	 */
	public static List<String> getIconPath(String apk) throws IOException {
		ZipFile zip = new ZipFile(apk);
		try {
			// getEntry returns null when an entry is missing, and getInputStream(null) then throws
			// NullPointerException instead of IOException.
			Map<Integer, ResContent> idResContentMap = ARSCDecoder.decode(zip.getInputStream(zip.getEntry("resources.arsc")));
			InputStream in = zip.getInputStream(zip.getEntry("AndroidManifest.xml"));
			//与ApkHash相同，先读掉文件头的类型，解析器从其后开始读
			new ExtDataInput(new LEDataInputStream(in)).readInt();
			return new AXmlResourceParser(in, idResContentMap).getIconPath();
		} finally {
			zip.close();
		}
	}
}
