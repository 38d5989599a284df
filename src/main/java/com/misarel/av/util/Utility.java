/*
 * Returns the absolute path of Android's primary external storage directory as given by
 * Environment, without checking whether it is mounted or readable.
 */
package com.misarel.av.util;

import android.os.Environment;

public class Utility {

    /**
     * 外部存储（SD 卡）根目录
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
