package com.sinaapp.msdxblog.apkUtil.utils;

import com.sinaapp.msdxblog.apkUtil.entity.ApkInfo;

import net.dongliu.apk.parser.ApkFile;
import net.dongliu.apk.parser.bean.ApkMeta;

/**
 * 替代实现：外部 apkUtil 库(未在 Maven 中央仓库发布)读取 APK 的包名、应用名和图标路径，
 * 二进制清单和资源表由 net.dongliu:apk-parser 解析
 */
public class ApkUtil {

	public ApkInfo getApkInfo(String apkPath) throws Exception {
		ApkFile apkFile = new ApkFile(apkPath);
		try {
			ApkMeta meta = apkFile.getApkMeta();
			return new ApkInfo(meta.getPackageName(), meta.getLabel(), meta.getIcon());
		} finally {
			apkFile.close();
		}
	}
}
