package com.alibaba.alimei;

import com.android.emailcommon.mail.MessagingException;

/**
 * The oldest screens' mail controller side: what its observers hear (Callback).
 */
public class SController {

    /** Told how a requested operation goes; each method does nothing unless overridden. */
    public abstract static class Callback {
        /**
         * An attachment download: result null while it goes (progress 0..100), else why it failed.
         */
        public void loadAttachmentCallback(MessagingException result, long messageId, long attachmentId,
                long accountId, int progress) {
        }
    }
}
