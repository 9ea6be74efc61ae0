package com.alibaba.openim.demo.login;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A tappable span drawn in the link colour without the underline; the caller gives the action in
 * onClick.
 */
public abstract class NonUnderlinedClickableSpan extends ClickableSpan {

    protected Context mContext;

    public NonUnderlinedClickableSpan(Context context) {
        mContext = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
