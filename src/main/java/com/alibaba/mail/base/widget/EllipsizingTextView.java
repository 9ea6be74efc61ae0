/*
 * When more than one line is allowed, replaces the middle of any text longer than what fits in
 * getMaxLines() lines with "..." after measuring. getVisibleLength counts the characters laid out
 * from the first line through the last allowed one. ellipsize keeps the start and end of the text
 * so that the shortened string plus the ellipsis has that length. The result is applied with
 * setText from inside onMeasure.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

public class EllipsizingTextView extends MailListPerfTextView {

    private String ellipsis = "...";
    /**
     * Subtracted from the visible length so the ellipsis fits.
     */
    private final int ellipsisLength = ellipsis.length();

    /**
     * @param text the text to ellipsize
     * @param n    the target length to reach
     * @return the ellipsized String
     */
    private String ellipsize(String text, int n) {
        if (text == null)
            return null;

        // An n below 1, or text that already fits, is returned unchanged; n == 1 keeps only the
        // first character.
        if (n < 1) {
            return text;
        }
        if (text.length() <= n) {
            return text;
        }
        if (n == 1) {
            return text.substring(0, 1) + ellipsis;
        }

        // Example: 20 characters and n 12 give middle 10, removeCount 8 and removeBefore 4, so
        // characters 0..5 + "..." + characters 14..19. The divisions are integer, so an odd
        // removeCount takes the extra character from after the middle.
        int middle = (int) Math.ceil(text.length() / 2);
        int removeCount = text.length() - n;
        int removeBefore = (int) Math.ceil(removeCount / 2);

        return text.substring(0, middle - removeBefore) + ellipsis
                + text.substring(middle + (removeCount - removeBefore));
    }

    private int getVisibleLength() {
        final Layout layout = getLayout();
        int start = layout.getLineStart(0);
        int end;
        try {
            // When getLineEnd throws for that line index, -1 tells onMeasure to skip.
            end = layout.getLineEnd(this.getMaxLines() - 1); // throws ArrayIndexOutOfBounds
        } catch (ArrayIndexOutOfBoundsException ex) {
            return -1;
        }
        String string = getText().toString();
        String visiblePart = string.substring(start, end);
        return visiblePart.length();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Returns when at most one line is allowed.
        if (this.getMaxLines() <= 1) {
            // 不需要进行处理的，只是一个短文本
            return;
        }

        int textLength = getText().length();
        int visibleLength = getVisibleLength();
        if (visibleLength < 0)
            return; // maxLines = 0

        // 如果文本长度比可见范围长了，就进行ellipsize处理
        if (textLength > visibleLength) {
            // Shortened to the visible length minus the ellipsis, so the result matches the
            // visible character count.
            String text = ellipsize(getText().toString(), visibleLength - ellipsisLength);
            setText(text);
        }
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getMaxLines() {
        return super.getMaxLines();
    }
}
