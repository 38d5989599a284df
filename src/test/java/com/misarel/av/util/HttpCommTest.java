/*
 * Runs HttpComm against a StandInServer that StandInContainer.pointAt wires in before each test.
 * get returns the body stream of a successful GET. postJsonWithContainer sends a JSON body for a
 * named action to /plugin/anticheat/ followed by that action and returns the parsed reply. Every
 * failure is expected to come back as null rather than as an exception.
 */
package com.misarel.av.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import TorsaTix.container.impl.NeoContext;
import TorsaTix.container.impl.StandInContainer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpCommTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        StandInContainer.pointAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
        // NeoContext.i is static, so it is set back to null after each test and the next one
        // starts from null.
        NeoContext.i = null;
    }

    @Test
    public void getAndPostThroughTheContainer() throws Exception {
        server.virusLibrary.library = "lib".getBytes(StandardCharsets.UTF_8);
        try (InputStream in = HttpComm.get(server.base() + "/virus/main.svd")) {
            assertEquals("lib", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONObject ret = HttpComm.postJsonWithContainer(RuntimeEnvironment.getApplication(), "cheat_report",
                new JSONObject().put("cheatings", "[]"), 5000);
        assertEquals(1, ret.getInt("result"));
        // The posted body carries Platform, ApiVersion and ChannelId in addition to the caller's
        // own cheatings field.
        JSONObject sent = new JSONObject(server.received.get("/plugin/anticheat/cheat_report").get(0));
        assertEquals("Android", sent.getString("Platform"));
        assertEquals(Constants.apiVersion, sent.getString("ApiVersion"));
        assertEquals(Constants.channelId, sent.getString("ChannelId"));
    }

    @Test
    public void failedAnswersGiveNull() throws Exception {
        assertNull(HttpComm.get(server.base() + "/virus/pk2svd"));   // 404
        // An action the server does not handle, a 200 reply whose body is not JSON and, after
        // stop, no server at all are each expected to yield null.
        assertNull(HttpComm.postJsonWithContainer(RuntimeEnvironment.getApplication(), "no_such_action", new JSONObject(), 5000));
        server.handle("/plugin/anticheat/garbled", ex -> StandInServer.send(ex, 200, "not json"));
        assertNull(HttpComm.postJsonWithContainer(RuntimeEnvironment.getApplication(), "garbled", new JSONObject(), 5000));
        server.stop();
        assertNull(HttpComm.get(server.base() + "/virus/main.svd"));
        assertNull(HttpComm.postJsonWithContainer(RuntimeEnvironment.getApplication(), "cheat_report", new JSONObject(), 5000));
    }
}
