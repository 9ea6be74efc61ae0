/*
 * Copies byte or character streams between sources and sinks in 4096-element chunks, and reads
 * whole streams into strings. The Writer-based methods wrap the input in an InputStreamReader,
 * using the default charset unless an encoding name is given, then hand off to the counting char
 * copy. The int-returning variants map totals above Integer.MAX_VALUE to -1. The copy and read
 * methods never close their arguments; closeQuietly is the only method that closes anything.
 */
package app.util2;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class IoUtils {
    private static transient IpChange $ipChange;
    public static final char FILE_SEPARATOR = File.separatorChar;
    public static final String LINE_SEPARATOR;

    static {
        // Printing an empty line through a PrintWriter into a StringWriter captures the exact line
        // terminator that PrintWriter.println emits on this platform.
        StringWriter sw = new StringWriter(4);
        new PrintWriter(sw).println();
        LINE_SEPARATOR = sw.toString();
    }

    public static void copyStreamToWriter(InputStream is, Writer out) throws IOException {
        if (AndroidInstantRuntime.support($ipChange, "-1838027800")) {
            $ipChange.ipc$dispatch("-1838027800", new Object[]{is, out});
        } else {
            // The reader decodes with the default charset, and the copied count is discarded.
            copyReaderToInt(new InputStreamReader(is), out);
        }
    }

    public static void copyStreamToWriterWithEncoding(InputStream is, Writer out, String encoding) throws IOException {
        if (AndroidInstantRuntime.support($ipChange, "-2061833294")) {
            $ipChange.ipc$dispatch("-2061833294", new Object[]{is, out, encoding});
        } else if (encoding == null) {
            copyStreamToWriter(is, out);
        } else {
            copyReaderToInt(new InputStreamReader(is, encoding), out);
        }
    }

    /**
     * Reads until read returns -1 and writes each chunk as it arrives. The total is a long, so
     * streams over 2 GB are still counted exactly.
     */
    public static long copyStreamCounted(InputStream in, OutputStream out) throws IOException {
        if (AndroidInstantRuntime.support($ipChange, "1205865973")) {
            return ((Long) $ipChange.ipc$dispatch("1205865973", new Object[]{in, out})).longValue();
        }
        byte[] buffer = new byte[4096];
        long totalBytes = 0;
        while (true) {
            int bytesRead = in.read(buffer);
            if (-1 == bytesRead) {
                return totalBytes;
            }
            out.write(buffer, 0, bytesRead);
            // Only bytesRead is added, not the buffer size, because a read may fill just part of
            // the buffer.
            totalBytes += (long) bytesRead;
        }
    }

    public static long copyReaderCounted(Reader in, Writer out) throws IOException {
        if (AndroidInstantRuntime.support($ipChange, "1794230824")) {
            return ((Long) $ipChange.ipc$dispatch("1794230824", new Object[]{in, out})).longValue();
        }
        // The total is a count of chars, so a multi-byte character from the source counts once.
        char[] buffer = new char[4096];
        long totalBytes = 0;
        while (true) {
            int bytesRead = in.read(buffer);
            if (-1 == bytesRead) {
                return totalBytes;
            }
            out.write(buffer, 0, bytesRead);
            totalBytes += (long) bytesRead;
        }
    }

    public static String readStreamToString(InputStream is) throws IOException {
        if (AndroidInstantRuntime.support($ipChange, "-288088191")) {
            return (String) $ipChange.ipc$dispatch("-288088191", new Object[]{is});
        }
        // The whole content is held in memory, and the stream stays open for the caller to close.
        StringWriter stringWriter = new StringWriter();
        copyStreamToWriter(is, stringWriter);
        return stringWriter.toString();
    }

    public static String readStreamToStringWithEncoding(InputStream is, String encoding) throws IOException {
        if (AndroidInstantRuntime.support($ipChange, "1800137911")) {
            return (String) $ipChange.ipc$dispatch("1800137911", new Object[]{is, encoding});
        }
        StringWriter stringWriter = new StringWriter();
        copyStreamToWriterWithEncoding(is, stringWriter, encoding);
        return stringWriter.toString();
    }

    /**
     * Ignores a null stream. Any IOException from close is swallowed, so callers cannot tell
     * whether the close succeeded.
     */
    public static void closeQuietly(InputStream in) {
        if (AndroidInstantRuntime.support($ipChange, "-2127155012")) {
            $ipChange.ipc$dispatch("-2127155012", new Object[]{in});
        } else if (in != null) {
            try {
                in.close();
            } catch (IOException ex) {
            }
        }
    }

    public static int copyStreamToInt(InputStream in, OutputStream out) throws IOException {
        if (AndroidInstantRuntime.support($ipChange, "-2119827603")) {
            return ((Integer) $ipChange.ipc$dispatch("-2119827603", new Object[]{in, out})).intValue();
        }
        long count = copyStreamCounted(in, out);
        // By the time the count is checked, all the data has already been copied; a total over
        // Integer.MAX_VALUE returns -1 instead of a wrapped negative cast.
        if (count > 2147483647L) {
            return -1;
        }
        return (int) count;
    }

    public static int copyReaderToInt(Reader in, Writer out) throws IOException {
        if (AndroidInstantRuntime.support($ipChange, "-715912626")) {
            return ((Integer) $ipChange.ipc$dispatch("-715912626", new Object[]{in, out})).intValue();
        }
        long count = copyReaderCounted(in, out);
        if (count > 2147483647L) {
            return -1;
        }
        return (int) count;
    }
}
