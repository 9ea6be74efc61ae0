/*
 * Footer action bar whose item views, inflated from footerActionItem, share the width equally and
 * fill its height.
 */
package com.alibaba.mail.base.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.resource.LayoutIds;

public class FooterActionLayout extends AbsHActionLayout {
    public FooterActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createItemView(Context context) {
        View v = View.inflate(context , LayoutIds.footerActionItem, null);
        // Zero width with weight 1 gives each item an equal share of the free width; four items in
        // 360 px get 90 px each.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        v.setLayoutParams(params);
        return v;
    }

}
