package com.alibaba.alimei.restfulapi.support;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the REST client and its callers.
 */
public final class IOUtils {

    private static final int BUFFER_SIZE = 8 * 1024;

    private IOUtils() {
    }

    /** Closes the stream, if any; a failure while closing is only logged. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            ARFLogger.e("close failed", e);
        }
    }

    /** Copies everything the input gives to the output and returns the number of bytes copied. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        out.flush();
        return total;
    }
}
