/*
 * Records uncaught exceptions in a private app file, then passes them on to the handler that was
 * the default when this object was built. On a crash, uncaughtException adds three device lines to
 * the exception's stack trace and prints the trace to a string. appendCrashRecord then reads the
 * existing JSON record through fetchStr, appends the text to its array and writes the whole object
 * back through save. The constructor captures the current default handler, so the object must be
 * created before it is installed as the new default.
 */
package TorsaTix.container.impl;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static final String ACTION_APP_CRASH = "app_crash";
    private static final String FILE_APP_CRASH = ACTION_APP_CRASH;
    private static final String KEY_APP_CRASH = ACTION_APP_CRASH;

    /**
     * Receives every crash after it has been recorded, so the normal platform crash handling still
     * runs.
     */
    private Thread.UncaughtExceptionHandler def;

    private Context ctx;

    public CrashHandler(Context ctx) {
        this.ctx = ctx;
        // If this instance were already the default when constructed, def would point at itself
        // and forwarding would recurse.
        def = Thread.getDefaultUncaughtExceptionHandler();
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Writer stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        StackTraceElement[] srcST = ex.getStackTrace();
        // Three extra slots hold the device model, OS release and build fingerprint; a 10-frame
        // trace becomes 13 frames. The -1 line number makes each one print as an unknown-source
        // frame.
        StackTraceElement[] destST = new StackTraceElement[srcST.length + 3];
        System.arraycopy(srcST, 0, destST, 0, srcST.length);
        destST[srcST.length + 0] = new StackTraceElement("Android", "MODEL", android.os.Build.MODEL, -1);
        destST[srcST.length + 1] = new StackTraceElement("Android", "VERSION", android.os.Build.VERSION.RELEASE, -1);
        destST[srcST.length + 2] = new StackTraceElement("Android", "FINGERPRINT", android.os.Build.FINGERPRINT, -1);
        // The extended trace is set on the exception itself, so the forwarded handler also sees
        // the device lines.
        ex.setStackTrace(destST);
        ex.printStackTrace(printWriter);
        String result = stringWriter.toString();
        printWriter.close();
        appendCrashRecord(result);
        // Forwarding happens only after the record has been written, so the file is saved before
        // normal crash handling ends the process.
        def.uncaughtException(thread, ex);
    }


    /**
     * A missing file or unparseable JSON starts a fresh object with an empty array. The file is
     * rewritten in full each time, so records keep accumulating and none are removed here.
     */
    private void appendCrashRecord(String crash) {
        String oldCrashes = fetchStr(ctx, FILE_APP_CRASH);
        JSONObject obj;
        if (oldCrashes == null) {
            obj = new JSONObject();
            try {
                obj.put(KEY_APP_CRASH, new JSONArray());
            } catch (JSONException e) {
                //ignores
            }
        } else {
            try {
                obj = new JSONObject(oldCrashes);
            } catch (JSONException e) {
                e.printStackTrace();
                obj = new JSONObject();
                try {
                    obj.put(KEY_APP_CRASH, new JSONArray());
                } catch (JSONException e1) {
                    //ignores
                }
            }
        }
        JSONArray crashes = obj.optJSONArray(KEY_APP_CRASH);
        crashes.put(crash);
        save(FILE_APP_CRASH, obj.toString(), "collector");
    }


    /**
     * Reads a whole private file and decodes it as UTF-8. Returns null when the file does not
     * exist or any read fails, and callers take null to mean no prior data.
     */
    public static String fetchStr(Context ctx, String name) {
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        String content = null;
        try {
            try {
                in = ctx.openFileInput(name);
                bos = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int len;
                // read returns -1 at end of stream, and the > 0 test ends the loop there.
                while ((len = in.read(buf)) > 0) {
                    bos.write(buf, 0, len);
                }
                content = bos.toString("UTF-8");
            } catch (FileNotFoundException e) {
                //ignores
            } catch (IOException e) {
                //ignores
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (Exception e) {
                //ignores
            }
            try {
                if (null != bos) {
                    bos.close();
                }
            } catch (Exception e) {
                //ignores
            }
        }
        return content;
    }


    /**
     * Replaces the named private file with the content. Returns true only when the write, flush
     * and close all succeed, and false after printing any exception.
     */
    public boolean save(String name, String content, String tag) {
        OutputStream out = null;
        try {
            out = ctx.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(content.getBytes());
            out.flush();
            out.close();
            // Cleared after a successful close so the finally block does not close the stream a
            // second time.
            out = null;
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                //ignored
            }
        }
    }

}
