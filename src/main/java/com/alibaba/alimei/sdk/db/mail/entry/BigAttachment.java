package com.alibaba.alimei.sdk.db.mail.entry;

import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;

/**
 * One row per big (net-disk) attachment of a mail, keyed by accountKey and messageKey. The upload
 * steps write their progress into the uploadId, blockInfos, fileInfo, attachId, attachmentId,
 * protocolType and ossInfo columns one at a time, so an interrupted upload resumes from them.
 */
@Table(name = "BigAttachment")
public class BigAttachment extends MailTableEntry {

    @Table.Column(name = "accountKey", columnOrder = 1)
    public long accountKey;

    @Table.Column(name = "messageKey", index = true, indexName = "idx_bigattachment_messageKey", columnOrder = 2)
    public long messageKey;

    @Table.Column(name = "fileName", columnOrder = 3)
    public String fileName;

    @Table.Column(name = "size", columnOrder = 4)
    public long size;

    @Table.Column(name = "contentUri", columnOrder = 5)
    public String contentUri;

    @Table.Column(name = "contentType", columnOrder = 6)
    public String contentType;

    /** The net-disk item id. */
    @Table.Column(name = "attachmentId", columnOrder = 7)
    public String attachmentId;

    @Table.Column(name = "status", columnOrder = 8)
    public int status;

    @Table.Column(name = "blockInfos", columnOrder = 9)
    public String blockInfos;

    @Table.Column(name = "uploadId", columnOrder = 10)
    public String uploadId;

    /** The id the server gives the attachment of the mail (genBigAttachment). */
    @Table.Column(name = "attachId", columnOrder = 11)
    public String attachId;

    @Table.Column(name = "fileInfo", columnOrder = 12)
    public String fileInfo;

    @Table.Column(name = "attachIdGenTime", columnOrder = 13)
    public long attachIdGenTime;

    @Table.Column(name = "updwSize", columnOrder = 14)
    public long updwSize;

    @Table.Column(name = "downloadUrl", columnOrder = 15)
    public String downloadUrl;

    @Table.Column(name = "previewUrl", columnOrder = 16)
    public String previewUrl;

    /** 1: uploaded through the mail server, 2: through OSS; 0 until chosen. */
    @Table.Column(name = "protocolType", columnOrder = 17)
    public int protocolType;

    /** The OSS upload parameters as JSON, kept for a resumed upload. */
    @Table.Column(name = "ossInfo", columnOrder = 18)
    public String ossInfo;
}
