/*
 * Contract for a title bar that exposes its title, left, right, menu and custom views, plus a
 * reset.
 */
package com.alibaba.alimei.activity.actionbar;

import android.view.View;

import java.util.List;

public interface ITitleBar {

    View getTitleView();

    View getLeftView();

    View getRightView();

    List<View> getMenuViews();

    void reset();

    View getCustomView();
}
