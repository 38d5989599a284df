package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in support-chat peer (the game's customer-service chat server, not the real one), spoken
 * to by the pomelo client stand-in: POST /support/request (sid, route and the message's fields as
 * a form) handles "support.enter" (the session joins as uid) and "support.send" (the player's
 * message, kept in messages); GET /support/poll?sid=.. hands over and clears the session's
 * pushes. The GM answers through answer(uid, content) or POST /support/gm (uid, content): the
 * answer is pushed to that uid's sessions on route "onChat".
 */
public class SupportChatService {
    /** The players' messages: {uid, content, time}. */
    public final List<String[]> messages = new CopyOnWriteArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Queue<String>> pushes = new ConcurrentHashMap<>();

    public SupportChatService(StandInServer s) {
        s.handle("/support/", ex -> {
            Map<String, String> p = SdkText.form(s.body(ex));
            String op = ex.getRequestURI().getPath().substring("/support/".length());
            String answer = "{\"code\":404}";
            if (op.equals("poll")) {
                List<String> out = new ArrayList<>();
                Queue<String> q = pushes.get(p.getOrDefault("sid", ""));
                for (String push; q != null && (push = q.poll()) != null;) out.add(push);
                answer = "{\"pushes\":[" + String.join(",", out) + "]}";
            } else if (op.equals("gm")) {
                answer(p.getOrDefault("uid", ""), p.getOrDefault("content", ""));
                answer = "{\"code\":200}";
            } else if (op.equals("request") && "support.enter".equals(p.get("route"))) {
                sessions.put(p.getOrDefault("sid", ""), p.getOrDefault("uid", ""));
                pushes.putIfAbsent(p.getOrDefault("sid", ""), new ConcurrentLinkedQueue<>());
                answer = "{\"code\":200}";
            } else if (op.equals("request") && "support.send".equals(p.get("route"))) {
                String time = now();
                messages.add(new String[] {p.getOrDefault("uid", ""), p.getOrDefault("content", ""), time});
                answer = "{\"code\":200,\"time\":" + SdkText.q(time) + "}";
            }
            StandInServer.send(ex, 200, answer);
        });
    }

    /** The GM's answer to a player: pushed to each of the player's sessions. */
    public void answer(String uid, String content) {
        String push = "{\"route\":\"onChat\",\"body\":{\"speaker\":\"gm\",\"content\":" + SdkText.q(content)
                + ",\"time\":" + SdkText.q(now()) + "}}";
        sessions.forEach((sid, who) -> {
            if (who.equals(uid)) pushes.get(sid).add(push);
        });
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
