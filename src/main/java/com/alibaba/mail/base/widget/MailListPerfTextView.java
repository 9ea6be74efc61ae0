package com.alibaba.mail.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of mail list and attachment rows, the base of EllipsizingTextView.
 */
public class MailListPerfTextView extends TextView {

    public MailListPerfTextView(Context context) {
        super(context);
    }

    public MailListPerfTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailListPerfTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
