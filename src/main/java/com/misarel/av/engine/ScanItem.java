/*
 * Holds the record for one scanned APK: its names, file path, detection result and log fields. It
 * can be built from an APK file path, an installed package name, a PackageInfo or an
 * ApplicationInfo. Each constructor sets the result to SCAN_APK_IS_NOT_STARTING, and scanners then
 * fill virusName and the result through the setters. isVirus, isBroken and isSystemApp derive
 * verdicts from the path, the result and virusName, and getFieldColumnClassMap pairs fields with
 * storage columns.
 */
package com.misarel.av.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.misarel.av.util.AppUtil;
import com.misarel.av.util.FileUtil;

import java.io.File;
import java.io.Serializable;

public class ScanItem implements Serializable {
    /*********************PUBLIC**********************/
    
    public final static int SCAN_APK_IS_NOT_STARTING   = 0;
    /**
     * Result codes held in mScanResult. Of these, only ALLOWED makes isVirus return false by
     * itself.
     */
    public final static int SCAN_APK_IS_VIRUS          = 1;
    public final static int SCAN_APK_IS_ALLOWED        = 2;

    /*********************FIELDS**********************/
    String id;

    String logId;
    
    private String apkName;
    
    private String pkgName;
    
    private String filePath;
    
    private String virusName;
    
    private String fileMd5;
    
    private String scanTime;
    
    private String handState;
    
    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getVirusName() {
		return virusName;
	}

	public void setVirusName(String virusName) {
		this.virusName = virusName;
	}

	public int getmScanResult() {
		return mScanResult;
	}

	public void setmScanResult(int mScanResult) {
		this.mScanResult = mScanResult;
	}

	public String getHandState() {
		return handState;
	}

	public void setHandState(String handState) {
		this.handState = handState;
	}
	
	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}
	
	public String getScanTime() {
		return scanTime;
	}

	public void setScanTime(String scanTime) {
		this.scanTime = scanTime;
	}

	private int mScanResult;

	public ScanItem() {
	}

	/**
	 * If parsing returns null, an empty PackageInfo is used instead. pkgName then becomes null,
	 * while apkName and filePath still come from the path: "/sdcard/d/a.apk" gives apkName
	 * "a.apk".
	 */
	public ScanItem(Context ctx, String apkAbsolutePath) {
	    PackageInfo pakInfo = AppUtil.getPackageInfoOfApkFile(ctx, apkAbsolutePath);
        if (pakInfo == null) {
            pakInfo = new PackageInfo();
        }
        if (pakInfo.applicationInfo == null) {
            pakInfo.applicationInfo = new ApplicationInfo();
        }
        pakInfo.applicationInfo.publicSourceDir = apkAbsolutePath;
	    this.apkName = new File(apkAbsolutePath).getName();
	    this.pkgName = pakInfo.packageName;
	    this.filePath = apkAbsolutePath;
	    this.mScanResult = SCAN_APK_IS_NOT_STARTING;
    }
	
	/**
	 * The delegated constructor reads pakInfo.packageName and applicationInfo without null checks,
	 * so the package lookup must succeed.
	 */
	public ScanItem(String pkgName, Context ctx) {
        this(ctx, AppUtil.getPackageInfo(ctx, pkgName));
    }
	
	public ScanItem(Context ctx, PackageInfo pakInfo) {
		this.apkName = AppUtil.getApkName(ctx, pakInfo.packageName);
		this.pkgName = pakInfo.packageName;
		this.mScanResult = SCAN_APK_IS_NOT_STARTING;
		this.filePath = pakInfo.applicationInfo.publicSourceDir;
	}
	
	public ScanItem(Context ctx, ApplicationInfo appInfo) {
		this.apkName = AppUtil.getApkName(ctx, appInfo.packageName);
		this.pkgName = appInfo.packageName;
		this.mScanResult = SCAN_APK_IS_NOT_STARTING;
		this.filePath = appInfo.publicSourceDir;
	}
	
	/**
	 * 是否为病毒,是系统程序且扫描错误，不认为是病毒
	 */
	public boolean isVirus(){
	    // Every other state returns true, including SCAN_APK_IS_NOT_STARTING, so an item that was
	    // never scanned also counts as a virus.
	    if(ScanItem.SCAN_APK_IS_ALLOWED == mScanResult || isBroken() || "unzip erro".equals(this.virusName)){
	        return false;
	    }
	    return true;
	}
	
	public boolean isBroken(){
	    // An item is broken only when its path matches none of the prefixes in isSystemApp and its
	    // scan recorded "unzip erro".
	    if(!isSystemApp() && "unzip erro".equals(this.virusName)){
	        return true;
	    }
	    return false;
	}
	
	/**
	 * 该项目是否已经被清除
	 */
	public boolean hasClear(Context ctx){
	    // Returns true once no file exists at filePath.
	    if(FileUtil.exists(filePath)){
	        return false;
	    }
	    return true;
	}
	
    public boolean isSystemApp(){
        // Classified by path prefix only: "/data/app/x.apk" matches, "/sdcard/x.apk" does not.
        // filePath must be non-null.
        if(filePath.startsWith("/data/app") || filePath.startsWith("/system/app") || filePath.startsWith("/system/framework") || filePath.startsWith("/mnt/asec")){
            return true;
        }
        return false;
    }
    
    public Object[] getFieldColumnClassMap() {
        // Flat triples of field name, column name and a null third value. id maps to "_id", and
        // mScanResult and fileMd5 are not listed.
        return new Object[] {
          "id", "_id", null,
          "logId", "logId", null,
          "apkName", "apkName", null,
          "pkgName", "pkgName", null,
          "filePath", "filePath", null,
          "virusName", "virusName", null,
          "scanTime", "scanTime", null,
          "handState", "handState", null
        };
    }
}
