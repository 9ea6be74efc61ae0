package com.alibaba.mail.base.indicator.view.indicator.slidebar;

import android.graphics.Canvas;

/**
 * The mark under the selected tab of an indicator; drawn for the item at left..left+itemWidth of
 * an indicator that is indicatorHeight high.
 */
public interface ScrollBar {

    void draw(Canvas canvas, float left, float itemWidth, int indicatorHeight);
}
