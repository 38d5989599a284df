/*
 * Checks the Utils helpers that read a plugin's own stored values. Collector is a MemoryPlugin
 * whose calculateAndUpload saves an object and an array under fixed keys. getJsonObject and
 * getJsonArray give null when a key is missing or holds another type, while optJsonObject and
 * optJsonArray give an empty value instead. Storage is keyed by plugin name.
 */
package TorsaTix.skeleton.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import TorsaTix.container.impl.NeoContext;
import TorsaTix.utility.Utils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasePluginTest {
    static class Collector extends MemoryPlugin {
        Collector(String name) {
            super(name, "action", 1, 1, 1, new String[0], new String[0], new String[0], new String[0]);
        }

        @Override
        public void calculateAndUpload() {
            storage.saveObject("last", "{\"n\":1}", true);
            storage.saveObject("list", new JSONArray().put("a"), true);
        }
    }

    @Before
    public void setUp() {
        NeoContext.i = new NeoContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        NeoContext.i = null;
    }

    @Test
    public void utilsReadThePluginsOwnStorage() throws Exception {
        Collector p = new Collector("collector");
        assertNull(Utils.getJsonObject(p, "last"));
        assertEquals(0, Utils.optJsonObject(p, "last").length());
        assertEquals(0, Utils.optJsonArray(p, "list").length());
        // The earlier opt calls must not have stored anything under the key.
        assertNull(Utils.getJsonObject(p, "last"));

        p.calculateAndUpload();
        assertEquals(1, Utils.getJsonObject(p, "last").getInt("n"));
        assertEquals("a", Utils.optJsonArray(p, "list").getString(0));
        // a restarted plug-in of the same name finds it; another plug-in does not
        assertEquals(1, Utils.optJsonObject(new Collector("collector"), "last").getInt("n"));
        assertNull(Utils.getJsonObject(new Collector("other"), "last"));
        // a value that is not of the asked type is not handed out
        assertNull(Utils.getJsonArray(p, "last"));
        // The opt form likewise gives an empty object when the stored value is an array.
        assertEquals(0, Utils.optJsonObject(p, "list").length());
    }
}
