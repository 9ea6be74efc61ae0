package com.alibaba.alimei.sdk.db.mail.entry;

import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;

/**
 * Message content kept apart from the Message row and linked back to it through messageKey.
 */
@Table(name = "Body")
public class Body extends MailTableEntry {

    @Table.Column(name = "messageKey", columnOrder = 1)
    public long mMessageKey;

    @Table.Column(name = "htmlContent", columnOrder = 2)
    public String mHtmlContent;
    @Table.Column(name = "textContent", columnOrder = 3)
    public String mTextContent;
    @Table.Column(name = "htmlReply", columnOrder = 4)
    public String mHtmlReply;
    @Table.Column(name = "textReply", columnOrder = 5)
    public String mTextReply;
    /**
     * An int position inside the stored content.
     */
    @Table.Column(name = "quotedTextStartPos", columnOrder = 6)
    public int mQuotedTextStartPos;

    /**
     * Stored as an int, not a boolean.
     */
    @Table.Column(name = "isSaveHtmlContentToFile", columnOrder = 7)
    public int mIsSaveHtmlContentToFile;

    @Table.Column(name = "sourceMessageKey", columnOrder = 8)
    public long mSourceKey;

    @Table.Column(name = "introText", columnOrder = 9)
    public String mIntroText;

}
