/*
 * Makes blocking HTTP calls with HttpURLConnection and reports every outcome as a NetStatus
 * instead of throwing. postJSON builds the URL from the fixed server base, sends the JSON as UTF-8
 * and reads back the response or error body as text. getAndSave streams a GET response into a
 * file. Both use the same timeouts and the copy helper, and always disconnect in finally. Because
 * the calls block, they cannot run on Android's main thread, which rejects network access.
 */
package TorsaTix.skeleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * 容器的网络通道：postJSON 把 JSON 发到容器服务器上该插件 id 和动作的地址（server/id/action），getAndSave 下载文件。
 * 出错时 httpCode 为 -1，content 为 ""。
 */
public class NetStream {
    /**
     * Applied separately to connecting and to each read, so a slow transfer can run longer than 15
     * seconds as long as data keeps arriving.
     */
    private static final int TIMEOUT = 15 * 1000;

    private final String server;

    public static class NetStatus {
        public int httpCode = -1;
        public String content = "";
    }

    public NetStream(String server) {
        this.server = server;
    }

    public NetStatus postJSON(String id, String action, Map<String, String> headers, JSONObject json) {
        NetStatus st = new NetStatus();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(server + "/" + id + "/" + action).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            // The body must be fully written and the stream closed before getResponseCode, which
            // sends the request and waits for the reply.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.toString().getBytes("UTF-8"));
            }
            st.httpCode = conn.getResponseCode();
            // Codes of 400 and above are read from getErrorStream, which can return null when
            // there is no body; content then stays "".
            InputStream in = st.httpCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                copy(in, bos);
                st.content = bos.toString("UTF-8");
            }
        } catch (Exception e) {
            // The code is reset to -1 even if a real status was already read. content is assigned
            // only after a complete read, so a failure during reading leaves it "".
            st.httpCode = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return st;
    }

    public NetStatus getAndSave(String url, File file) {
        NetStatus st = new NetStatus();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            st.httpCode = conn.getResponseCode();
            // Only 200 writes the file. Any other code is returned with the file neither created
            // nor changed.
            if (st.httpCode == HttpURLConnection.HTTP_OK) {
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(conn.getInputStream(), out);
                }
            }
        } catch (Exception e) {
            st.httpCode = -1;
            // Runs on every exception, including a connection failure before anything was written,
            // so an existing file at that path is deleted as well.
            file.delete();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return st;
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        // copy closes the input stream but leaves the output open; callers close their own output.
        try (InputStream is = in) {
            byte[] buf = new byte[8192];
            int len;
            // The loop stops when read returns -1 at end of stream, or 0.
            while ((len = is.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }
}
