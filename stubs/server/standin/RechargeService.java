package standin;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in recharge-list server (not the real one): GET /store?serverId=..&userId=.. answers
 * {"priceList":[...]} with the rows below; a row is a first charge ("first") for a user not yet
 * in charged. No serverId or userId gives an empty list.
 */
public class RechargeService {
    public static class Row {
        public float price, beforeprice, multiple = 1, firstMultiple = 2;
        public int diamond;
        public boolean openJin, openYin;

        public Row(float price, float beforeprice, int diamond) {
            this.price = price;
            this.beforeprice = beforeprice;
            this.diamond = diamond;
        }
    }

    public final List<Row> rows = new CopyOnWriteArrayList<>();
    /** Users who have charged before (no first-charge bonus). */
    public final Set<String> charged = ConcurrentHashMap.newKeySet();

    public RechargeService(StandInServer s) {
        rows.add(new Row(6, 6, 60));
        Row silver = new Row(30, 36, 300);
        silver.multiple = 2;
        silver.openYin = true;
        rows.add(silver);
        Row gold = new Row(98, 128, 980);
        gold.openJin = true;
        rows.add(gold);
        s.handle("/store", ex -> {
            Map<String, String> p = SdkText.form(s.body(ex));
            String serverId = p.getOrDefault("serverId", ""), userId = p.getOrDefault("userId", "");
            StringBuilder sb = new StringBuilder("{\"priceList\":[");
            if (!serverId.isEmpty() && !userId.isEmpty()) {
                for (Row r : rows) {
                    if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
                    sb.append("{\"first\":").append(!charged.contains(userId))
                            .append(",\"firstMultiple\":").append(r.firstMultiple).append(",\"beforeprice\":").append(r.beforeprice)
                            .append(",\"price\":").append(r.price).append(",\"multiple\":").append(r.multiple)
                            .append(",\"diamond\":").append(r.diamond).append(",\"openJin\":").append(r.openJin)
                            .append(",\"openYin\":").append(r.openYin).append('}');
                }
            }
            StandInServer.send(ex, 200, sb.append("]}").toString());
        });
    }
}
