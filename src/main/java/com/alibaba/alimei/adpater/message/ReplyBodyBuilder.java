/*
 * Assembles the body of a reply or forward from the user's composed text, an optional header and
 * signature and, in HTML mode, an InsertableHtmlContent holding the quoted message. Callers
 * construct it with the text and whether that text is already HTML, set options through the
 * setters, then call buildHtml or buildPlainText. Both builders read the same flags and return a
 * TextBody carrying the composed length and the offset at which the user's part sits. Where the
 * signature lands depends on insertAfterQuote and forward: next to the user's text, or after the
 * quote and header.
 */
package com.alibaba.alimei.adpater.message;

import android.text.TextUtils;

import app.sync2.HtmlTextUtils;

import com.alibaba.alimei.emailcommon.helper.HtmlConverter;
import com.alibaba.alimei.emailcommon.internet.TextBody;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class ReplyBodyBuilder {
    /**
     * When AndroidInstantRuntime.support accepts this holder for a method's key, that method's own
     * body is skipped and the call goes to ipc$dispatch with the receiver and arguments.
     */
    private static transient IpChange $ipChange;
    private String content;
    /**
     * Defaults to true, so buildHtml takes the quoted-content path and buildPlainText adds the
     * header unless setHtmlMode(false) is called.
     */
    private boolean htmlMode = true;
    private InsertableHtmlContent insertableContent;
    private String header;
    private String signature;
    /**
     * Whether content is already HTML; when false, buildHtml passes it through convertToHtml.
     */
    private boolean isHtml;
    private boolean insertAfterQuote = false;
    private boolean forward = false;
    private boolean addLineBreaks = false;
    /**
     * Defaults to true, so a non-empty signature is added unless setAppendSignature(false) is
     * called.
     */
    private boolean appendSignature = true;

    public ReplyBodyBuilder(String content, boolean isHtml) {
        this.content = content;
        this.isHtml = isHtml;
    }

    private String getHeader() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "373830781")) {
            return (String) change.ipc$dispatch("373830781", new Object[]{this});
        }
        // A null or empty header becomes the empty string, so buildPlainText can take its length
        // and concatenate it without a null check.
        return !TextUtils.isEmpty(this.header) ? this.header : "";
    }

    private String getSignatureBlock() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1614307942")) {
            return (String) change.ipc$dispatch("1614307942", new Object[]{this});
        }
        // The leading CRLF separates the signature from the text before it; with no signature
        // nothing is added, not even the line break.
        return !TextUtils.isEmpty(this.signature) ? "\r\n" + this.signature : "";
    }

    private String getQuotedFooter() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1980086991")) {
            return (String) change.ipc$dispatch("-1980086991", new Object[]{this});
        }
        // Same block as getSignatureBlock but converted to HTML, because it goes into the quoted
        // footer of the HTML document rather than after the user's text.
        return !TextUtils.isEmpty(this.signature) ? convertToHtml("\r\n" + this.signature) : "";
    }

    public TextBody buildHtml() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-488347677")) {
            return (TextBody) change.ipc$dispatch("-488347677", new Object[]{this});
        }
        String replyText = this.content;
        String text;
        int replyLength;
        int startOfQuotedText;
        if (this.htmlMode) {
            // Used without a null check, so setInsertableContent must be called before buildHtml
            // while htmlMode is true.
            InsertableHtmlContent content = getInsertableContent();
            // The signature stays with the user's text when that text goes below the quote or when
            // forwarding; it is added before the HTML conversion so its CRLF is converted too.
            if (this.appendSignature && (this.insertAfterQuote || this.forward)) {
                replyText = replyText + getSignatureBlock();
            }
            if (!this.isHtml) {
                replyText = convertToHtml(replyText);
            }
            // Location and padding go together: text below the quote gets a leading clearing
            // break, text above it gets two trailing breaks to separate it from the quote.
            if (this.insertAfterQuote) {
                content.setInsertionLocation(InsertableHtmlContent.InsertionLocation.AFTER_QUOTE);
                if (this.addLineBreaks) {
                    replyText = "<br clear=\"all\">" + replyText;
                }
            } else {
                content.setInsertionLocation(InsertableHtmlContent.InsertionLocation.BEFORE_QUOTE);
                if (this.addLineBreaks) {
                    replyText = replyText + "<br><br>";
                }
            }
            // This test is the exact complement of the earlier one, so with appendSignature on the
            // signature is placed once: above-the-quote replies put it in the quoted footer
            // instead.
            if (this.appendSignature && !(this.insertAfterQuote || this.forward)) {
                content.insertIntoQuotedFooter(getQuotedFooter());
            }
            content.setUserContent(replyText);
            // The composed length counts all user content, including any signature and the line
            // breaks added above, while the offset comes from where the content sits in the
            // assembled document.
            replyLength = replyText.length();
            startOfQuotedText = content.getInsertionPoint();
            text = content.toString();
        } else {
            // Without quoted content the signature simply follows the text, and the offset is 0
            // because the composed text starts the body.
            if (this.appendSignature) {
                replyText = replyText + getSignatureBlock();
            }
            if (!this.isHtml) {
                text = convertToHtml(replyText);
            } else {
                text = replyText;
            }
            replyLength = text.length();
            startOfQuotedText = 0;
        }
        TextBody result = new TextBody(text);
        result.setComposedLength(replyLength);
        result.setComposedOffset(startOfQuotedText);
        return result;
    }

    public TextBody buildPlainText() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1689383426")) {
            return (TextBody) change.ipc$dispatch("-1689383426", new Object[]{this});
        }
        int replyLength;
        // The content is flattened to plain text, and its length is taken before any header or
        // signature is added, so the composed length covers only the user's text.
        String str = HtmlTextUtils.toPlainText(this.content);
        int startOfQuotedText = 0;
        int replyLength2 = str.length();
        if (this.htmlMode) {
            String header = getHeader();
            if (this.appendSignature && (this.insertAfterQuote || this.forward)) {
                str = str + getSignatureBlock();
            }
            String replySeparator = "\r\n";
            if (this.insertAfterQuote) {
                // Example: header "H:" and text "Hi" with signature "S" below the quote give
                // "H:\r\nHi\r\nS", offset 2 + 2 = 4 and composed length 2.
                startOfQuotedText = header.length() + replySeparator.length();
                str = header + replySeparator + str;
            } else {
                // Above the quote, the header follows the text after a blank line, and the
                // signature, unless already added, then comes after the header.
                str = str + replySeparator + replySeparator + header;
            }
            if (this.appendSignature && !(this.insertAfterQuote || this.forward)) {
                str = str + getSignatureBlock();
            }
            replyLength = replyLength2;
        } else {
            if (this.appendSignature) {
                str = str + getSignatureBlock();
            }
            replyLength = replyLength2;
        }
        TextBody result = new TextBody(str);
        result.setComposedLength(replyLength);
        result.setComposedOffset(startOfQuotedText);
        return result;
    }

    private InsertableHtmlContent getInsertableContent() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1006736233")) {
            return (InsertableHtmlContent) change.ipc$dispatch("-1006736233", new Object[]{this});
        }
        return this.insertableContent;
    }

    public void setAppendSignature(boolean appendSignature) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1527697196")) {
            change.ipc$dispatch("-1527697196", new Object[]{this, appendSignature});
        } else {
            this.appendSignature = appendSignature;
        }
    }

    public void setHtmlMode(boolean htmlMode) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1595203155")) {
            change.ipc$dispatch("1595203155", new Object[]{this, htmlMode});
        } else {
            this.htmlMode = htmlMode;
        }
    }

    public void setAddLineBreaks(boolean addLineBreaks) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1619475646")) {
            change.ipc$dispatch("-1619475646", new Object[]{this, addLineBreaks});
        } else {
            this.addLineBreaks = addLineBreaks;
        }
    }

    public void setHeader(String header) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "888936193")) {
            change.ipc$dispatch("888936193", new Object[]{this, header});
        } else {
            this.header = header;
        }
    }

    /**
     * Required before buildHtml in HTML mode; the same object is updated in place by buildHtml.
     */
    public void setInsertableContent(InsertableHtmlContent insertableContent) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "59740965")) {
            change.ipc$dispatch("59740965", new Object[]{this, insertableContent});
        } else {
            this.insertableContent = insertableContent;
        }
    }

    public void setInsertAfterQuote(boolean insertAfterQuote) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1704228704")) {
            change.ipc$dispatch("-1704228704", new Object[]{this, insertAfterQuote});
        } else {
            this.insertAfterQuote = insertAfterQuote;
        }
    }

    public void setSignature(String signature) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "833701072")) {
            change.ipc$dispatch("833701072", new Object[]{this, signature});
        } else {
            this.signature = signature;
        }
    }

    public void setForward(boolean isForward) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1219854654")) {
            change.ipc$dispatch("-1219854654", new Object[]{this, isForward});
        } else {
            this.forward = isForward;
        }
    }

    /**
     * Protected so a subclass can replace the conversion used both for non-HTML user text and for
     * the signature footer.
     */
    protected String convertToHtml(String text) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "734595741")) {
            return (String) change.ipc$dispatch("734595741", new Object[]{this, text});
        }
        return HtmlConverter.textToHtml(text);
    }
}
