/*
 * A TextAppearanceSpan that also carries an open id and an alias. Every constructor passes
 * straight to TextAppearanceSpan, so openId stays 0 and alias stays null until the setters run.
 */
package com.alibaba.openim.demo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Parcel;
import android.text.style.TextAppearanceSpan;

public class AtTextSpan extends TextAppearanceSpan {
    private long openId;
    private String alias;

    public AtTextSpan(Context context, int appearance) {
        super(context, appearance);
    }

    public AtTextSpan(String family, int style, int size, ColorStateList color,
                      ColorStateList linkColor) {
        super(family, style, size, color, linkColor);
    }

    public AtTextSpan(Context context, int appearance, int colorList) {
        super(context, appearance, colorList);
    }

    /**
     * Only the state TextAppearanceSpan reads from src is restored here; openId and alias are not
     * read from the parcel.
     */
    public AtTextSpan(Parcel src) {
        super(src);
    }

    public void setOpenId(long openId) {
        this.openId = openId;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getOpenId() {
        return openId;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Output looks like "AtTextSpan = [openId = 7, alias = null]; ", trailing space included.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AtTextSpan = [");
        builder.append("openId = " + this.openId).append(", alias = " + this.alias);
        builder.append("]; ");
        return builder.toString();
    }
}
