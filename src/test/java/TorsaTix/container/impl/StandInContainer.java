/*
 * Replaces the shared NeoContext.i, so tests call it before building a SimContainer. The edited
 * config is passed back through updateGlobalConfig so that the new address goes through the normal
 * update path.
 */
package TorsaTix.container.impl;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Test set-up: a fresh NeoContext on the test's application, its server address setting at the stand-in. */
public class StandInContainer {
    public static void pointAt(StandInServer server) throws Exception {
        NeoContext.i = new NeoContext(RuntimeEnvironment.getApplication());
        JSONObject config = NeoContext.i.getGlobalConfig();
        config.put(NeoContext.KEY_SERVER, server.base() + "/plugin");
        NeoContext.i.updateGlobalConfig(config);
    }
}
