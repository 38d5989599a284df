package com.sinaapp.msdxblog.apkUtil.entity;

/**
 * 替代实现：外部 apkUtil 库(未在 Maven 中央仓库发布)中的 APK 信息，只含调用方用到的成员
 */
public class ApkInfo {

	private final String packageName;
	private final String applicationLable;
	private final String applicationIcon;

	public ApkInfo(String packageName, String applicationLable, String applicationIcon) {
		this.packageName = packageName;
		this.applicationLable = applicationLable;
		this.applicationIcon = applicationIcon;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getApplicationLable() {
		return applicationLable;
	}

	/**
	 * 图标在APK中的条目路径，如 res/drawable/icon.png
	 */
	public String getApplicationIcon() {
		return applicationIcon;
	}
}
