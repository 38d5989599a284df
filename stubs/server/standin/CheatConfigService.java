package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in cheat-config and cheat-record server (not the real one): GET /config/waichecker gives
 * the game SDK's config (black and white lists, whether installed apps are reported, the
 * customer-service and web addresses, the recharge list, the support chat and the account
 * server, all pointing back at this server); POST /config/addCheatRecord and /config/monitor
 * take the cheat records and the installed-app reports (kept in StandInServer.received).
 * /page/... answers a plain page for the notice and strategy addresses.
 */
public class CheatConfigService {
    public final List<String> blackList = new CopyOnWriteArrayList<>();
    public final List<String> whiteList = new CopyOnWriteArrayList<>();
    public volatile boolean monitor = true;
    public volatile String kefuphone = "4000000000";
    public volatile String kefuqq = "800000000";

    public CheatConfigService(StandInServer s) {
        s.handle("/config/waichecker", ex -> {
            s.body(ex);
            String udc = SdkText.q("127.0.0.1:" + s.port());
            StandInServer.send(ex, 200, "{\"scanLevel\":4,\"isMonitor\":" + monitor
                    + ",\"blackList\":" + SdkText.array(blackList) + ",\"whiteList\":" + SdkText.array(whiteList)
                    + ",\"tooltip\":{\"rechargeListUrl\":" + SdkText.q(s.base() + "/store")
                    + ",\"kefuphone\":" + SdkText.q(kefuphone) + ",\"kefuqq\":" + SdkText.q(kefuqq)
                    + ",\"notice\":" + SdkText.q(s.base() + "/page/notice") + ",\"strategy\":" + SdkText.q(s.base() + "/page/strategy")
                    + ",\"mmpayOpen\":false,\"suportHost\":\"127.0.0.1\",\"suportPost\":" + s.port() + ",\"dangqian\":2,\"id\":1}"
                    + ",\"udc\":{\"id\":1,\"master\":" + udc + ",\"slave1\":" + udc + ",\"slave2\":" + udc + "}}");
        });
        for (String path : new String[] {"/config/addCheatRecord", "/config/monitor"}) {
            s.handle(path, ex -> {
                s.body(ex);
                StandInServer.send(ex, 200, "{\"result\":\"200\"}");
            });
        }
        s.handle("/page/", ex -> {
            s.body(ex);
            StandInServer.send(ex, 200, "<html><body><h1>" + ex.getRequestURI().getPath().substring(6) + "</h1></body></html>");
        });
    }
}
