/*
 * Pins three base-class switches for home pager fragments: lazy loading on, refresh and a
 * transparent status bar off.
 */
package com.alibaba.mail.base.fragment.base;

public abstract class AbsHomePagerFragment extends BaseLazyFragment {
    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    protected boolean isLazyLoadEnabled() {
        return true;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return false;
    }
}
