/*
 * Plain data holder whose four public string fields stay null until the caller sets them.
 */
package com.misarel.acsdk.api;

/**
 * 一个发现的外挂应用。
 */
public class CheatingItem {
	public String apkName;
	public String pkgName;
	public String filePath;
	public String details;
}
