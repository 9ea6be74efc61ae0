package com.alibaba.openim.demo.imkit.chat.model;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link in a chat text: opened as a URLSpan opens it (a VIEW intent), drawn without underline.
 */
public class AlimeiURLSpan extends URLSpan {

    public AlimeiURLSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
