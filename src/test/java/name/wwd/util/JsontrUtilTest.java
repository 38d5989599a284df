/*
 * Feeds JsontrUtil.jsontobean hand-built server-list JSON and checks the ImageInfo rows it
 * returns, along with the static lists it fills. server() builds one entry with its filter flag,
 * status id and channel packages. played() stores a last-played time in a SharedPreferences file
 * named after the server, and jsontobean uses these times to order the rows and mark recent
 * logins. shown() flattens each row into name/mark/status/index so the whole list can be compared
 * at once.
 */
package name.wwd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import name.wwd.update.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server list: the installed-channel filter, most recently played first, and the fallback. */
@RunWith(RobolectricTestRunner.class)
public class JsontrUtilTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static String server(String name, boolean filter, int status, String... packages) {
        StringBuilder channels = new StringBuilder();
        for (String p : packages) {
            // A comma goes before every channel except the first, so the array stays valid JSON.
            channels.append(channels.length() > 0 ? "," : "").append("{\"channlePackageName\":\"").append(p)
                    .append("\",\"activtiyURL\":\"http://a\",\"bbsURL\":\"http://b\"}");
        }
        // The keys are spelled exactly as jsontobean reads them, including channlePackageName and
        // activtiyURL.
        return "{\"serverName\":\"" + name + "\",\"filter\":" + filter + ",\"serverStatus\":{\"id\":" + status
                + "},\"channelVoList\":[" + channels + "]}";
    }

    private void played(String server, long time) {
        // commit() writes at once, so jsontobean sees the time when it runs.
        ctx.getSharedPreferences(server, 0).edit().putLong("time", time).commit();
    }

    private static List<String> shown(List<ImageInfo> data) {
        List<String> s = new ArrayList<>();
        for (ImageInfo i : data) {
            s.add(i.imageMsg + "/" + i.zuijindenglu + "/" + i.statusId + "/" + i.index);
        }
        return s;
    }

    @Test
    public void listsServersWithAnInstalledChannelMostRecentFirst() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.game.one";
        // Only com.game.one is installed, so only channels with that package count as present.
        shadowOf(ctx.getPackageManager()).installPackage(game);
        played("一服", 200);
        played("三服", 100);
        String json = "[" + server("一服", true, 1, "com.not.here", "com.game.one") + ","
                + server("二服", true, 2, "com.not.here") + "," + server("三服", false, 3) + "]";

        ArrayList<ImageInfo> data = JsontrUtil.jsontobean(ctx, json);

        // 一服 stays because its second channel is installed, 二服 is dropped because its filter is on
        // and no channel is present, and 三服 stays because its filter is off; 200 sorts before 100.
        assertEquals(List.of("一服/最近登录/1/1", "三服/最近登录/3/1"), shown(data));
        assertEquals("一服", CommonUtil.serverList.get(0).getServerName());
        assertEquals(2, CommonUtil.serverList.size());
        // serverList and serviceNames follow the shown order, while dataserverList still holds all
        // three parsed entries.
        assertEquals("三服", CommonUtil.serviceNames[1]);
        assertEquals(3, JsontrUtil.dataserverList.size());
    }

    @Test
    public void listsEveryServerWhenNoChannelIsInstalledAndNothingForABrokenList() {
        played("甲", 50);
        String json = "[" + server("乙", true, 1, "com.not.here") + "," + server("甲", true, 2, "com.not.here") + "]";

        // With no channel installed anywhere, every server is listed; 甲 was played, so it comes
        // first with the mark, and 乙 has an empty mark.
        assertEquals(List.of("甲/最近登录/2/0", "乙//1/1"), shown(JsontrUtil.jsontobean(ctx, json)));
        assertEquals(2, CommonUtil.serverList.size());

        // An entry lacking the expected fields makes the whole result empty instead of throwing.
        assertTrue(JsontrUtil.jsontobean(ctx, "[{\"serverName\":\"丙\"}]").isEmpty());
    }
}
