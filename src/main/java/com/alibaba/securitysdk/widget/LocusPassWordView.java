package com.alibaba.securitysdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.securitysdk.db.SDKDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock-pattern pad: nine points in a 3x3 grid, numbered 0 to 8 row by row. A finger drawn
 * over the points selects them in order; lifting it hands the pattern to the listener as the
 * point numbers joined by commas (four points give "0,1,2,5", seven characters). The stored
 * pattern is the one SDKDbHelper keeps as the locus password.
 */
public class LocusPassWordView extends View {
    private static final int NORMAL = Color.rgb(0x3D, 0x8A, 0xE0);
    private static final int ERROR = Color.rgb(0xE0, 0x3D, 0x3D);

    private final List<Integer> selected = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCompleteListener listener;
    private boolean touchEnabled = true;
    private boolean errorState;
    private boolean identify;
    private float fingerX = -1;
    private float fingerY = -1;

    public interface OnCompleteListener {
        void onComplete(String password);
    }

    public LocusPassWordView(Context context) {
        super(context);
    }

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocusPassWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /** True while the pad checks a pattern against the stored one, false while one is being set. */
    public void setIdentify(boolean identify) {
        this.identify = identify;
    }

    public boolean isIdentify() {
        return identify;
    }

    public void disableTouch() {
        touchEnabled = false;
    }

    public void enableTouch() {
        touchEnabled = true;
    }

    /** Shows the drawn pattern in the error colour until it is cleared. */
    public void error() {
        errorState = true;
        invalidate();
    }

    public void clearPassword() {
        selected.clear();
        errorState = false;
        fingerX = fingerY = -1;
        invalidate();
    }

    /** Whether the pattern equals the stored locus password. */
    public boolean verifyPassword(String password) {
        String stored = SDKDbHelper.getInstance().getFocusPassword();
        return password != null && password.equals(stored);
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        float c = cell();
        return (getWidth() - 3 * c) / 2 + c * (index % 3) + c / 2;
    }

    private float centerY(int index) {
        float c = cell();
        return (getHeight() - 3 * c) / 2 + c * (index / 3) + c / 2;
    }

    private int pointAt(float x, float y) {
        float radius = cell() / 3;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPassword();
                // fall through: the first point may be under the finger
            case MotionEvent.ACTION_MOVE:
                int point = pointAt(event.getX(), event.getY());
                if (point >= 0 && !selected.contains(point)) {
                    selected.add(point);
                }
                fingerX = event.getX();
                fingerY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                fingerX = fingerY = -1;
                invalidate();
                if (!selected.isEmpty() && listener != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < selected.size(); i++) {
                        if (i > 0) {
                            sb.append(',');
                        }
                        sb.append(selected.get(i));
                    }
                    listener.onComplete(sb.toString());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float c = cell();
        int color = errorState ? ERROR : NORMAL;
        paint.setStrokeWidth(c / 20);
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            paint.setColor(on ? color : Color.LTGRAY);
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(centerX(i), centerY(i), c / 6, paint);
        }
        paint.setColor(color);
        for (int i = 1; i < selected.size(); i++) {
            int a = selected.get(i - 1);
            int b = selected.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
        }
        if (!selected.isEmpty() && fingerX >= 0) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
        }
    }
}
