/*
 * Stand-in for the handwriting-signature SDK's view (com.alipay.mobile.security.api.SignatureView).
 * The SDK's engine, which samples a written signature and scores another against it, is obfuscated
 * and served by no package, so this view scores nothing: it draws the strokes, and each writing
 * (finger down to up) counts as one input. In the SAMPLE step the first writing answers 1 (write
 * again) and the second 6 (sample taken; no shape is kept). In the IDENTIFY step it can't compare a
 * writing with a sample, so every writing answers 7 (not verified); it never answers 8.
 */
package com.alipay.mobile.security.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignatureView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private a config;
    private SignatureCallback callback;
    private int samples = 0;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
    }

    /** Sets the user, step and level; starts the step over. */
    public void a(a config) {
        this.config = config;
        this.samples = 0;
        a();
    }

    /** Clears the drawn writing. */
    public void a() {
        path.reset();
        invalidate();
    }

    public void setSignatureCallback(SignatureCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                writeCompleted();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void writeCompleted() {
        if (config == null || callback == null) {
            return;
        }
        b result;
        if (config.b == c.SAMPLE) {
            samples++;
            result = new b(c.SAMPLE, samples < 2 ? 1 : 6, 0);
        } else {
            result = new b(c.IDENTIFY, 7, 0);
        }
        callback.writeCompleted(result);
    }
}
