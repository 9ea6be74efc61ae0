/*
 * Shows one recipient as a chip: a LinearLayout whose name TextView and background change with its
 * state. setHighlighted and the touch handler share one rule for the unhighlighted look, where
 * a.d(address) chooses between the normal and the error background. When touchMode is 1, a press
 * shows the pressed look and release or cancel restores it unless the chip is highlighted.
 */
package com.alibaba.cloudmail.chips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.cloudmail.R;

public class ChipItemView extends LinearLayout {

    private boolean selected;

    private String name;
    private String address;
    private int touchMode = 0;
    private TextView nameView;

    public ChipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The cast holds only while the root of chips_item_view is a ChipItemView. After inflation,
     * onFinishInflate has bound nameView, so setName and setHighlighted can be used on the result.
     */
    public static ChipItemView inflate2(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (ChipItemView) inflater.inflate(R.layout.chips_item_view,
                null, false);
    }

    @Override
    protected void onFinishInflate() {
        // The text view is looked up only after the layout's children exist. setName and
        // setHighlighted dereference nameView, so they must not run before inflation finishes.
        if (nameView == null)
            nameView = (TextView) findViewById(R.id.tv_chips_name);
        super.onFinishInflate();
    }

    /**
     * Only the value 1 turns on press feedback in onTouchEvent; the default 0 leaves the
     * background alone on touch.
     */
    public final void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    public final void setName(String name) {
        this.name = name;
        nameView.setText(name);
    }

    /**
     * The address is read only when the unhighlighted background is chosen, so set it before
     * setHighlighted(false) or before a touch is released.
     */
    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setHighlighted(boolean selected) {
        this.selected = selected;
        if (this.selected) {
            this.setBackgroundResource(R.drawable.alm_bg_email_pressed);
            nameView.setTextColor(Color.WHITE);
        } else {
            nameView.setTextColor(Color.parseColor("#000000"));
            if (com.android.emailcommon.mail.a.d(address))
                this.setBackgroundResource(R.drawable.alm_bg_email_normal);
            else
                this.setBackgroundResource(R.drawable.alm_bg_eamil_error);
        }
    }

    public final boolean isHighlighted() {
        return selected;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example in mode 1: DOWN shows the pressed look; on UP with selected true nothing is
        // restored, so a highlighted chip keeps the pressed look. The result still comes from
        // super, so LinearLayout's click handling runs.
        if (touchMode == 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.setBackgroundResource(R.drawable.alm_bg_email_pressed);
                nameView.setTextColor(Color.WHITE);
            } else if (!selected && (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                nameView.setTextColor(Color.parseColor("#000000"));
                if (com.android.emailcommon.mail.a.d(address))
                    this.setBackgroundResource(R.drawable.alm_bg_email_normal);
                else
                    this.setBackgroundResource(R.drawable.alm_bg_eamil_error);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d("xxx", "chips onLayout " + changed + " " + l + " " + t + " " + r + " " + b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    // from KeyEvent.Callback
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so key downs are never handled here.
        return false;
    }

}
