package com.velverel.pomelo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the pomelo chat client (outside code, not the real one): only the members
 * SupportActivity calls. It talks plain HTTP to the stand-in server's support-chat peer
 * (standin.SupportChatService, paths /support/...): request() posts the route and the message's
 * fields as a form and hands the JSON answer to the DataCallBack; a poll thread fetches what the
 * peer pushes and hands each push to the DataListeners of its route. Callbacks run on the
 * client's own threads. A request that fails answers {"code":500,"error":...}.
 */
public class PomeloClient {
    private final String base;
    private final String sid = UUID.randomUUID().toString();
    private final Map<String, List<DataListener>> listeners = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile boolean running;

    public PomeloClient(String host, int port) {
        base = "http://" + host + ":" + port + "/support/";
    }

    /** Starts polling the peer for pushes. */
    public void init() {
        running = true;
        // Pushes are fetched by HTTP polling every 200 ms, or every second after a failed poll,
        // while the pomelo client receives them over its open connection to the server.
        Thread poll = new Thread(() -> {
            while (running) {
                try {
                    JSONArray pushes = new JSONObject(call("poll?sid=" + sid, null)).getJSONArray("pushes");
                    for (int i = 0; i < pushes.length(); i++) {
                        JSONObject push = pushes.getJSONObject(i);
                        for (DataListener l : listeners.getOrDefault(push.getString("route"), List.of())) {
                            l.receiveData(new DataEvent(this, push.getJSONObject("body")));
                        }
                    }
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }, "pomelo-poll");
        poll.setDaemon(true);
        poll.start();
    }

    public void on(String route, DataListener listener) {
        listeners.computeIfAbsent(route, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void request(String route, JSONObject msg, DataCallBack callback) {
        // Each request is a separate form POST, and requests run one at a time on the worker
        // thread; the pomelo client sends them over its connection instead.
        worker.execute(() -> {
            JSONObject answer;
            try {
                StringBuilder form = new StringBuilder("sid=" + enc(sid) + "&route=" + enc(route));
                for (Iterator<String> keys = msg.keys(); keys.hasNext();) {
                    String key = keys.next();
                    form.append('&').append(enc(key)).append('=').append(enc(msg.optString(key)));
                }
                answer = new JSONObject(call("request", form.toString()));
            } catch (Exception e) {
                answer = new JSONObject();
                try {
                    answer.put("code", 500).put("error", String.valueOf(e));
                } catch (Exception ignored) {
                }
            }
            callback.responseData(answer);
        });
    }

    public void disconnect() {
        running = false;
        worker.shutdown();
    }

    private String call(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        if (form != null) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            in.transferTo(out);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
