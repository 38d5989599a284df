/*
 * Stream helpers for app-private files. copyStream2DataFile opens a private data file and passes
 * it to copyStream, which drains and closes each input in turn and then closes the output.
 */
package com.misarel.av.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static void copyStream2DataFile(Context c, String dataFileName,
            InputStream... ipss) throws IOException {
        // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
        FileOutputStream fops = c
                .openFileOutput(dataFileName, Context.MODE_PRIVATE);
        copyStream(fops, ipss);
    }

    public static boolean exists(String filename) {
        File file = new File(filename);
        return file.exists();
    }

    public static void copyStream(OutputStream ops, InputStream... ips)
            throws IOException {
        for (InputStream is : ips) {
            byte[] b = new byte[1024];
            // Reads 1024-byte chunks until read returns -1; a 2500-byte input is written as 1024,
            // 1024 and 452 bytes.
            while (true) {

                int len = is.read(b);
                if (len == -1) {
                    break;
                }
                ops.write(b, 0, len);
            }
            is.close();
        }

        // The output is closed here, so callers cannot write to it after copying.
        ops.close();
    }

    public static FileInputStream getDataFile(Context context, String name)
            throws FileNotFoundException {
        return context.openFileInput(name);

    }

}
