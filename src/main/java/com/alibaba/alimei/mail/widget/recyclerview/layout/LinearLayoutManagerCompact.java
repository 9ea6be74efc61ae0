/*
 * Adds no behavior of its own: both constructors pass straight to LinearLayoutManager, and the
 * one-argument form gives a vertical, non-reversed layout.
 */
package com.alibaba.alimei.mail.widget.recyclerview.layout;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The lists' linear layout manager (vertical unless given otherwise).
 */
public class LinearLayoutManagerCompact extends LinearLayoutManager {

    public LinearLayoutManagerCompact(Context context) {
        super(context);
    }

    public LinearLayoutManagerCompact(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
