package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in (not the real plug-in config server): answers the container's
 * {@code POST /plugin/<id>/global_config} with {@link #globalConfig} (404 while it is null) and serves
 * the plug-in files of {@link #files} at {@code GET /plugin-files/<name>}.
 */
public class PluginConfigService {
    /** The global config (JSON text) the server hands out. */
    public volatile String globalConfig;
    /** Plug-in files by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public PluginConfigService(StandInServer s) {
        s.handle("/plugin/", ex -> {
            s.body(ex);
            String config = globalConfig;
            if (ex.getRequestURI().getPath().endsWith("/global_config") && config != null) {
                StandInServer.send(ex, 200, config);
            } else {
                StandInServer.send(ex, 404, "");
            }
        });
        s.handle("/plugin-files/", ex -> {
            s.body(ex);
            byte[] file = files.get(ex.getRequestURI().getPath().substring("/plugin-files/".length()));
            StandInServer.send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
        });
    }
}
