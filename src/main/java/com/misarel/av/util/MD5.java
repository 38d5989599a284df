/*
 * Computes an MD5 hex string from a caller-owned InputStream, in the same lowercase format as
 * Misc.getFileMd5.
 */
package com.misarel.av.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * 读完流并返回其 MD5（小写十六进制）；流由调用者关闭。
     */
    public static String getMD5(InputStream in) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            // Reads until read returns -1 or 0, leaving the stream at its end.
            while ((len = in.read(buf)) > 0) {
                md.update(buf, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
