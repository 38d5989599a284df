package com.velverel.initerzhan.bean;

/**
 * 游戏包的版本号和包名。
 */
public class VelverelGameversion {
    private int versionCode;
    private String packageName;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
