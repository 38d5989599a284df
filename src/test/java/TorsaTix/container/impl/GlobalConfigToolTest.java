/*
 * Robolectric tests for GlobalConfigTool against a StandInServer. setUp starts the server, builds
 * a fresh NeoContext whose server setting points at it, and takes the NetStream of a SimContainer.
 * The tests cover fetching the global config: which plugins become pending, which local files are
 * deleted and which statistic flags are sent. They also cover downloading plugins into the
 * bangcleplugin directory with an MD5 check and refusal of names that leave it, and loading the
 * saved config with a fallback to the bundled asset.
 */
package TorsaTix.container.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import TorsaTix.skeleton.Configurable;
import TorsaTix.skeleton.NetStream;
import TorsaTix.skeleton.SafeConfigs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GlobalConfigToolTest {
    private Context ctx;
    private StandInServer server;
    private NetStream net;
    private File dir;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = new StandInServer(0).start();
        StandInContainer.pointAt(server);
        net = new SimContainer(ctx, getClass().getClassLoader()).getNetStream();
        // Plugin files live here; the tests create and inspect files in this directory directly.
        dir = ctx.getDir("bangcleplugin", 0);
    }

    @After
    public void tearDown() {
        server.stop();
        NeoContext.i = null;
    }

    /**
     * The config's plugin server is the test server's /plugin path, so every plugin request made
     * from it reaches that server.
     */
    private JSONObject config(String lastModified, String plugins) throws Exception {
        return new JSONObject("{\"last_modified\":\"" + lastModified + "\",\"server\":\"" + server.base()
                + "/plugin\",\"plugins\":" + plugins + "}");
    }

    private static String plugin(String file, int version, int minSdk) {
        return "{\"file_name\":\"" + file + "\",\"version\":" + version + ",\"min_sdk_version\":" + minSdk + "}";
    }

    /**
     * Pending plugin names are kept in the global settings as a JSON object string; null means
     * nothing is pending.
     */
    private String pending() {
        return (String) NeoContext.i.globalSettings.getObjectFromFile(GlobalConfigTool.PRE_NEED_UPDATE_PLUGINS);
    }

    @Test
    public void fetchedConfigMarksNewerPluginsAndDeletesRemovedOnes() throws Exception {
        // The local config starts at version "1" with p1, p2 and p4, and the files p2.dex and
        // p4.dex exist on disk.
        NeoContext.i.updateGlobalConfig(config("1", "{\"p1\":" + plugin("p1.dex", 1, 0) + ",\"p2\":"
                + plugin("p2.dex", 1, 0) + ",\"p4\":" + plugin("p4.dex", 3, 0) + "}"));
        File p2 = new File(dir, "p2.dex");
        File p4 = new File(dir, "p4.dex");
        p2.createNewFile();
        p4.createNewFile();
        // The remote config raises p1 to version 2, drops p2, adds p3, keeps p4 unchanged and adds
        // p5 with a minimum SDK version of 99. Expected result: p1 and p3 marked, p2.dex deleted,
        // p4.dex kept, p5 left out.
        server.pluginConfig.globalConfig = config("2", "{\"p1\":" + plugin("p1.dex", 2, 0) + ",\"p3\":"
                + plugin("p3.dex", 1, 0) + ",\"p4\":" + plugin("p4.dex", 3, 0) + ",\"p5\":" + plugin("p5.dex", 1, 99) + "}").toString();

        JSONObject got = GlobalConfigTool.fetchRemoteGlobalConfig(net, "container");

        assertEquals("2", got.getString("last_modified"));
        assertEquals("2", NeoContext.i.getGlobalConfig().getString("last_modified"));
        // The fetched config is also saved under pre_global_config, which is where
        // loadGlobalConfig looks first.
        assertEquals(got.toString(), NeoContext.i.globalSettings.getObjectFromFile("pre_global_config"));
        JSONObject marked = new JSONObject(pending());
        assertEquals(2, marked.length());
        assertTrue(marked.has("p1") && marked.has("p3"));
        assertFalse(p2.exists());
        assertTrue(p4.exists());
        // The request body carries the client's current last_modified, and device_statistic_me is
        // true on the first fetch.
        JSONObject sent = new JSONObject(server.received.get("/plugin/container/global_config").get(0));
        assertEquals("1", sent.getString("last_modified"));
        assertTrue(sent.getBoolean("device_statistic_me"));
    }

    @Test
    public void fetchIgnoresAnEqualConfigAndAFailedAnswer() throws Exception {
        // Its last_modified "0" equals the local one, so nothing changes and null is returned.
        server.pluginConfig.globalConfig = config("0", "{\"p1\":" + plugin("p1.dex", 1, 0) + "}").toString();
        assertNull(GlobalConfigTool.fetchRemoteGlobalConfig(net, "container"));
        assertNull(pending());
        assertFalse(NeoContext.i.getGlobalConfig().getJSONObject("plugins").has("p1"));
        // the statistic flags went once and are not sent as pending again
        server.pluginConfig.globalConfig = null;   // 404
        assertNull(GlobalConfigTool.fetchRemoteGlobalConfig(net, "container"));
        JSONObject second = new JSONObject(server.received.get("/plugin/container/global_config").get(1));
        assertFalse(second.getBoolean("device_statistic_me"));
        // With the server stopped the connection fails, and the fetch still returns null instead
        // of throwing.
        server.stop();
        assertNull(GlobalConfigTool.fetchRemoteGlobalConfig(net, "container"));
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Digest as lowercase hex, the form that the download entries carry.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * A download entry names the file, its expected digest and the URL it is fetched from.
     */
    private String download(String file, String digest) {
        return "{\"file_name\":\"" + file + "\",\"digest\":\"" + digest + "\",\"url\":\"" + server.base()
                + "/plugin-files/" + file + "\"}";
    }

    @Test
    public void updatePluginsKeepsVerifiedFilesOnly() throws Exception {
        byte[] good = "good plug-in".getBytes(StandardCharsets.UTF_8);
        server.pluginConfig.files.put("good.dex", good);
        // bad.dex is served with content that does not match its entry's digest, and the entry for
        // evil uses a ../ name that would leave the plugin directory.
        server.pluginConfig.files.put("bad.dex", "tampered".getBytes(StandardCharsets.UTF_8));
        server.pluginConfig.files.put("evil.dex", good);
        NeoContext.i.updateGlobalConfig(config("3", "{\"good\":" + download("good.dex", md5(good)) + ",\"bad\":"
                + download("bad.dex", md5(good)) + ",\"evil\":" + download("../evil.dex", md5(good)) + "}"));
        GlobalConfigTool.recordPluginToUpdate("good");
        GlobalConfigTool.recordPluginToUpdate("bad");
        GlobalConfigTool.recordPluginToUpdate("evil");
        // unknown has no entry in the config, so it cannot be downloaded and stays pending.
        GlobalConfigTool.recordPluginToUpdate("unknown");

        GlobalConfigTool.updatePlugins(net);

        // Only good is fetched, verified and taken off the list; the other three remain.
        JSONObject left = new JSONObject(pending());
        assertEquals(3, left.length());
        assertTrue(left.has("bad") && left.has("evil") && left.has("unknown"));
        assertArrayEquals(good, Files.readAllBytes(new File(dir, "good.dex").toPath()));
        // No .dl file is left after a success, and after a digest failure neither the file nor its
        // .dl file remains.
        assertFalse(new File(dir, "good.dex.dl").exists());
        assertFalse(new File(dir, "bad.dex").exists());
        assertFalse(new File(dir, "bad.dex.dl").exists());
        assertFalse(new File(dir.getParentFile(), "evil.dex").exists());
        // The escaping name is refused before any request is made.
        assertNull(server.received.get("/plugin-files/evil.dex"));
        // a file already there with the right digest is kept, not fetched again
        assertTrue(GlobalConfigTool.downPlugin(net, "good"));
        assertEquals(1, server.received.get("/plugin-files/good.dex").size());
    }

    @Test
    public void downloadPluginChecksTheDigestAndTheName() throws Exception {
        byte[] good = "plug-in two".getBytes(StandardCharsets.UTF_8);
        server.pluginConfig.files.put("two.dex", good);
        GlobalConfigTool.downloadPlugin(net, new JSONObject(download("two.dex", md5(good))));
        assertArrayEquals(good, Files.readAllBytes(new File(dir, "two.dex").toPath()));
        new File(dir, "two.dex").delete();
        // A wrong digest leaves no file, but the request is still made; the ../ name then makes
        // none, so the server counts exactly two requests.
        GlobalConfigTool.downloadPlugin(net, new JSONObject(download("two.dex", md5("other".getBytes()))));
        assertFalse(new File(dir, "two.dex").exists());
        assertFalse(new File(dir, "two.dex.dl").exists());
        GlobalConfigTool.downloadPlugin(net, new JSONObject(download("../two.dex", md5(good))));
        assertFalse(new File(dir.getParentFile(), "two.dex").exists());
        assertEquals(2, server.received.get("/plugin-files/two.dex").size());
    }

    @Test
    public void loadGlobalConfigPrefersTheSavedOneAndFallsBackToTheAsset() throws Exception {
        Configurable settings = new SafeConfigs(ctx, "load-test");
        // With nothing saved, the asset config is used and also written back to the settings.
        JSONObject fromAsset = GlobalConfigTool.loadGlobalConfig(settings);
        assertEquals("0", fromAsset.getString("last_modified"));
        assertTrue(fromAsset.has("server"));
        assertEquals(fromAsset.toString(), settings.getObjectFromFile("pre_global_config"));

        settings.putObjectToFile("pre_global_config", "{\"last_modified\":\"5\",\"plugins\":{}}");
        assertEquals("5", GlobalConfigTool.loadGlobalConfig(settings).getString("last_modified"));

        // Saved text that does not parse falls back to the asset and is overwritten with it.
        settings.putObjectToFile("pre_global_config", "not json");
        assertEquals("0", GlobalConfigTool.loadGlobalConfig(settings).getString("last_modified"));
        assertEquals(fromAsset.toString(), settings.getObjectFromFile("pre_global_config"));
    }
}
