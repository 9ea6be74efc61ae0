/*
 * Declares the contract for an indicator's sliding bar: where it sits relative to the tabs, how it
 * follows pager scroll progress, its width and left offset for a given item, and the View that
 * draws it.
 */
package com.alibaba.alimei.indicator.view.indicator.slidebar;

import android.view.View;

/**
 * 滚动条、指示器、滑块、游标，是同一种东西的不同叫法.
 */
public interface ScrollBar {

    /**
     * ScrollBar的摆放位置：
     * 顶部，顶部浮动，底部，底部浮动，居中，居中作为背景
     */
    enum ScrollBarPosition {
        TOP, TOP_FLOAT,
        BOTTOM, BOTTOM_FLOAT,
        CENTENT, CENTENT_BACKGROUND
    }

    /**
     * @return ScrollBar的在界面上的位置，详见ScrollBarPosition。
     */
    public ScrollBarPosition getPosition();

    /**
     * @param position item的位置
     */
    public void onScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * @return ScrollBar的宽度
     */
    public int getItemWidth(int position);

    /**
     * @return ScrollBar的Item左边的偏移的宽度
     */
    public int getItemLeft(int position);

    /**
     * @return ScrollBar滑块的View
     */
    public View getView();

}
