package com.alibaba.alimei.ui.library.mail.richtext.span;

/**
 * One span taken out of the text with its range and flags, so it can be sorted, trimmed and set
 * back.
 */
public class SpanRange {

    public final Object span;
    public int start;
    public int end;
    public final int flags;

    public SpanRange(Object span, int start, int end, int flags) {
        this.span = span;
        this.start = start;
        this.end = end;
        this.flags = flags;
    }

    @Override
    public String toString() {
        return "SpanRange{" + span + ", " + start + "-" + end + ", flags=" + flags + "}";
    }
}
