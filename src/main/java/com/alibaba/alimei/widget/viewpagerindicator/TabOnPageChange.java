package com.alibaba.alimei.widget.viewpagerindicator;

/**
 * Told by the underline indicator which tab became the current one.
 */
public interface TabOnPageChange {

    void onPageSelected(int position);
}
