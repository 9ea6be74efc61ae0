/*
 * Builds a twelve-key dial pad by inflating alm_dialpad_view as its only child. Styled attributes
 * or the public setters can then restyle the divider lines, the key backgrounds and the digit and
 * letter text on each key. The setters look up views inside the inflated child, so they work only
 * after addDialpadLayout has run, which both constructors do first. The addView override keeps
 * that inflated layout as the sole child.
 */
package com.alibaba.alimei.phone.dialer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.cloudmail.R;

public class DialpadView extends LinearLayout {

    public DialpadView(Context context) {
        super(context);

        addDialpadLayout(context);
    }

    public DialpadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute indexes 0 to 3 of the DialpadView styleable supply the divider, the key
        // background resource, the digit color and the letter color. Any attribute left unset
        // stays null or 0 and is skipped below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialpadView);
        final int indexCount = a.getIndexCount();
        Drawable divider = null;
        int keyBackgroundResId = 0;
        ColorStateList digitsTextColor = null;
        ColorStateList charTextColor = null;
        for (int i = 0; i < indexCount; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    divider = a.getDrawable(attr);
                    break;
                case 1:
                    keyBackgroundResId = a.getResourceId(1, 0);
                    break;
                case 2:
                    digitsTextColor = a.getColorStateList(attr);
                    break;
                case 3:
                    charTextColor = a.getColorStateList(attr);
                    break;
            }
        }
        a.recycle();

        // Inflation has to come before the setters below, because they find their target views
        // inside the inflated layout.
        addDialpadLayout(context);

        if (divider != null) {
            setDivider(divider);
        }

        if (keyBackgroundResId != 0) {
            setKeyButtonBackground(keyBackgroundResId);
        }

        if (digitsTextColor != null) {
            setDigitsTextColor(digitsTextColor);
        }

        if (charTextColor != null) {
            setCharTextColor(charTextColor);
        }
    }

    private void addDialpadLayout(Context context) {
        View view = View.inflate(context, R.layout.alm_dialpad_view, null);
        LinearLayout linearLayout = (LinearLayout) view;
        addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setDivider(Drawable drawable) {
        final int[] hLineIds = {R.id.h_line1, R.id.h_line2, R.id.h_line3};
        final int[] vLineIds = {R.id.fv_line1, R.id.fv_line2, R.id.sv_line1, R.id.sv_line2,
                R.id.tv_line1, R.id.tv_line2, R.id.ftv_line1, R.id.ftv_line2};

        // The eight vertical lines get a separate Drawable made from the same constant state, so
        // they do not share one instance with the three horizontal lines.
        Drawable vDrawable = drawable.getConstantState().newDrawable();
        View view;
        for (int id : hLineIds) {
            view = findViewById(id);
            // Ids that are missing from the layout are skipped.
            if (view != null) {
                view.setBackgroundDrawable(drawable);
            }
        }
        for (int id : vLineIds) {
            view = findViewById(id);
            if (view != null) {
                view.setBackgroundDrawable(vDrawable);
            }
        }
    }

    public void setKeyButtonBackground(int resId) {
        // A resource id of 0 leaves the keys untouched.
        if (resId == 0) {
            return;
        }

        final int[] buttonIds = {
                R.id.one, R.id.two, R.id.three,
                R.id.four, R.id.five, R.id.six,
                R.id.seven, R.id.eight, R.id.nine,
                R.id.star, R.id.zero, R.id.pound};

        View buttonView;
        for (int id : buttonIds) {
            buttonView = findViewById(id);
            if (buttonView != null) {
                buttonView.setBackgroundResource(resId);
            }
        }
    }

    /**
     * Method to set digits text color.
     */
    public void setDigitsTextColor(ColorStateList color) {
        // A null color throws. Each of the twelve keys must exist in the layout, while a key
        // without a dialpad_key_number text view is skipped.
        if (color == null) {
            throw new NullPointerException("color is null");
        }

        final int[] buttonIds = {
                R.id.one, R.id.two, R.id.three,
                R.id.four, R.id.five, R.id.six,
                R.id.seven, R.id.eight, R.id.nine,
                R.id.star, R.id.zero, R.id.pound};

        View buttonView;
        TextView textView;
        for (int id : buttonIds) {
            buttonView = findViewById(id);
            textView = (TextView) buttonView.findViewById(R.id.dialpad_key_number);
            if (textView != null) {
                textView.setTextColor(color);
            }
        }
    }

    /**
     * Method to set the text color of the letters on the keys.
     */
    public void setCharTextColor(ColorStateList color) {
        // Same rules as setDigitsTextColor, applied to the dialpad_key_letters text view of each
        // key.
        if (color == null) {
            throw new NullPointerException("color is null");
        }

        final int[] buttonIds = {
                R.id.one, R.id.two, R.id.three,
                R.id.four, R.id.five, R.id.six,
                R.id.seven, R.id.eight, R.id.nine,
                R.id.star, R.id.zero, R.id.pound};

        View buttonView;
        TextView textView;
        for (int id : buttonIds) {
            buttonView = findViewById(id);
            textView = (TextView) buttonView.findViewById(R.id.dialpad_key_letters);
            if (textView != null) {
                textView.setTextColor(color);
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Allows only one child. ViewGroup routes its other addView overloads through this one, so
        // any second child throws, including one nested under a DialpadView in XML.
        if (getChildCount() > 0) {
            throw new IllegalStateException("DialpadView only can add one child, childCount = " + getChildCount());
        }

        super.addView(child, index, params);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
