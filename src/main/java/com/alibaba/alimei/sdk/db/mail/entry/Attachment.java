/*
 * Maps one row of the Attachment table: a file of a mail, tied to that mail through messageKey and
 * to its account through accountKey. The fields hold the file's type, size, name and content ids,
 * its locations, download and UI state, and server-side references. Two nested holders give the
 * bit values kept in mFlags and the exclusive values kept in attachmentType.
 */
package com.alibaba.alimei.sdk.db.mail.entry;

import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;

@Table(name = "Attachment")
public class Attachment
        extends MailTableEntry {

    /**
     * Indexed as idx_attachment_messageKey so the attachments of one mail can be found by
     * messageKey without scanning the table.
     */
    @Table.Column(name = "messageKey", index = true, indexName = "idx_attachment_messageKey", columnOrder = 2)
    public long mMessageKey;

    @Table.Column(name = "accountKey", columnOrder = 1)
    public long mAccountKey;

    @Table.Column(name = "mimeType", columnOrder = 2)
    public String mMimeType;

    @Table.Column(name = "size", columnOrder = 3)
    public long mSize;

    @Table.Column(name = "fileName", columnOrder = 3)
    public String mFileName;

    @Table.Column(name = "contentId", columnOrder = 4)
    public String mContentId;

    @Table.Column(name = "contentUri", columnOrder = 5)
    public String mContentUri;

    @Table.Column(name = "attachment_id", columnOrder = 8)
    public String mAttachmentId;

    @Table.Column(name = "image_height", columnOrder = 9)
    public int mImageHeight;

    @Table.Column(name = "image_width", columnOrder = 10)
    public int mImageWidth;

    @Table.Column(name = "encoding", columnOrder = 12)
    public String mEncoding;

    /**
     * Code that names this column directly must use "temp_loaction" exactly as given here.
     */
    @Table.Column(name = "temp_loaction", columnOrder = 11)
    public String mTempLoaction;

    /**
     * A bit set built from AttachmentFlag values; test one with (mFlags & FLAG) != 0. For example
     * 0x0006 has both FLAG_DOWNLOAD_FORWARD (0x0004) and FLAG_DOWNLOAD_USER_REQUEST (0x0002) set.
     */
    @Table.Column(name = "flags", columnOrder = 13)
    public int mFlags;

    @Table.Column(name = "uiDestination", columnOrder = 14)
    public int mUiDestination;

    @Table.Column(name = "location", columnOrder = 7)
    public String mLocation;

    @Table.Column(name = "uiDownloadedSize", columnOrder = 15)
    public int mUiDownloadedSize;

    @Table.Column(name = "uiState", columnOrder = 16)
    public int uiState;

    /**
     * Holds an AttachmentType value, Normal (0) or Resource (1); an unset int field is 0, so it
     * reads as Normal.
     */
    @Table.Column(name = "attachment_type", columnOrder = 17)
    public int attachmentType;

    /**
     * Where the server keeps the attachment (a forwarded or cloud-space file), its part in the
     * mail, its virus scan state and its extra headers (JSON).
     */
    @Table.Column(name = "contentType", columnOrder = 18)
    public String contentType;

    @Table.Column(name = "partId", columnOrder = 19)
    public String partId;

    @Table.Column(name = "originId", columnOrder = 20)
    public String originId;

    @Table.Column(name = "originSpaceId", columnOrder = 21)
    public String originSpaceId;

    @Table.Column(name = "originToken", columnOrder = 22)
    public String originToken;

    @Table.Column(name = "orgId", columnOrder = 23)
    public String orgId;

    @Table.Column(name = "originAccount", columnOrder = 24)
    public String originAccount;

    @Table.Column(name = "virusStatus", columnOrder = 25)
    public int virusStatus;

    @Table.Column(name = "objectId", columnOrder = 26)
    public String objectId;

    @Table.Column(name = "objectType", columnOrder = 27)
    public String objectType;

    @Table.Column(name = "extendHeaders", columnOrder = 28)
    public String extendHeaders;

    /**
     * Each value is a distinct single bit, so any mix of them can sit in mFlags at once; the
     * private constructor keeps this holder from being instantiated.
     */
    public static final class AttachmentFlag {
        public static final int FLAG_DOWNLOAD_FORWARD = 0x0004;
        public static final int FLAG_DOWNLOAD_USER_REQUEST = 0x0002;
        public static final int FLAG_SMART_SAVE_DRAFT = 0x0010;
        public static final int FLAG_ICS_ALTERNATIVE_PART = 0x0001;
        public static final int FLAG_DOWNLOAD_FAILED = 0x0008;
        public static final int FLAG_SMART_FORWARD = 0x0100;
        public static final int FLAG_POLICY_DISALLOWS_DOWNLOAD = 0x0200;

        private AttachmentFlag() {
        }
    }

    /**
     * Unlike AttachmentFlag these are exclusive values compared by equality, not bits to combine.
     */
    public static final class AttachmentType {
        public static final int Normal = 0;
        public static final int Resource = 1;

        private AttachmentType() {
        }
    }
}
