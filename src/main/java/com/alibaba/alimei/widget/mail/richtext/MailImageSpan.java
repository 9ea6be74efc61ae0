/*
 * An ImageSpan subclass whose constructors each pass their arguments unchanged to the matching
 * ImageSpan constructor, and whose draw override only calls the superclass. It therefore places
 * and renders an image inside text exactly as ImageSpan does.
 */
package com.alibaba.alimei.widget.mail.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

public class MailImageSpan extends ImageSpan {

    /**
     * verticalAlignment takes ImageSpan's alignment constants, such as ALIGN_BOTTOM or
     * ALIGN_BASELINE.
     */
    public MailImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public MailImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public MailImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    public MailImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public MailImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public MailImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public MailImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    /**
     * ImageSpan keeps source and returns it from getSource, so code can map the span back to the
     * image reference it was built from.
     */
    public MailImageSpan(Drawable b, String source, int verticalAlignment) {
        super(b, source, verticalAlignment);
    }

    public MailImageSpan(Drawable b, String source) {
        super(b, source);
    }

    public MailImageSpan(Drawable b) {
        super(b);
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }

}
