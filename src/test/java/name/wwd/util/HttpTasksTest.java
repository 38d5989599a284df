/*
 * Runs DoGetTask and DoPostTask against three addresses of which only the last answers properly: a
 * port with no listener, a path the server answers with 404, and the tested path. Each test gets
 * its own server in @Before and stops it in @After. params holds the single field uid=42, and the
 * server records what each path received.
 */
package name.wwd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The multi-address tasks: each address in turn until one answers. */
@RunWith(RobolectricTestRunner.class)
public class HttpTasksTest {
    private StandInServer server;
    private final HashMap<String, String> params = new HashMap<>();

    @Before
    public void start() throws Exception {
        server = new StandInServer(0).start();
        params.put("uid", "42");
    }

    @After
    public void stop() {
        server.stop();
    }

    private String[] to(String path) throws Exception {
        // Binding to port 0 takes a free port, and closing it leaves that port with no listener,
        // so a connection there fails.
        ServerSocket closed = new ServerSocket(0);   // 一个没人应答的端口
        closed.close();
        return new String[] {"http://127.0.0.1:" + closed.getLocalPort(), server.base() + "/none", server.base() + path};
    }

    @Test
    public void getFallsThroughToTheAnsweringAddressElseGivesTheLastAnswer() throws Exception {
        // get() waits up to 20 seconds for the background task; the result holds the status code
        // first and the body second.
        Object[] got = new DoGetTask(to("/config/waichecker"), params).execute().get(20, TimeUnit.SECONDS);
        assertEquals(200, got[0]);
        assertTrue(((String) got[1]).contains("\"blackList\""));
        // The server logged exactly one request for this path, and it carried the parameters as
        // uid=42.
        assertEquals(List.of("uid=42"), server.received.get("/config/waichecker"));

        Object[] none = new DoGetTask(new String[] {server.base() + "/none"}, params).execute().get(20, TimeUnit.SECONDS);
        // With only the 404 address there is no fallback, and the task returns that last status
        // instead of null.
        assertEquals(404, none[0]);
    }

    @Test
    public void postFallsThroughAsFormOrTextElseGivesNull() throws Exception {
        assertEquals("{\"result\":\"200\"}", new DoPostTask(to("/config/monitor"), params).execute().get(20, TimeUnit.SECONDS));
        // The extra argument 1 makes the task send the parameters as JSON text instead of a form,
        // as the second recorded body shows.
        new DoPostTask(to("/config/monitor"), params, 1).execute().get(20, TimeUnit.SECONDS);
        assertEquals(List.of("uid=42", "{\"uid\":\"42\"}"), server.received.get("/config/monitor"));

        // A POST that no address answers successfully gives null, unlike the GET, which returns
        // the last status.
        assertNull(new DoPostTask(new String[] {server.base() + "/none"}, params).execute().get(20, TimeUnit.SECONDS));
    }
}
