package standin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in (not the real virus-library server), behind the container's address for plug-in
 * "anticheat": {@code POST /plugin/anticheat/virus_update} answers the md5 and the addresses of
 * {@link #library} and {@link #pk2svd} ({@code {"result":0}} while there is no library);
 * {@code POST /plugin/anticheat/cheat_report} takes a cheat report and answers
 * {@code {"result":1}} when {@link #acceptReports}, else {@code {"result":0}}. The files are served at
 * {@code GET /virus/main.svd} and {@code GET /virus/pk2svd}.
 */
public class VirusLibraryService {
    /** The current signature library (main.svd), or null. */
    public volatile byte[] library;
    /** The current package library (pk2svd), or null. */
    public volatile byte[] pk2svd;
    public volatile boolean acceptReports = true;

    public VirusLibraryService(StandInServer s) {
        s.handle("/plugin/anticheat/", ex -> {
            s.body(ex);
            String path = ex.getRequestURI().getPath();
            byte[] lib = library;
            if (path.endsWith("/virus_update")) {
                StandInServer.send(ex, 200, lib == null ? "{\"result\":0}"
                        : "{\"result\":1,\"libMd5\":\"" + md5(lib) + "\",\"libUrl\":\"" + s.base()
                        + "/virus/main.svd\",\"pk2svdUrl\":\"" + s.base() + "/virus/pk2svd\"}");
            } else if (path.endsWith("/cheat_report")) {
                StandInServer.send(ex, 200, "{\"result\":" + (acceptReports ? 1 : 0) + "}");
            } else {
                StandInServer.send(ex, 404, "");
            }
        });
        s.handle("/virus/", ex -> {
            s.body(ex);
            String path = ex.getRequestURI().getPath();
            byte[] file = path.equals("/virus/main.svd") ? library : path.equals("/virus/pk2svd") ? pk2svd : null;
            StandInServer.send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
        });
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
