package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in server (not the real one): the servers that the code talks to are not rebuilt; this one
 * program answers their paths on the loopback address, each service in its own class registered below.
 * Start it with {@code java -cp target/classes standin.StandInServer [port]}; tests start it in-process.
 */
public class StandInServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /** What each path received, in order of arrival (the request body, or the query of a GET). */
    public final Map<String, List<String>> received = new ConcurrentHashMap<>();
    public final CrashReportService crash;
    public final PluginConfigService pluginConfig;
    public final VirusLibraryService virusLibrary;
    public final AccountService accounts;
    public final CheatConfigService cheatConfig;
    public final RechargeService recharge;
    public final SupportChatService supportChat;

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        crash = new CrashReportService(this);
        pluginConfig = new PluginConfigService(this);
        virusLibrary = new VirusLibraryService(this);
        accounts = new AccountService(this);
        cheatConfig = new CheatConfigService(this);
        recharge = new RechargeService(this);
        supportChat = new SupportChatService(this);
    }

    /** Answers {@code path} (and every path under it) with {@code handler}; the body it read is kept. */
    public void handle(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Reads the request body (or the query of a request without one) and keeps it under its path. */
    public String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(out);
        }
        String text = out.size() > 0 ? out.toString(StandardCharsets.UTF_8)
                : ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        received.computeIfAbsent(ex.getRequestURI().getPath(), k -> new CopyOnWriteArrayList<>()).add(text);
        return text;
    }

    public static void send(HttpExchange ex, int code, byte[] answer) throws IOException {
        ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void send(HttpExchange ex, int code, String answer) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(ex, code, answer.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("stand-in server on " + server.base());
    }
}
