/*
 * Pads a tag text with spaces, sizes the view to a measured width and reports that width to an
 * optional listener.
 */
package com.alibaba.alimei.ui.library.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmailTagTextView extends TextView {
    public EmailTagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmailTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Pads with three leading and two trailing spaces, so any text over five characters passes the
     * length check. For example, "work" becomes nine characters and is measured itself, while the
     * displayed text is always the padded original, never the sample.
     */
    public void setAndMearsueText(String text) {
        Paint paint = getPaint();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("   ").append(text).append("  ");
        String text2 = stringBuilder.toString();
        // Long tags are measured against a fixed sample so the width stays capped
        if(text2.length() > 10){
            text2 = "    你好你好你 ";
        }
        int width = (int) paint.measureText(text2);
        setWidth(width);
        setText(stringBuilder.toString());
        if (null != widthListener) {
            widthListener.onWidthChanged(width);
        }

    }


    public interface OnWidthChangeListener {
        void onWidthChanged(float width);
    }

    public void setOnEmailTagTextViewListener(OnWidthChangeListener listener) {
        widthListener = listener;
    }

    OnWidthChangeListener widthListener;
}
