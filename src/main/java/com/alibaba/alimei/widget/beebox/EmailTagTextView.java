/*
 * Shows a text label padded with spaces, whose width is capped at the measured width of a fixed
 * sample string, and reports the width it sets to an optional listener so a neighbouring view can
 * reserve room for it.
 */
package com.alibaba.alimei.widget.beebox;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmailTagTextView extends TextView {

    public static final String  sampleTagText  = "    你好你好你 ";


    public EmailTagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmailTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailTagTextView(Context context) {
        super(context);
    }

    public void setAndMearsueText(String text) {
        TextPaint paint = getPaint();
        StringBuilder sb = new StringBuilder();
        sb.append("   ");
        sb.append(text);
        sb.append("  ");

        String realTag = sb.toString();
        // Compares character counts, not pixels: the sample is 10 chars, so "abc" padded to 8
        // chars is measured itself, while a 6-char text padded to 11 chars takes the sample's
        // width; the int cast drops any fraction.
        float width = (int) paint.measureText(realTag.length() > sampleTagText.length() ? sampleTagText : realTag);
        setWidth((int) width);
        setText(sb.toString());
        // The listener is optional and is called only after the width and text are set.
        if (mOnEmailTagTextViewListener != null) {
            mOnEmailTagTextViewListener.getTagWidth(width);
        }
    }

    OnEmailTagTextViewListener mOnEmailTagTextViewListener;

    public void setOnEmailTagTextViewListener(OnEmailTagTextViewListener onEmailTagTextViewListener) {
        this.mOnEmailTagTextViewListener = onEmailTagTextViewListener;
    }

    public interface OnEmailTagTextViewListener {
        void getTagWidth(float width);
    }

}
