/*
 * Drives VersionHelper.updateVirus against a StandInServer and records each listener status in
 * codes, in call order. Type 0 asks the server through the container for a newer library and, when
 * one is offered, downloads main.svd and pk2svd into the app's files folder. Type 1 posts the
 * given CheatingItems as a cheat report. A refused report stays in rlog and is sent again after
 * the next report's items, and rlog is deleted once a report is accepted.
 */
package com.misarel.av.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.misarel.acsdk.api.AcUpdateListener;
import com.misarel.acsdk.api.CheatingItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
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

/** Virus library update (type 0) and cheat reports (type 1) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VersionHelperTest {
    /**
     * Gets one status per updateVirus call in these tests, so each test asserts the whole sequence
     * at once.
     */
    private final List<Integer> codes = new ArrayList<Integer>();
    // the listener the game hands in (LhzUtil.mListener's type)
    private final AcUpdateListener listener = new AcUpdateListener() {
        @Override
        public void updateComplete(int status, String message) {
            codes.add(status);
        }
    };
    private Context ctx;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = new StandInServer(0).start();
        StandInContainer.pointAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
        NeoContext.i = null;
    }

    /**
     * One item whose apk name is the package plus .apk and whose detail is Hack.X; the sent fields
     * c_pkg, c_apk and c_detail are checked against these values.
     */
    private static List<CheatingItem> cheat(String pkg) {
        CheatingItem item = new CheatingItem();
        item.apkName = pkg + ".apk";
        item.pkgName = pkg;
        item.details = "Hack.X";
        return Collections.singletonList(item);
    }

    @Test
    public void newerLibraryIsDownloadedThenTheSameIsNewest() throws Exception {
        // The first line carries the library version; the second call is offered the same library
        // and is expected to report VERSION_NEWEST.
        byte[] lib = "version=7\nHack.Y\ttoken\n".getBytes(StandardCharsets.UTF_8);
        server.virusLibrary.library = lib;
        server.virusLibrary.pk2svd = "{}".getBytes(StandardCharsets.UTF_8);
        VersionHelper.updateVirus(ctx, listener, 0, null);
        VersionHelper.updateVirus(ctx, listener, 0, null);
        assertEquals(List.of(UpdateVersionListen.UPDATE_SUCCESS, UpdateVersionListen.VERSION_NEWEST), codes);
        // Both files hold exactly the bytes the server served.
        assertArrayEquals(lib, Files.readAllBytes(new File(ctx.getFilesDir(), "main.svd").toPath()));
        assertArrayEquals("{}".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(ctx.getFilesDir(), "pk2svd").toPath()));
        // the request went through the container for plug-in "anticheat" with the action from the prop asset
        JSONObject sent = new JSONObject(server.received.get("/plugin/anticheat/virus_update").get(0));
        assertEquals("Android", sent.getString("Platform"));
        assertEquals(ctx.getPackageName(), sent.getString("pkgName"));
        // the prop file released from the asset is removed again
        assertFalse(new File(ctx.getFilesDir(), "prop").exists());
    }

    @Test
    public void updateFailureCodes() {
        // Three failures in turn, each with its own code: nothing newer, a library offered but not
        // downloadable, and no server at all.
        server.virusLibrary.library = null;   // {"result":0}: nothing newer
        VersionHelper.updateVirus(ctx, listener, 0, null);
        server.virusLibrary.library = "x".getBytes(StandardCharsets.UTF_8);
        server.virusLibrary.pk2svd = null;
        server.handle("/virus/main.svd", ex -> StandInServer.send(ex, 500, ""));   // library not downloadable
        VersionHelper.updateVirus(ctx, listener, 0, null);
        server.stop();   // no server
        VersionHelper.updateVirus(ctx, listener, 0, null);
        assertEquals(List.of(UpdateVersionListen.VERSION_NEWEST, UpdateVersionListen.UPDATE_NET_ERROR,
                UpdateVersionListen.UPDATE_FAILD), codes);
        // Even the offered library that failed to download leaves no main.svd behind.
        assertFalse(new File(ctx.getFilesDir(), "main.svd").exists());
    }

    @Test
    public void acceptedReportDeletesTheLog() throws Exception {
        VersionHelper.updateVirus(ctx, listener, 1, cheat("a.cheat"));
        assertEquals(List.of(UpdateVersionListen.REPORT_SUCCESS), codes);
        // The log is gone after an accepted report, and the sent body lists only the one item.
        assertFalse(new File(ctx.getFilesDir(), "rlog").exists());
        JSONArray sent = new JSONObject(server.received.get("/plugin/anticheat/cheat_report").get(0)).getJSONArray("cheatings");
        assertEquals(1, sent.length());
        assertEquals("a.cheat", sent.getJSONObject(0).getString("c_pkg"));
        assertEquals("Hack.X", sent.getJSONObject(0).getString("c_detail"));
    }

    @Test
    public void refusedReportIsKeptAndSentWithTheNext() throws Exception {
        server.virusLibrary.acceptReports = false;
        // The refused report's item is kept in rlog for the next call.
        VersionHelper.updateVirus(ctx, listener, 1, cheat("a.cheat"));
        assertTrue(new File(ctx.getFilesDir(), "rlog").exists());
        server.virusLibrary.acceptReports = true;
        VersionHelper.updateVirus(ctx, listener, 1, cheat("b.cheat"));
        assertEquals(List.of(UpdateVersionListen.REPORT_FAILD, UpdateVersionListen.REPORT_SUCCESS), codes);
        JSONArray sent = new JSONObject(server.received.get("/plugin/anticheat/cheat_report").get(1)).getJSONArray("cheatings");
        assertEquals(2, sent.length());
        // The new report's item comes first and the kept one second, with its apk name read back
        // from the log.
        assertEquals("b.cheat", sent.getJSONObject(0).getString("c_pkg"));
        assertEquals("a.cheat", sent.getJSONObject(1).getString("c_pkg"));
        assertEquals("a.cheat.apk", sent.getJSONObject(1).getString("c_apk"));
        // rlog is removed once the combined report is accepted.
        assertFalse(new File(ctx.getFilesDir(), "rlog").exists());
    }
}
