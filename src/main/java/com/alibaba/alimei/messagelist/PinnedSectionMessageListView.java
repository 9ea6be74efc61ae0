package com.alibaba.alimei.messagelist;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.mail.base.component.listview.swipemenulistview.SwipeMenuListView;

/**
 * The message list of the middle session screen: a swipe-menu list whose row animations can be
 * sped up or slowed down by a factor.
 */
public class PinnedSectionMessageListView extends SwipeMenuListView {

    private float animationDurationFactor = 1f;

    public PinnedSectionMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationDurationFactor(float factor) {
        animationDurationFactor = factor;
    }
}
