/*
 * A clickable control made of two text views side by side on a shared background: a left label
 * with its own background and a right label. Each label can be set from a string or a string
 * resource id. Every constructor runs initView, which takes the sizes, colours and backgrounds
 * from resources.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.webview.AddressBarDrawables;
import app.webview.ColorIds;
import app.webview.DimenRes;

public class ComponentCircleButton extends LinearLayout {

    private TextView leftTextView;
    private TextView rightTextView;

    public ComponentCircleButton(Context context) {
        super(context);
        initView(context);
    }

    public ComponentCircleButton(Context context,@Nullable AttributeSet attrs) {
        super(context,attrs);
        initView(context);
    }

    public ComponentCircleButton(Context context,@Nullable AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        // paddingLR comes from the item vertical-space dimension and paddingTB from the button
        // padding. The control uses paddingTB on its left, top and bottom, and paddingLR only on
        // its right edge.
        int paddingLR = context.getResources().getDimensionPixelSize(DimenRes.itemVerticalSpace);
        int paddingTB = context.getResources().getDimensionPixelSize(DimenRes.buttonPadding);
        int innerPadding = context.getResources().getDimensionPixelSize(DimenRes.buttonInnerPadding);
        setPadding(paddingTB,paddingTB,paddingLR,paddingTB);

        leftTextView = new TextView(context);
        // The size is applied in pixels from getDimensionPixelSize, so it is not scaled a second
        // time.
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(DimenRes.buttonTextSize));
        leftTextView.setTextColor(context.getResources().getColor(ColorIds.circleButtonLeftText));
        leftTextView.setBackgroundResource(AddressBarDrawables.circleButtonLeftBackground);
        // The left label gets horizontal padding paddingLR and vertical innerPadding inside its
        // own background; the right label only gets paddingTB on its left.
        leftTextView.setPadding(paddingLR, innerPadding, paddingLR, innerPadding);

        rightTextView = new TextView(context);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(DimenRes.buttonTextSize));
        rightTextView.setTextColor(context.getResources().getColor(ColorIds.circleButtonRightText));
        rightTextView.setPadding(paddingTB, 0, 0, 0);

        addView(leftTextView);
        addView(rightTextView);

        // LinearLayout draws this divider between the two labels, inset by paddingTB, only when a
        // divider drawable is set.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerPadding(paddingTB);
        setBackgroundResource(AddressBarDrawables.circleButtonBackground);

        // Lets the whole control take clicks and show a pressed state as one unit; the labels are
        // not made clickable.
        setClickable(true);
    }

    public void setLeftText(String leftText){
        leftTextView.setText(leftText);
    }

    public void setRightText(String rightText){
        rightTextView.setText(rightText);
    }
    /**
     * Takes a string resource id, which TextView.setText resolves to its text.
     */
    public void setLeftText(int textId){
        leftTextView.setText(textId);
    }

    public void setRightText(int textId){
        rightTextView.setText(textId);
    }



}
