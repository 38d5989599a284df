/*
 * Opens the support chat against a StandInServer and checks both directions of the conversation.
 * The player's line goes out under the thirdId stored in the "erzhan" preferences, and a GM answer
 * pushed through server.supportChat comes back as a second adapter row. Setup loads the config
 * from the server, which also supplies the chat's port; the second test swaps that port for a
 * closed one to drive the failure toasts. Every test must call open(), because teardown pauses,
 * stops and destroys the shared controller before stopping the server.
 */
package com.velverel.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.velverel.dev.R;

import java.net.ServerSocket;

import name.wwd.update.ProssActivityTest;
import name.wwd.util.CommonUtil;
import name.wwd.util.HTTPWaiGua;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The support chat against the stand-in peer (through the pomelo client replacement). */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {
    private StandInServer server;
    private ActivityController<SupportActivity> controller;

    @Before
    public void start() throws Exception {
        server = new StandInServer(0).start();
        CommonUtil.WaiGuaUrls = new String[] {server.base() + "/config/waichecker"};
        assertTrue(HTTPWaiGua.getInstance().load());
        // The chat identifies the player by this stored thirdId, which the server's messages are
        // checked against later. commit() writes it before the activity opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("erzhan", 0).edit()
                .putString("thirdId", "u100001").commit();
    }

    @After
    public void stop() {
        // The controller is torn down first, so the activity's pause, stop and destroy all run
        // while the server is still up.
        controller.pause().stop().destroy();
        server.stop();
    }

    private SupportActivity open() {
        controller = Robolectric.buildActivity(SupportActivity.class).setup();
        return controller.get();
    }

    @Test
    public void thePlayersMessageIsSentAndShownThenTheGmsAnswer() throws Exception {
        SupportActivity chat = open();
        // Sending is only tested once the activity has reached the server, which shows up as a
        // recorded /support/request.
        ProssActivityTest.waitFor(() -> server.received.containsKey("/support/request"));

        chat.entry.setText("   ");
        chat.send.performClick();   // 空白不发送
        chat.entry.setText("充值没到账");
        chat.send.performClick();
        // The entry is cleared right after a send. The whitespace-only click before it must have
        // sent nothing, which the message count of 1 below confirms.
        assertEquals("", chat.entry.getText().toString());
        ProssActivityTest.waitFor(() -> chat.chatAdapter.getCount() == 1);
        assertEquals(1, server.supportChat.messages.size());
        // Each recorded message is an array whose first entry is the sender and second the text;
        // the third is what the row shows as its date.
        assertEquals("u100001", server.supportChat.messages.get(0)[0]);
        assertEquals("充值没到账", server.supportChat.messages.get(0)[1]);

        // The answer is addressed to the same player id, so it lands in this chat as the second
        // row.
        server.supportChat.answer("u100001", "已补发");
        ProssActivityTest.waitFor(() -> chat.chatAdapter.getCount() == 2);
        View mine = chat.chatAdapter.getView(0, null, chat.history);
        // The player's own line appears on the left side of the row, prefixed with the speaker.
        assertEquals("我说： 充值没到账", text(mine, R.id.ChatContentLeft));
        assertEquals(server.supportChat.messages.get(0)[2], text(mine, R.id.DateContentLeft));
        // 复用同一行显示客服的回复：玩家那一侧隐藏
        View gm = chat.chatAdapter.getView(1, mine, chat.history);
        assertEquals("客服： 已补发", text(gm, R.id.ChatContentRight));
        assertEquals(View.VISIBLE, gm.findViewById(R.id.DateContentRight).getVisibility());
        assertEquals(View.GONE, gm.findViewById(R.id.ChatContentLeft).getVisibility());
        assertEquals(View.GONE, gm.findViewById(R.id.DateContentLeft).getVisibility());
    }

    @Test
    public void anUnreachablePeerToastsOnEnterAndOnSend() throws Exception {
        // Binding port 0 and then closing the socket leaves a port where nothing listens. That
        // port becomes the chat's peer port before the activity opens.
        try (ServerSocket closed = new ServerSocket(0)) {
            HTTPWaiGua.getInstance().waiguaBean.tooltip.suportPost = closed.getLocalPort();
        }
        SupportActivity chat = open();
        ProssActivityTest.waitFor(() -> ShadowToast.showedToast("连接客服失败，请稍后再试"));

        chat.entry.setText("在吗");
        chat.send.performClick();
        ProssActivityTest.waitFor(() -> ShadowToast.showedToast("发送失败，请稍后再试"));
        // A failed send adds no row to the chat.
        assertEquals(0, chat.chatAdapter.getCount());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
