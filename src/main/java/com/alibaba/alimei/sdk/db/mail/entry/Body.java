/*
 * Maps one row of the Body table: the html and text content of a mail, its reply parts, intro text
 * and the start of quoted text, keyed by messageKey and accountKey and tied to its Message row
 * through a shared uuid. getBodySizeDesc sums up the part lengths for a log line, counting a
 * missing part as 0.
 */
package com.alibaba.alimei.sdk.db.mail.entry;

import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;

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
    @Table.Column(name = "quotedTextStartPos", columnOrder = 6)
    public int mQuotedTextStartPos;

    /**
     * Stored as an int while the matching text flag is a boolean, so compare it with 0 instead of
     * treating it as true or false.
     */
    @Table.Column(name = "isSaveHtmlContentToFile", columnOrder = 7)
    public int mIsSaveHtmlContentToFile;

    @Table.Column(name = "sourceMessageKey", columnOrder = 8)
    public long mSourceKey;

    @Table.Column(name = "introText", columnOrder = 9)
    public String mIntroText;

    @Table.Column(name = "accountKey", columnOrder = 10)
    public long mAccountKey;

    /**
     * The uuid of the Message row this body belongs to.
     */
    @Table.Column(name = "uuid", columnOrder = 11)
    public String mUUid;

    /**
     * Whether mTextContent holds the path of a file with the text instead of the text.
     */
    @Table.Column(name = "isSaveTextContentToFile", columnOrder = 12)
    public boolean mIsSaveTextContentToFile;

    /**
     * The lengths of the body's parts, for the log.
     */
    public String getBodySizeDesc() {
        // Example: html of 120 chars, text null and the rest empty gives "html: 120, text: 0,
        // htmlReply: 0, textReply: 0, intro: 0". When mIsSaveTextContentToFile is set, the text
        // figure is the length of the stored path, not of the text.
        return "html: " + length(mHtmlContent) + ", text: " + length(mTextContent)
                + ", htmlReply: " + length(mHtmlReply) + ", textReply: " + length(mTextReply)
                + ", intro: " + length(mIntroText);
    }

    /**
     * Null-tolerant length, so a body with missing parts can still be described without a
     * NullPointerException.
     */
    private static int length(String value) {
        return value == null ? 0 : value.length();
    }

}
