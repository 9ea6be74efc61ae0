/*
 * Computes MD5 digests of a file's contents or of a string's bytes and renders them as lowercase
 * hex. Both public methods feed bytes to MessageDigest and pass the digest to toHexString.
 * Failures show up in the return value: md5File yields null and md5String yields an empty string.
 */
package app.util4;

import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private static transient IpChange $ipChange;

    private static String toHexString(byte[] bytes) {
        IpChange $ipChange = Md5Utils.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-845571185")) {
            return (String) $ipChange.ipc$dispatch("-845571185", new Object[]{bytes});
        }
        String hex = "";
        // Each byte becomes exactly two hex characters, so a 16-byte MD5 digest yields 32
        // characters. Example: byte 0x0a gives 10 + 256 = 266, which is "10a" in hex and becomes
        // "0a".
        for (int i = 0; i < bytes.length; i++) {
            // Adding 256 keeps a leading zero, which substring(1) then exposes.
            hex = hex + Integer.toString((bytes[i] & 0xff) + 256, 16).substring(1);
        }
        return hex.toLowerCase();
    }

    public static String md5File(String fileName) {
        IpChange $ipChange = Md5Utils.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1696327418")) {
            return (String) $ipChange.ipc$dispatch("-1696327418", new Object[]{fileName});
        }
        InputStream stream = null;
        try {
            // Any exception goes to the catch below and returns null. That includes a missing
            // file, a read error or an unavailable algorithm.
            stream = new FileInputStream(fileName);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int read = 0;
            // The loop ends after read returns -1. Reads of 0 bytes skip the update.
            while (read != -1) {
                read = stream.read(buffer);
                if (read > 0) {
                    digest.update(buffer, 0, read);
                }
            }
            return toHexString(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            // The stream is closed on both success and failure. A close error is dropped, so it
            // cannot replace the value being returned.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    public static String md5String(String text) {
        IpChange $ipChange = Md5Utils.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-239589074")) {
            return (String) $ipChange.ipc$dispatch("-239589074", new Object[]{text});
        }
        // Null or empty text returns "" without hashing.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that charset; on Android it is UTF-8.
            return toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
