/*
 * Serves a message body from a file on disk, opening a fresh FileInputStream on each
 * getInputStream call and falling back to an empty stream when the file cannot be opened.
 */
package com.alibaba.alimei.adpater.message;

import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileBody extends AbstractBody {
    /**
     * Shared zero-length buffer behind the empty stream returned for a file that cannot be opened.
     */
    static final byte[] EMPTY_BYTES = new byte[0];
    private static transient IpChange $ipChange;
    private final File file;

    /**
     * The path is not checked here, so a nonexistent or unreadable path only shows itself when the
     * stream is requested.
     */
    public FileBody(String filePath) {
        this.file = new File(filePath);
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1341597187")) {
            return (InputStream) change.ipc$dispatch("-1341597187", new Object[]{this});
        }
        try {
            return new FileInputStream(this.file);
        } catch (FileNotFoundException e) {
            // A missing file is served as an empty body.
            return new ByteArrayInputStream(EMPTY_BYTES);
        }
    }
}
