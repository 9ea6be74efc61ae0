/*
 * Base for MIME body parts that supply content as a stream: writeTo copies getInputStream to the
 * output, encoding it on the fly according to the stored transfer encoding.
 */
package com.alibaba.alimei.adpater.message;

import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.emailcommon.mail.MessagePart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.james.mime4j.util.MimeUtil;

public abstract class AbstractBody implements MessagePart {
    protected String encoding;

    AbstractBody() {}

    @Override
    public void writeTo(OutputStream aOut) throws IOException, MessagingException {
        final InputStream mIn = getInputStream();
        try {
            // wrap the output in an encoder matching the transfer encoding, if any
            OutputStream mOut;
            // Base64 and quoted-printable encodings get an encoding wrapper; any other value
            // copies the raw bytes straight to aOut.
            if (MimeUtil.isBase64Encoding(encoding))
                mOut = new org.apache.james.mime4j.codec.Base64OutputStream(aOut);
            else if (MimeUtil.isQuotedPrintableEncoded(encoding))
                mOut = new org.apache.james.mime4j.codec.QuotedPrintableOutputStream(aOut, false);
            else
                mOut = null;
            try {
                org.apache.commons.io.IOUtils.copy(mIn, mOut != null ? mOut : aOut);
            } finally {
                // Closing the encoder writes out any bytes it still buffers, which the copy alone
                // would leave unwritten.
                if (mOut != null)
                    mOut.close();
            }
        } finally {
            mIn.close();
        }
    }

    @Override
    public abstract InputStream getInputStream() throws MessagingException;

    public String getEncoding() {
        return encoding;
    }

    @Override
    public void setEncoding(String aEncoding) throws MessagingException {
        // No check is made on the value; writeTo reads it on every call, so setting it changes how
        // later writes encode.
        encoding = aEncoding;
    }
}
