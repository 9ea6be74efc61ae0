package com.alibaba.alimei.view;

/**
 * Told when a list's scroll direction turns: up is true while the finger moves up.
 */
public interface OnScrollDirectionListener {
    void onDirectionChanged(boolean up);
}
