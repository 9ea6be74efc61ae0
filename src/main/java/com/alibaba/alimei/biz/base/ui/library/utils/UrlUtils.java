package com.alibaba.alimei.biz.base.ui.library.utils;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Turns text with HTML links (a href) or plain web addresses into text whose links open when
 * tapped (shown with LinkMovementMethod).
 */
public class UrlUtils {

    /** The HTML text with its a href links as tappable spans. */
    public static SpannableStringBuilder toLinkSpannable(Context context, String html) {
        if (html == null) {
            return new SpannableStringBuilder();
        }
        return new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }

    public static SpannableStringBuilder buildMessage(Context context, String html) {
        return toLinkSpannable(context, html);
    }

    /** Like toLinkSpannable; without underline the links keep only their colour. */
    public static CharSequence formatLinks(Context context, String html, boolean underline) {
        SpannableStringBuilder text = toLinkSpannable(context, html);
        if (!underline) {
            for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                int flags = text.getSpanFlags(span);
                text.removeSpan(span);
                text.setSpan(new URLSpan(span.getURL()) {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, start, end, flags);
            }
        }
        return text;
    }

    /** Shows plain text in the view with its web addresses tappable. */
    public static void setTextWithWebLinks(Context context, TextView textView, String text) {
        textView.setText(text);
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
