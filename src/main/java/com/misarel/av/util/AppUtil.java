/*
 * Wraps PackageManager lookups that turn a package name or an APK path into an app label or a
 * PackageInfo. The methods share no state. Failures come back as an empty label, "?" or null
 * rather than exceptions, so callers must check for those values.
 */
package com.misarel.av.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * 通过传入的包名获取应用名称
     */
    public static String getApkName(Context c, String pkgName) {
        // Any exception, including an unknown package, leaves the empty string as the result.
        PackageManager packageManager = c.getPackageManager();
        String apkName = "";
        try {
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(pkgName, 0);
            apkName = packageManager.getApplicationLabel(applicationInfo)
                    .toString();
        } catch (Exception ex) {
        }

        return apkName;
    }

    public static String getPackageName(Context context) {
        // "?" is returned only when the package manager cannot resolve the calling app's own
        // package.
        String packageName = "?";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            packageName = pinfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            // 获取应用包信息失败
        }
        return packageName;
    }

    /**
     * 获得apk文件的包信息
     */
    public static PackageInfo getPackageInfoOfApkFile(Context c, String archiveFilePath) {
        // No exception handling here; getPackageArchiveInfo returns null when the file cannot be
        // parsed as a package.
        return c.getPackageManager().getPackageArchiveInfo(archiveFilePath,
                PackageManager.GET_UNINSTALLED_PACKAGES);
    }

    /**
     * 通过包名获取应用的信息
     */
    public static PackageInfo getPackageInfo(Context c, String pkgName) {
        PackageManager pm = c.getPackageManager();
        PackageInfo pkinfo = null;
        try {
            pkinfo = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 获取应用包信息失败
            e.printStackTrace();
        }
        return pkinfo;
    }
}
