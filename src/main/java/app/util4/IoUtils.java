/*
 * Provides stream helpers. closeQuietly closes a Closeable and logs a failure instead of throwing
 * it. copyStream copies an input stream to an output stream in 4 KB chunks and returns the byte
 * count. copyStreamToInt wraps copyStream and narrows that count to an int. Neither copy method
 * closes or flushes either stream, so the caller keeps ownership of both.
 */
package app.util4;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.context2.ArtifactRegistry;

public class IoUtils {
    private static transient IpChange $ipChange = null;

    public static void closeQuietly(Closeable stream) {
        IpChange $ipChange = IoUtils.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1316305136")) {
            $ipChange.ipc$dispatch("1316305136", new Object[]{stream});
        } else if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                ArtifactRegistry.getLogger().log("IOUtils", "Could not close stream", e);
            }
        }
    }

    public static long copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        IpChange $ipChange = IoUtils.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1399980044")) {
            return ((Long) $ipChange.ipc$dispatch("1399980044", new Object[]{inputStream, outputStream})).longValue();
        }
        // One buffer is reused for every read, and only the bytes actually read are written.
        byte[] bytes = new byte[4096];
        long count = 0;
        while (true) {
            int read = inputStream.read(bytes);
            // read returns -1 only at end of stream; a read of 0 writes nothing and the loop
            // continues. Example: a 10,000-byte input reads 4096, 4096 and 1808 bytes, then -1,
            // and returns 10,000.
            if (-1 == read) {
                return count;
            }
            outputStream.write(bytes, 0, read);
            count += (long) read;
        }
    }

    public static int copyStreamToInt(InputStream inputStream, OutputStream outputStream) throws IOException {
        IpChange $ipChange = IoUtils.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1326654730")) {
            return ((Integer) $ipChange.ipc$dispatch("-1326654730", new Object[]{inputStream, outputStream})).intValue();
        }
        long count = copyStream(inputStream, outputStream);
        // A count above 2,147,483,647 returns -1 instead of a wrapped negative number. By that
        // point all the data has already been copied.
        if (count > 2147483647L) {
            return -1;
        }
        return (int) count;
    }
}
