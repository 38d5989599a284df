package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in (not the real crash-report server): /cpi/crash keeps each report body (in
 * {@link StandInServer#received}) and its Report-Header, and answers {@link #answer}.
 */
public class CrashReportService {
    /** The Report-Header of each request, in order of arrival. */
    public final List<String> headers = new CopyOnWriteArrayList<>();
    /** The answer to each report; {"en":0} means it was taken. */
    public volatile String answer = "{\"en\":0}";

    public CrashReportService(StandInServer s) {
        s.handle("/cpi/crash", ex -> {
            s.body(ex);
            headers.add(String.valueOf(ex.getRequestHeaders().getFirst("Report-Header")));
            StandInServer.send(ex, 200, answer);
        });
    }
}
