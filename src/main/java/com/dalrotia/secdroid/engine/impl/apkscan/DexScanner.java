/*
 * Scans a package file against a signature database held in native code. The constructor copies
 * the bundled main.svd asset into app storage when no copy exists yet. scan builds the native
 * matcher handle the first time it is needed and asks it for a match name for each item. update
 * frees the handle so that the next scan reloads the file. The handle is -1 whenever no matcher is
 * loaded, and both scan and update test for that value.
 */
package com.dalrotia.secdroid.engine.impl.apkscan;

import android.content.Context;
import android.content.res.AssetManager;

import com.misarel.av.engine.IScanner;
import com.misarel.av.engine.ScanItem;
import com.misarel.av.util.FileUtil;
import com.misarel.av.util.LogS;
import com.misarel.av.util.VersionHelper;

import java.io.IOException;
import java.io.InputStream;

public class DexScanner implements IScanner {

	static {
		System.loadLibrary("scan-jni");
	}
	private String svdPath = null;

	Context context;
	/**
	 * Handle returned by initMpse. It is -1 while nothing is loaded, so scan must build it before
	 * the first tokenMatch, and update puts it back to -1 after freeing it.
	 */
	private int acsm = -1;

	public DexScanner(Context context) {
		this.context = context;
		svdPath = context.getFilesDir().getAbsolutePath() + "/main.svd";
		firstStartInit();
	}

	public String getMSvdVersion() {
		return getSvdVersion(svdPath);
	}

	private void firstStartInit() {
		// 判断是否存在病毒库
		if (!FileUtil.exists(svdPath)) {
			try {
				// 获取 AssetManager
				AssetManager assetsMgr = context.getAssets();
				InputStream ips = assetsMgr.open("main.svd");
				VersionHelper.updateVirusData(context, ips, "main.svd");
			} catch (IOException e) {

			}
		}
	}

	@Override
	public int scan(Context context, ScanItem scanItem) {
		// Loads the matcher only when no handle is held, so later scans reuse the same handle
		// until update frees it.
		acsm = acsm == -1 ? initMpse(svdPath) : acsm;
		int result = 0;
		try {
			LogS.d("MyTag", "=== scan before " + scanItem.getFilePath());

			String virname = tokenMatch(acsm, scanItem.getFilePath());
			LogS.d("MyTag", "=== scan after " + scanItem.getFilePath() + ", result ="
					+ virname);
			// An empty name and the literal "unzip erro" both leave the item allowed and return 0.
			// Any other name is stored on the item and returns 1.
			if (virname.equals("") || virname.equals("unzip erro")) {
				// 2: clean
				scanItem.setmScanResult(ScanItem.SCAN_APK_IS_ALLOWED);
				result = 0;
			} else {
				// 1: virus found
				scanItem.setmScanResult(ScanItem.SCAN_APK_IS_VIRUS);
				scanItem.setVirusName(virname);
				result = 1;
			}

		} catch (Exception e) {
			// Any exception, including the NullPointerException from a null name, marks the item
			// allowed, and result stays 0.
			LogS.d("MyTag", "tokenMatch Exception: " + e.getMessage());
			scanItem.setmScanResult(ScanItem.SCAN_APK_IS_ALLOWED);
		}
		return result;
	}

	public native String tokenMatch(int acsm, String apkPath);

	public native int initMpse(String svdPath);

	public native void freeMpse(int acsm);

	public native String getSvdVersion(String svdPath);

	@Override
	public int update(Context ctx) {
		// 放掉已载入的病毒库，下次扫描时重新载入 main.svd
		if (acsm != -1) {
			// Frees the matcher before resetting the handle, so the next scan loads main.svd again
			// rather than reusing a freed handle.
			freeMpse(acsm);
			acsm = -1;
		}
		return 0;
	}

}
