package com.alibaba.alimei.adpater.message;

/**
 * The quoted HTML of a reply or forward, with the place of the user's own text: before the quote
 * or after it (and before the quote's footer).
 */
public class InsertableHtmlContent {

    public enum InsertionLocation {
        BEFORE_QUOTE,
        AFTER_QUOTE
    }

    private StringBuilder quotedContent = new StringBuilder();
    private StringBuilder footer = new StringBuilder();
    private String userContent = "";
    private InsertionLocation insertionLocation = InsertionLocation.BEFORE_QUOTE;

    public void setQuotedContent(StringBuilder content) {
        this.quotedContent = content == null ? new StringBuilder() : content;
    }

    public StringBuilder getQuotedContent() {
        return quotedContent;
    }

    public void setInsertionLocation(InsertionLocation location) {
        this.insertionLocation = location;
    }

    public InsertionLocation getInsertionLocation() {
        return insertionLocation;
    }

    /** Text that follows the quote (a signature block). */
    public void insertIntoQuotedFooter(String text) {
        footer.append(text == null ? "" : text);
    }

    public void setUserContent(String content) {
        this.userContent = content == null ? "" : content;
    }

    /** Where the user's text starts in toString(). */
    public int getInsertionPoint() {
        return insertionLocation == InsertionLocation.AFTER_QUOTE ? quotedContent.length() : 0;
    }

    @Override
    public String toString() {
        if (insertionLocation == InsertionLocation.AFTER_QUOTE) {
            return quotedContent.toString() + userContent + footer;
        }
        return userContent + quotedContent.toString() + footer;
    }
}
