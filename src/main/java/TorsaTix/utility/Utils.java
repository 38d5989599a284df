/*
 * Helpers that read a plugin's stored JSON values and run shell commands.
 */
package TorsaTix.utility;

import TorsaTix.skeleton.plugin.BasePlugin;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = "CollectorPlugin_Utils";

    public static JSONArray getJsonArray(BasePlugin plugin, String key) {
        // Fetches from the plugin's storage as the requested JSON type; the opt variants below
        // turn a null result into an empty container.
        return plugin.getStorage().fetchObject(key, JSONArray.class, true);
    }
    public static JSONObject getJsonObject(BasePlugin plugin, String key) {
        return plugin.getStorage().fetchObject(key, JSONObject.class, true);
    }

    /**
     * Never returns null: a missing value yields a new empty object that is not stored back.
     */
    public static JSONObject optJsonObject(BasePlugin plugin, String key) {
        JSONObject ret = getJsonObject(plugin, key);
        if (ret == null) {
            ret = new JSONObject();
        }
        return ret;
    }

    public static JSONArray optJsonArray(BasePlugin plugin, String key) {
        JSONArray ret = getJsonArray(plugin, key);
        if (ret == null) {
            ret = new JSONArray();
        }
        return ret;
    }

    public static void exec(String cmd) {
        // Runs the command through sh -c so pipes and redirects work; the process is not awaited
        // and IO failures are only logged.
        String[] execParameters = {"sh", "-c", cmd};
        try {
            Runtime.getRuntime().exec(execParameters);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
