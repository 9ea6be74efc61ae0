package com.alibaba.alimei.graphics;

/**
 * A drawable whose bitmap may be recycled once no view displays it; image views report when they
 * start and stop showing it.
 */
public interface RecyclingDrawable {
    void setDisplayed(boolean displayed);
}
