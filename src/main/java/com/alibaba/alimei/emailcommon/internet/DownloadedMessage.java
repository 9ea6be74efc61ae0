package com.alibaba.alimei.emailcommon.internet;

import com.alibaba.alimei.emailcommon.mail.Folder;
import com.alibaba.alimei.emailcommon.mail.MessagePart;

/**
 * A message (or one part of it) read whole from the server, so that it can be parsed after the
 * connection is closed. A part downloaded to a file has that file as its body.
 */
public class DownloadedMessage extends MimeMessage {

    private TempFileBody mFileBody;

    public DownloadedMessage(String uid, Folder folder, javax.mail.internet.MimeMessage mime) {
        super(uid, mime);
        this.folder = folder;
        try {
            this.date = mime.getSentDate();
        } catch (javax.mail.MessagingException ignored) {
        }
    }

    public void setFileBody(TempFileBody body) {
        this.mFileBody = body;
    }

    @Override
    public MessagePart getBody() {
        return mFileBody != null ? mFileBody : super.getBody();
    }
}
