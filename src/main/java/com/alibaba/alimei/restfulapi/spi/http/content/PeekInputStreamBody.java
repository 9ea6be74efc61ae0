/*
 * Sends only the bytes from offset start up to, but not including, end of the wrapped stream as a
 * multipart body part. writeTo skips ahead to start, then copies through a reused 4 KB buffer and
 * cuts the last chunk at end, so what it writes matches getContentLength's end minus start. The
 * stream is closed once the copy loop finishes or fails, so one body can be written once.
 */
package com.alibaba.alimei.restfulapi.spi.http.content;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

public class PeekInputStreamBody extends InputStreamBody {

    private static final int BUF_SIZE = 1024 * 4;
    private long mStart;
    private long mEnd;
    private byte[] mBuf;

    public PeekInputStreamBody(InputStream inputStream,
                               String mimeType,
                               long start,
                               long end) {
        super(inputStream, mimeType);
        this.mStart = start;
        this.mEnd = end;
        this.mBuf = new byte[BUF_SIZE];

    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        InputStream in = getInputStream();
        long currSum = mStart;
        long end = mEnd;
        long toSkip = currSum;
        // skip may move fewer bytes than asked, or none; a zero result falls back to reading a
        // single byte, and end of stream stops the skipping.
        while (toSkip > 0) {
            long skipped = in.skip(toSkip);
            if (skipped > 0) {
                toSkip -= skipped;
            } else if (in.read() != -1) {
                toSkip--;
            } else {
                break;
            }
        }
        try {
            while (currSum <= end) {
                int readCount = in.read(mBuf, 0, BUF_SIZE);
                if (readCount != -1) {
                    long nextSum = currSum + readCount;
                    // Example with start 100 and end 5000: the first 4096-byte read brings the
                    // offset to 4196 and is written whole; the next read passes 5000, so only 5000
                    // - 4196 = 804 bytes are written, 4900 in all, and the loop then ends.
                    if (nextSum >= end) {
                        out.write(mBuf, 0, (int) (end - currSum));
                    } else {
                        out.write(mBuf, 0, readCount);
                    }
                    currSum = nextSum;
                } else {
                    break;
                }
            }
        } finally {
            in.close();
        }
    }

    @Override
    public long getContentLength() {
        return this.mEnd - this.mStart;
    }
}
