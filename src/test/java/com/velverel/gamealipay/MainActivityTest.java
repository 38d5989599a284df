package com.velverel.gamealipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

import standin.StandInServer;

/** The recharge screen, opened by the game with its extras, lists the stand-in's recharge rows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = new StandInServer(0).start();
        CommonUtil.WaiGuaUrls = new String[] {server.base() + "/config/waichecker"};
        assertTrue(HTTPWaiGua.getInstance().load());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void listsTheRechargeRowsForTheServerAndUser() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("userId", "42").putExtra("serverId", "26");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ProssActivityTest.waitFor(() -> activity.m_listViewAdapter != null);

        assertEquals("serverId=26&userId=42", server.received.get("/store").get(0));
        assertEquals("2:01a:42", CommonUtil.contentString);
        assertEquals("充值问题反馈热线：4000000000", activity.keuTextView.getText().toString());
        assertEquals(3, activity.m_listViewAdapter.getCount());
        View row = activity.m_listViewAdapter.getView(1, null, activity.mproductListView);
        assertEquals("300钻石 ", text(row, R.id.text1));
        assertEquals("原价 36 元", text(row, R.id.text2));
        assertEquals("优惠20%", text(row, R.id.text3));
        assertEquals("首充2.0倍", text(row, R.id.fristdouble));
        assertEquals("银卡开启", text(row, R.id.jinka));
        assertEquals("30 元", ((Button) row.findViewById(R.id.ItemCloseWin)).getText().toString());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
