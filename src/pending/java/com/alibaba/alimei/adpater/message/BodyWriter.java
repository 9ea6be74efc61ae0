/*
 * Static helper that writes a body to an output: 7bit bodies are re-parsed as a streamed MIME
 * message and written with seven-bit transport, others are copied unchanged, and the input is
 * always closed.
 */
package com.alibaba.alimei.adpater.message;

import com.alibaba.alimei.emailcommon.mail.MessagingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BodyWriter {
    public static void writeBody(final AbstractBody aBody, final OutputStream aOut) throws IOException, MessagingException {
        final InputStream mIn = aBody.getInputStream();
        try {
            // The check ignores case, so "7BIT" takes this path too; a null encoding falls to the
            // copy branch.
            if ("7bit".equalsIgnoreCase(aBody.getEncoding())) {
                // 7bit bodies are parsed as a message and written out for 7-bit transport
                final com.alibaba.alimei.emailcommon.internet.StreamedMimeMessage mSince7Bit;
                mSince7Bit = new com.alibaba.alimei.emailcommon.internet.StreamedMimeMessage(mIn);
                mSince7Bit.useSevenBitTransport();
                mSince7Bit.writeTo(aOut);
            } else {
                org.apache.commons.io.c_2.c(mIn, aOut);
            }
        } finally {
            mIn.close();
        }
    }
}
