/*
 * Extends the file-backed body with the MailStoreSession operations, so a file can be written out
 * as part of a message. It accepts only 7bit or 8bit as its transfer encoding and rejects any
 * other value with a MessagingException. writeTo hands the body and the target stream to
 * BodyWriter.writeBody.
 */
package com.alibaba.alimei.adpater.message;

import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.emailcommon.mail.store.MailStoreSession;
import com.alibaba.alimei.framework.SDKError;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.IOException;
import java.io.OutputStream;

public class EncodableFileBody extends FileBody implements MailStoreSession {
    private static transient IpChange $ipChange;

    @Override
    public void setEncoding(String encoding) throws MessagingException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "872558640")) {
            change.ipc$dispatch("872558640", new Object[]{this, encoding});
        } else if ("7bit".equalsIgnoreCase(encoding) || "8bit".equalsIgnoreCase(encoding)) {
            this.encoding = encoding;
        } else {
            throw new MessagingException(SDKError.BODY_ENCODING_CONVERT_ERROR, "Incompatible content-transfer-encoding applied to a CompositeBody");
        }
    }

    public EncodableFileBody(String filePath) {
        super(filePath);
    }

    @Override
    public void validate() throws MessagingException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-497075606")) {
            change.ipc$dispatch("-497075606", new Object[]{this});
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2121843987")) {
            change.ipc$dispatch("2121843987", new Object[]{this, out});
        } else {
            // Gives BodyWriter both this body and the target stream; the file content is read
            // through getInputStream, so a missing file is written as empty.
            BodyWriter.writeBody(this, out);
        }
    }
}
