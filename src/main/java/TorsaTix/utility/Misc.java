/*
 * Device and file helpers: a network-type check through ConnectivityManager and an MD5 digest of a
 * file read in 8 KB chunks. Both catch every exception and return a fallback value, 0 or the empty
 * string, instead of throwing.
 */
package TorsaTix.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Misc {

    /**
     * 当前网络：0 无网络，1 移动网络等受限网络，2 WIFI。
     */
    @SuppressWarnings("deprecation")
    public static int getRestrictNetworkState(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager is treated like having no active network, so both
            // cases give 0.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            // Every connected type other than Wi-Fi, including Ethernet, counts as restricted and
            // gives 1.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 文件的 MD5（小写十六进制）；读不到时为 ""。
     */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                md.update(buf, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // The mask keeps negative bytes positive, so each byte prints as two hex digits;
                // for example, byte -1 becomes "ff". A 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A missing file, a read error and a missing algorithm all give "", so callers compare
            // against "" instead of catching exceptions.
            return "";
        }
    }
}
