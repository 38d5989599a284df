/*
 * Keeps the global JSON configuration, and the plugin files it lists, in step with a server.
 * fetchRemoteGlobalConfig posts the local last_modified value and statistic flags, stores a newer
 * config through NeoContext and calls syncPlugins. syncPlugins records plugins whose version went
 * up in a pending-update file and deletes the files of plugins that disappeared. updatePlugins
 * later downloads each pending plugin with downPlugin, which checks the MD5 digest before renaming
 * a temporary ".dl" file into place. loadGlobalConfig reads the stored copy or falls back to a
 * bundled asset, and resolvePluginFile keeps every plugin path inside the private plugin
 * directory.
 */
package TorsaTix.container.impl;

import TorsaTix.skeleton.Configurable;
import TorsaTix.skeleton.NetStream;
import TorsaTix.utility.Log;
import TorsaTix.utility.Misc;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfigTool {


    private static final String TAG = "GlobalConfigTool";


    /**
     * Storage key for a JSON object whose keys are plugin names waiting to be downloaded; every
     * value written is true.
     */
    public static final String PRE_NEED_UPDATE_PLUGINS = "pre_need_update_plugins";


    /**
     * Twelve hours in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000.
     */
    public static long fetchGlobalConfigInterval = 12 * 60 * 60 * 1000L;


    public static JSONObject fetchRemoteGlobalConfig(NetStream netStream, final String longId) {
        // optString without a fallback returns an empty string rather than null, so a config with
        // no last_modified still sends a value.
        String localLastModify = NeoContext.i.getGlobalConfig().optString("last_modified");
        JSONObject ps = new JSONObject();
        try {
            ps.putOpt("last_modified", localLastModify);
            ps.putOpt("installed_at", NeoContext.i.mCurrentInstalledAt);
            // The array must have at least two entries: index 0 is the device flag and index 1 is
            // the cid flag.
            boolean[] flags = NeoContext.i.getStatisticFlag();
            ps.putOpt("device_statistic_me", flags[0]);
            ps.putOpt("cid_statistic_me", flags[1]);
        } catch (JSONException e) {
            //ignore
        }
        NetStream.NetStatus st = netStream.postJSON(longId, "global_config", null, ps);
        Log.d(TAG, "fetchRemoteGlobalConfig code => " + st.httpCode);
        // A non-200 status or an empty body returns null before the statistic flag is set, so the
        // flag is recorded only after a usable response.
        if (st.httpCode != HttpURLConnection.HTTP_OK) {
            return null;
        }
        String remoteConfig = st.content;
        Log.d(TAG, "GlobalConfig is => " + remoteConfig);
        if (remoteConfig.length() == 0) {
            return null;
        }
        NeoContext.i.setStatisticFlag();
        JSONObject result = null;
        try {
            result = new JSONObject(remoteConfig);
            // A copy is taken before updateGlobalConfig, so syncPlugins compares against the
            // previous plugin set. syncPlugins also removes entries from oldConfig, so it must not
            // be given the live object.
            JSONObject oldConfig = new JSONObject(NeoContext.i.getGlobalConfig().toString());
            // The null fallback makes a missing remote timestamp detectable, which rejects the
            // whole response.
            String remoteLastModify = result.optString("last_modified", null);
            if (localLastModify == null || remoteLastModify == null) {
                Log.w(TAG, "fetched config was broken, last_modified was missing!");
                return null;
            }
            // Equal timestamps mean nothing changed. Null is returned here as it is on failure, so
            // callers cannot tell the two cases apart.
            if (localLastModify.equals(remoteLastModify)) {
                Log.w(TAG, "the last_modified is equal");
                return null;
            }
            NeoContext.i.updateGlobalConfig(result);
            syncPlugins(result, oldConfig);
        } catch (JSONException e) {
            if (NeoContext.i.mDebug) {
                e.printStackTrace();
            }
            result = null;
        }
        return result;
    }


    /**
     * Each plugin key in the new config is removed from the old plugins as it is visited, so the
     * old object afterwards holds only plugins that were dropped, and their files are deleted.
     * Example: old {a:v1, b:v2} and new {a:v2, c:v1} record a and c for update and delete b's
     * file.
     */
    public static void syncPlugins(JSONObject newConfig, JSONObject oldConfig) {
        try {
            String oldLastModified = oldConfig.optString("last_modified");
            String newLastModified = newConfig.optString("last_modified");
            if (oldLastModified == null || newLastModified == null) {
                Log.w(TAG, "GlobalConfig has no value for [last_modified]");
                return;
            }
            if (newLastModified.equals(oldLastModified)) {
                Log.d(TAG, "the two config files has same last_modified. So i'm returned!");
                return;
            }
            // A config without a plugins object throws here and the sync stops before anything is
            // recorded.
            Iterator<String> it = newConfig.getJSONObject("plugins").keys();
            JSONObject newps = newConfig.getJSONObject("plugins");
            JSONObject oldps = oldConfig.getJSONObject("plugins");
            while (it.hasNext()) {
                String k = it.next();
                JSONObject newp = newps.getJSONObject(k);
                JSONObject oldp = (JSONObject) oldps.remove(k);
                if (oldp != null) {
                    // A missing version counts as 0. A plugin that is new, with no old entry,
                    // skips this check and is always considered for update.
                    if (newp.optInt("version", 0) <= oldp.optInt("version", 0)) {
                        continue;
                    }
                }
                int forceMinVersion = newp.optInt("min_sdk_version", 0);
                // A plugin that needs a higher SDK version than misarelSDKVersion is not recorded,
                // so it will not be downloaded.
                if (forceMinVersion > NeoContext.i.misarelSDKVersion) {
                    Log.w(TAG, String.format("the new plugin requires sdk_ver [%d] is higher than current sdk ver [%d], ignore it!", forceMinVersion, NeoContext.i.misarelSDKVersion));
                    continue;
                }
                recordPluginToUpdate(k);
            }
            it = oldps.keys();
            while (it.hasNext()) {
                String k = it.next();
                JSONObject oldp = oldps.getJSONObject(k);
                // getString throws when file_name is missing, which ends the whole sync at that
                // entry.
                String fileName = oldp.getString("file_name");
                File dexFile = resolvePluginFile(fileName);
                if (dexFile != null) {
                    dexFile.delete();
                }
            }
        } catch (JSONException e) {
            if (NeoContext.i.mDebug) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Read-modify-write of the pending set. Unreadable or absent content starts an empty object,
     * and recording the same name twice leaves a single key.
     */
    public static void recordPluginToUpdate(String pluginName) {
        Configurable globalMConfigs = NeoContext.i.globalSettings;
        String oldNp = (String) globalMConfigs.getObjectFromFile(GlobalConfigTool.PRE_NEED_UPDATE_PLUGINS);
        JSONObject ps;
        try {
            ps = new JSONObject(oldNp);
        } catch (Exception e) {
            //ignores
            ps = new JSONObject();
        }
        try {
            ps.put(pluginName, true);
        } catch (JSONException e) {
            //ignores
        }
        globalMConfigs.putObjectToFile(GlobalConfigTool.PRE_NEED_UPDATE_PLUGINS, ps.toString());
    }


    public static void updatePlugins(NetStream netStream) {
        Configurable globalMConfigs = NeoContext.i.globalSettings;
        String oldNp = (String) globalMConfigs.getObjectFromFile(GlobalConfigTool.PRE_NEED_UPDATE_PLUGINS);
        JSONObject ps;
        // With nothing pending, the method returns without touching the stored file.
        if (null == oldNp || oldNp.length() <= 0) {
            return;
        }
        try {
            ps = new JSONObject(oldNp);
        } catch (JSONException e) {
            Log.e(TAG, "Can't load <need update plugins> content.");
            // A corrupt pending list is deleted so that it does not fail again on every call.
            globalMConfigs.deleteFile(GlobalConfigTool.PRE_NEED_UPDATE_PLUGINS);
            return;
        }
        List<String> downloadOK = new ArrayList<String>();
        Iterator<String> iterator = ps.keys();
        while (iterator.hasNext()) {
            String pName = iterator.next();
            if (downPlugin(netStream, pName)) {
                downloadOK.add(pName);
            }
        }
        // Names are removed after iteration rather than during it. Failed downloads stay in the
        // set and are retried on a later call.
        for (String tmp : downloadOK) {
            ps.remove(tmp);
        }
        globalMConfigs.putObjectToFile(GlobalConfigTool.PRE_NEED_UPDATE_PLUGINS, ps.toString());
    }


    /**
     * Falls back to the bundled default when nothing is stored or the stored text is invalid JSON.
     * Returns null only if the default asset also cannot be read or parsed.
     */
    public static JSONObject loadGlobalConfig(Configurable globalSettings) {
        String globalConfig = (String) globalSettings.getObjectFromFile("pre_global_config");
        JSONObject result;
        if (globalConfig == null) {
            result = loadDefaultConfig(globalSettings);
        } else {
            try {
                result = new JSONObject(globalConfig);
            } catch (JSONException e) {
                if (NeoContext.i.mDebug) {
                    e.printStackTrace();
                }
                globalSettings.deleteFile("pre_global_config");
                result = loadDefaultConfig(globalSettings);
            }
        }
        return result;
    }


    public static JSONObject loadDefaultConfig(Configurable globalSettings) {
        InputStream in = null;
        JSONObject target = null;
        OutputStream bos = null;
        try {
            in = new BufferedInputStream(NeoContext.i.getContext().getAssets().open("bangcleplugin/dgc"));
            // The buffer is sized from available(). If that reports 0, read into an empty array
            // returns 0, the loop never runs, and parsing the empty text fails, leaving null.
            byte[] buf = new byte[in.available()];
            bos = new ByteArrayOutputStream(in.available());
            int len = 0;
            while ((len = in.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
            target = new JSONObject(bos.toString());
            // Persisting the default means the next loadGlobalConfig finds it in storage instead
            // of reading the asset again.
            globalSettings.putObjectToFile("pre_global_config", target.toString());
        } catch (IOException e) {
            //ignores
        } catch (JSONException e) {
            //ignores
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
                if (null != bos) {
                    bos.close();
                }
            } catch (IOException e) {
                //ignores
            }
        }
        return target;
    }


    /**
     * Returns true when a file with the expected digest already exists or a fresh download passes
     * the digest check. Returns false otherwise, and a false result keeps the plugin in the
     * pending set.
     */
    public static boolean downPlugin(NetStream netStream, String pluginName) {
        JSONObject pluginConfig;
        try {
            pluginConfig = NeoContext.i.getGlobalConfig().getJSONObject("plugins").getJSONObject(pluginName);
        } catch (JSONException e) {
            Log.e(TAG, "Can't load plugin info");
            if (NeoContext.i.mDebug) {
                e.printStackTrace();
            }
            return false;
        }
        final String fileName = pluginConfig.optString("file_name");
        final String md5 = pluginConfig.optString("digest");
        final String downUrl = pluginConfig.optString("url");
        // Any value below 1 from Misc.getRestrictNetworkState stops the method before any network
        // use.
        if (Misc.getRestrictNetworkState(NeoContext.i.getContext()) < 1) {
            return false;
        }
        int forceMinVersion = pluginConfig.optInt("min_sdk_version", 0);
        if (forceMinVersion > NeoContext.i.misarelSDKVersion) {
            Log.w(TAG, String.format("the new plugin requires sdk_ver [%d] is higher than current sdk ver [%d], stop download and return true!", forceMinVersion, NeoContext.i.misarelSDKVersion));
            // Returning false here keeps the name pending, so the download is tried again on later
            // calls.
            return false;
        }
        File dexFile = resolvePluginFile(fileName);
        if (dexFile == null) {
            Log.w(TAG, "invalid plugin file name => " + fileName);
            return false;
        }
        // A file already present with a matching digest counts as success without downloading.
        if (dexFile.exists() && Misc.getFileMd5(dexFile.getAbsolutePath()).equals(md5)) {
            Log.i(TAG, "The target dex file is already existed! => " + fileName);
            return true;
        }
        // The download goes to a ".dl" file first, so a partial or corrupt download never sits
        // under the real plugin name.
        final String tmpName = fileName + ".dl";
        final File targetFile = resolvePluginFile(tmpName);
        if (targetFile == null) {
            Log.w(TAG, "invalid plugin file name => " + fileName);
            return false;
        }
        Log.d(TAG, "save to => " + targetFile.getAbsolutePath());
        NetStream.NetStatus st = netStream.getAndSave(downUrl, targetFile);
        if (null == st) {
            return false;
        }
        if (st.httpCode != HttpURLConnection.HTTP_OK) {
            return false;
        }
        Log.d(TAG, "download status is => " + st.httpCode);
        String md5OfDownFile = Misc.getFileMd5(targetFile.getAbsolutePath());
        // The digest comparison is an exact, case-sensitive string match, and a mismatched
        // temporary file is deleted.
        if (!md5OfDownFile.equals(md5)) {
            Log.i(TAG, "downloaded plugin's digest verified failed ==> " + fileName + " [" + md5OfDownFile + "]");
            targetFile.delete();
            return false;
        }
        // drop the ".dl" suffix
        File newName = new File(targetFile.getAbsolutePath().substring(0, targetFile.getAbsolutePath().length() - 3));
        targetFile.renameTo(newName);
        return true;
    }


    /**
     * Follows the same download and check steps as downPlugin, but takes the plugin config
     * directly, skips the minimum SDK check and reports no result.
     */
    public static void downloadPlugin(NetStream netStream, JSONObject pluginConfig) {
        final String fileName = pluginConfig.optString("file_name");
        final String md5 = pluginConfig.optString("digest");
        final String downUrl = pluginConfig.optString("url");
        if (Misc.getRestrictNetworkState(NeoContext.i.getContext()) < 1) {
            return;
        }
        File dexFile = resolvePluginFile(fileName);
        if (dexFile == null) {
            Log.w(TAG, "invalid plugin file name => " + fileName);
            return;
        }
        if (dexFile.exists() && Misc.getFileMd5(dexFile.getAbsolutePath()).equals(md5)) {
            Log.i(TAG, "The target dex file is already existed! => " + fileName);
            return;
        }
        final String tmpName = fileName + ".dl";
        NetStream.NetStatus st = null;
        final File targetFile = resolvePluginFile(tmpName);
        if (targetFile == null) {
            Log.w(TAG, "invalid plugin file name => " + fileName);
            return;
        }
        Log.d(TAG, "save to => " + targetFile.getAbsolutePath());
        st = netStream.getAndSave(downUrl, targetFile);
        if (null == st) {
            return;
        }
        if (st.httpCode != HttpURLConnection.HTTP_OK) {
            return;
        }
        Log.d(TAG, "download status is => " + st.httpCode);
        String md5OfDownFile = Misc.getFileMd5(targetFile.getAbsolutePath());
        if (!md5OfDownFile.equals(md5)) {
            if (NeoContext.i.mDebug) {
                Log.i(TAG, "downloaded plugin's digest verified failed ==> " + fileName + " [" + md5OfDownFile + "]");
            }
            targetFile.delete();
            return;
        }
        // drop the ".dl" suffix
        File newName = new File(targetFile.getAbsolutePath().substring(0, targetFile.getAbsolutePath().length() - 3));
        targetFile.renameTo(newName);
    }


    /**
     * Comparing canonical paths resolves ".." segments and symbolic links. A name like "../x"
     * lands outside the base and yields null. "." resolves to the base itself, which lacks the
     * trailing separator and also yields null.
     */
    private static File resolvePluginFile(String name) {
        File base = NeoContext.i.getContext().getDir("bangcleplugin", Context.MODE_PRIVATE);
        File file = new File(base, name);
        try {
            String basePath = base.getCanonicalPath();
            if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }


}
