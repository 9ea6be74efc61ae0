/*
 * Floating action bar built on the horizontal action layout. It adds side padding, a background
 * drawable and a LayoutTransition. By default its items are wrap-content views inflated from the
 * floatActionItem layout.
 */
package com.alibaba.mail.base.component;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.resource.DimenRes;
import app.resource.DrawableRes;
import app.resource.LayoutIds;

public class FloatActionView extends AbsHActionLayout {

    public FloatActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FloatActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        int padding = getResources().getDimensionPixelSize(DimenRes.floatActionPadding);
        setPadding(padding, 0, padding, 0);
        setBackgroundResource(DrawableRes.floatActionBackground);
        // The transition animates children as setItems adds and removes them.
        LayoutTransition transition = new LayoutTransition();
        setLayoutTransition(transition);
    }

    @Override
    protected View createItemView(Context context) {
        View v = View.inflate(getContext(), LayoutIds.floatActionItem, null);
        // Params are set here because inflating with no parent drops those declared on the XML
        // root.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(params);
        return v;
    }
}
