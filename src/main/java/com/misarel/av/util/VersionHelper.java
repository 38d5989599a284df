/*
 * Runs either a signature-library update or a report of detected cheating apps, then tells a
 * listener the outcome. VirusUpdate loads endpoint settings through loadProp and builds a JSON
 * object describing the device. It then branches on httpType: 0 compares the server's library MD5
 * with the local main.svd and downloads when they differ, and 1 posts the cheating list merged
 * with earlier unsent entries kept in rlog. Each branch sets an internal state that updateResult
 * maps to an UpdateVersionListen code.
 */
package com.misarel.av.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.misarel.acsdk.api.CheatingItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionHelper {

    /**
     * Copies the stream into the private data file toFile, replacing its contents; any IOException
     * gives false, possibly after part of the data was written.
     */
    public static boolean updateVirusData(Context c, InputStream ips,
            String toFile) {
        try {
            FileUtil.copyStream2DataFile(c, toFile, ips);
        } catch (IOException e) {
            return false;
        }

        return true;

    }

    /**
     * Runs synchronously on the calling thread, network calls included, and calls the listener at
     * most once before it returns.
     */
    public static void updateVirus(Context c, UpdateVersionListen listener , int httpType,List<CheatingItem> list) {
        VirusUpdate(c, listener, httpType, list);
    }

    static void VirusUpdate(Context context, UpdateVersionListen listener , int httpType, List<CheatingItem> cheatingList) {

        // Stays -1 for httpType values other than 0 and 1, which updateResult ignores, so the
        // listener is not called.
        int state = -1;
        // The loadProp result is ignored; if loading fails early, Constants.PO, P1 and PKO keep
        // whatever values they had before.
        try {
            // 读取urls
            loadProp(context);
            // 构造json待发送
            JSONObject send = new JSONObject();
            send.put("model", Build.MODEL);
            send.put("sdk", Build.VERSION.SDK);
            send.put("pkgName", context.getPackageName());
            send.put("imei", VersionHelper.getIMEI(context));
            send.put("androidId", VersionHelper.getAndroidId(context));
            if ( httpType == 0)   // 更新特征库
            {
                JSONObject ret = HttpComm.postJsonWithContainer(context, Constants.PO, send, 5000);
                // 解析发送返回json
                int status = ret.getInt("result");
                // A result of 1 means a library is offered and 0 means the local copy is current;
                // any other value counts as failure (state 2).
                if (status == 1) {
                    String newVersion = ret.getString("libMd5");
                    String downUrl = ret.getString("libUrl");
                    String pk2svdUrl;
                    try {
                        // A missing key makes getString throw, so PKO from the config is used
                        // instead.
                        pk2svdUrl = ret.getString("pk2svdUrl");
                        if (pk2svdUrl == null) {
                            pk2svdUrl = Constants.PKO;
                        }
                    } catch (Exception e) {
                        pk2svdUrl = Constants.PKO;
                    }
                    // An empty libMd5 is treated as a failure (state 2).
                    if (!newVersion.equals("")) {
                        newVersion = newVersion.trim();
                        FileInputStream in = null;
                        try {
                            in = FileUtil.getDataFile(context, "main.svd");
                        } catch (FileNotFoundException e) {
                        }
                        // Without a local main.svd the version stays "0", and the check below
                        // forces a download.
                        String localVersion = "0";
                        if (in != null)
                            localVersion = MD5.getMD5(in);
                        boolean need2Update = true;
                        // Only an existing file whose MD5 equals libMd5 skips the download and
                        // sets state 1.
                        if (in != null && localVersion.equals(newVersion)) {
                            need2Update = false;
                        }
                        if (need2Update) {
                            // 更新主库
                            LogS.d("MyTag", "Http getLibData >>> " + downUrl);
                            InputStream ips = HttpComm.get(downUrl);
                            if (ips == null) {
                                state = 3;
                            } else {
                                boolean success = updateVirusData(context, ips, "main.svd");
                                if (success) {
                                    state = 0;
                                } else {
                                    state = 2;
                                }
                            }
                            // 更新PK库
                            LogS.d("MyTag", "Http getPkData >>> " + pk2svdUrl);
                            // The PK library is fetched only together with a main-library
                            // download, and its outcome does not change state.
                            InputStream ipspk = HttpComm.get(pk2svdUrl);
                            if (ipspk != null)
                                updateVirusData(context, ipspk, "pk2svd");
                        } else
                            state = 1;
                    } else {
                        state = 2;
                    }
                } else if (status == 0) {
                    state = 1;
                } else {
                    state = 2;
                }
            } else if ( httpType == 1)   // 行为上报
            {
                try {
                    JSONArray feeds = new JSONArray();
                    // 读取当前扫描到的
                    Map<String, String> copyMap = new HashMap<String, String>();
                    // Each detected item becomes a feed entry with its apk name, package and
                    // details; copyMap keeps package-to-name pairs to save if the report fails.
                    for ( int i = 0 ; i < cheatingList.size(); i++)
                    {
                        JSONObject info = new JSONObject();
                        info.put("c_apk",cheatingList.get(i).apkName);
                        info.put("c_pkg",cheatingList.get(i).pkgName);
                        info.put("c_detail",cheatingList.get(i).details);
                        feeds.put(info);
                        copyMap.put(cheatingList.get(i).pkgName, cheatingList.get(i).apkName);
                    }

                    // 获取以前上报失败的log
                    String filePath = context.getFilesDir().getAbsolutePath()
                            + "/rlog";
                    if (FileUtil.exists(filePath)) {
                        Map<String, String> logMap = new HashMap<String, String>();
                        FileInputStream fis = context.openFileInput("rlog");
                        ObjectInputStream in = new ObjectInputStream(fis);
                        // rlog holds a serialized map from package name to app name, written by
                        // the failure path below; its entries are sent with empty details.
                        logMap = (Map<String, String>) in.readObject();
                        for (Map.Entry<String, String> obj : logMap.entrySet()) {
                            JSONObject info = new JSONObject();
                            info.put("c_apk", obj.getValue().toString());
                            info.put("c_pkg", obj.getKey().toString());
                            info.put("c_detail", "");
                            feeds.put(info);
                            // For a package present in both sources, the current item's name wins
                            // because it was put into copyMap first; the feed may then list that
                            // package twice.
                            if ( !copyMap.containsKey(obj.getKey()))
                                copyMap.put(obj.getKey().toString(), obj.getValue().toString());
                        }
                        in.close();
                    }
                    send.put("cheatings", feeds);
                    JSONObject ret = HttpComm.postJsonWithContainer(context, Constants.P1, send, 5000);
                    if (ret != null) {
                        int status = ret.getInt("result");
                        if( status == 1)   // 成功
                        {
                            // On success the saved backlog is removed and the listener is notified
                            // here; the return skips the final updateResult, so the listener is
                            // not called twice.
                            context.deleteFile("rlog");
                            state = 9;
                            updateResult( state,listener, httpType);
                            return;
                        }
                    }
                    // 上报失败保存上报数据
                    FileOutputStream fos = context.openFileOutput("rlog", Context.MODE_PRIVATE);
                    // Reached when the reply is null or its result is not 1; saving the merged map
                    // makes the next report resend these packages.
                    ObjectOutputStream out = new ObjectOutputStream(fos);
                    out.writeObject(copyMap);
                    out.close();
                    state = 10;
                }
                catch ( Exception e)
                {
                    // Any exception while building, sending or saving the report ends in state 10.
                    state = 10;
                    e.printStackTrace();
                }

            }


        } catch (Exception ex) {
            LogS.d("MyTag", "doInBackground Exception: " + ex.getMessage());
            // An exception outside the reporting branch, for example from the update request or
            // from parsing its JSON, gives state 2.
            state = 2;
        }

        updateResult( state, listener, httpType);
    }

    /**
     * States 0 to 3 are delivered only for httpType 0, and 9 and 10 only for httpType 1. A null
     * listener or a mismatched kind drops the result.
     */
    private static void updateResult( int state, UpdateVersionListen listener, int httpType)
    {
        switch ( state){
        case 0:
            if ( listener != null && httpType == 0)
                listener.updateComplete(
                        UpdateVersionListen.UPDATE_SUCCESS, "特征库更新成功");
            break;
        case 1:
            if ( listener != null && httpType == 0)
                listener.updateComplete(
                        UpdateVersionListen.VERSION_NEWEST, "当前特征库已经为最新版本");
            break;
        case 2:
            if ( listener != null && httpType == 0)
                listener.updateComplete(
                        UpdateVersionListen.UPDATE_FAILD, "特征库更新失败");
            break;
        case 3:

            if ( listener != null && httpType == 0)
                listener.updateComplete(
                        UpdateVersionListen.UPDATE_NET_ERROR, "无法访问特征库");
            break;
        case 9:
            if ( listener != null && httpType == 1)
                listener.updateComplete(
                        UpdateVersionListen.REPORT_SUCCESS, "上报成功");
            break;
        case 10:
            if ( listener != null && httpType == 1)
                listener.updateComplete(
                        UpdateVersionListen.REPORT_FAILD, "上报失败");
            break;
        default:

            break;
        }
    }

    private static boolean loadProp(Context ctx) {
        boolean ret = false;
        // The "prop" file in the app's files directory is refilled from the asset of the same name
        // whenever it is absent.
        File file = new File(ctx.getFilesDir().getAbsolutePath() + File.separator + "prop");
        try {
            if (!file.exists()) {
                // 释放本地配置到外存
                file.createNewFile();
                InputStream is = ctx.getAssets().open("prop");
                FileOutputStream fos = new FileOutputStream(file);
                int len = 0;
                byte[] buffer = new byte[4096];
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                is.close();
            }
            // 配置数据经过异或0x76简单加密，这里解密
            byte[] bts = new byte[(int) file.length()];
            // The buffer is sized from the file length, so the whole file is read in one call.
            FileInputStream fis = new FileInputStream(file);
            fis.read(bts);
            fis.close();
            for (int i = 0; i < bts.length; i++)
                bts[i] = (byte) (bts[i] ^ 0x76);
            Properties prop = new Properties();
            prop.load(new ByteArrayInputStream(bts));
            // A missing key sets the matching Constants field to null.
            Constants.KEY = prop.getProperty("SET_KEY");
            Constants.IV = prop.getProperty("SET_IV");
            Constants.PO = prop.getProperty("SET_PO");
            Constants.P1 = prop.getProperty("SET_P1");
            Constants.PKO = prop.getProperty("SET_PKO");
            // The file is deleted after loading, so every call copies the asset out again.
            file.delete();
            ret = true;
        } catch (IOException e) {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns the device ID, or an empty string when it is null or the lookup throws.
     */
    private static String getIMEI(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            if (imei == null) // value can't read
                imei = "";
        } catch (Exception e) {
            e.printStackTrace();
            imei = "";
        }
        return imei;
    }

    /**
     * Falls back to the telephony device ID only when ANDROID_ID is null; any exception yields an
     * empty string.
     */
    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                TelephonyManager tManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                androidId = tManager.getDeviceId();
                if (androidId == null) // value can't read
                    androidId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            androidId = "";
        }
        return androidId;
    }

}
