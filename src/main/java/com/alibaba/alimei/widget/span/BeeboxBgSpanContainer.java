/*
 * Holds a background tag span, a clickable span and the start and end text offsets they cover,
 * with plain getters and setters.
 */
package com.alibaba.alimei.widget.span;

import android.text.style.ClickableSpan;

public class BeeboxBgSpanContainer {

    BeeboxBgSpan mSpan;
    ClickableSpan mClickableSpan;
    /**
     * Offsets are stored as given; nothing here keeps start at or below end.
     */
    int start, end;

    public BeeboxBgSpanContainer(BeeboxBgSpan span, ClickableSpan clickableSpan, int start, int end) {
        this.mSpan = span;
        this.mClickableSpan = clickableSpan;
        this.start = start;
        this.end = end;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public ClickableSpan getClickableSpan() {
        return mClickableSpan;
    }

    public void setClickableSpan(ClickableSpan mClickableSpan) {
        this.mClickableSpan = mClickableSpan;
    }

    public BeeboxBgSpan getBgSpan() {
        return mSpan;
    }

    public void setBgSpan(BeeboxBgSpan mSpan) {
        this.mSpan = mSpan;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }
}
