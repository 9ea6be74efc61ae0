/*
 * Wraps an input stream and copies every byte read through it into debug log lines, tagged with
 * the app name from LogUtils. Both read overloads pass each byte to appendByte, which keeps
 * printable ASCII, writes other bytes as \x plus two hex digits, drops carriage returns and logs
 * the buffered line at each newline. close logs whatever is still buffered. Every line starts with
 * linePrefix, and a line holding only the prefix is logged only when logAllBytes is set.
 */
package com.alibaba.alimei.mail.utils;

import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;

/**
 * A {@link FilterInputStream} class used to log all the bytes passing through
 * via {@link android.util.Log}.
 */
public class LoggingInputStream extends FilterInputStream {

    private StringBuilder lineBuffer;
    private String linePrefix;
    private boolean logAllBytes;
    private static final String logTag = (new LogUtils()).getAppName();

    private void resetLineBuffer() {
        this.lineBuffer = new StringBuilder(linePrefix);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        appendByte(b);
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int result = super.read(buffer, offset, length);

        int numRead = result;
        // Only the bytes actually filled are logged; a result of 0 or -1 skips the loop, while the
        // caller still gets the original result.
        while (numRead > 0) {
            int b = buffer[offset] & 0xFF;
            appendByte(b);
            numRead--;
            offset++;
        }
        return result;
    }

    private void appendByte(int b) {
        switch (b) {
            case '\r':
                break;
            case '\n':
                flushLine();
                break;
            default:
                if (' ' <= b && b <= '~') {
                    lineBuffer.append((char) b);
                }
                else {
                    lineBuffer.append("\\x" + LogUtils.byteToHex(b));
                }
        }
    }

    private void flushLine() {
        // A buffer holding only the prefix is neither logged nor reset unless logAllBytes is set,
        // so blank lines are skipped by default.
        if (logAllBytes || lineBuffer.length() > linePrefix.length()) {
            Log.d(logTag, lineBuffer.toString());
            resetLineBuffer();
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        flushLine();
    }

    /**
     * No public creator.
     */
    protected LoggingInputStream() {
        super(null);
        // The prefix must be set before resetLineBuffer, which seeds each new line with it.
        this.linePrefix = "";
        resetLineBuffer();
    }
}
