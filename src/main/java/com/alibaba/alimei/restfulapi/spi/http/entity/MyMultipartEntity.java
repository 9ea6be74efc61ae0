/*
 * Multipart request body whose writeTo passes every byte through a counting stream, so the bytes
 * sent add up as the parent entity writes its parts.
 */
package com.alibaba.alimei.restfulapi.spi.http.entity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class MyMultipartEntity extends MultipartEntity {

    public interface ProgressListener {
        void transferred(long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {
        private long progress = 0;

        public CountingOutputStream(final OutputStream out) {
            super(out);
        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {
            // Forwards the slice unchanged and only then adds len, so a write that throws leaves
            // the count as it was.
            out.write(b, off, len);
            progress += len;
        }

        @Override
        public void write(final int b) throws IOException {
            out.write(b);
            progress++;
        }
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A new counter is made on each call, so every write of the entity counts from zero.
        super.writeTo(new CountingOutputStream(outstream));
    }
}
