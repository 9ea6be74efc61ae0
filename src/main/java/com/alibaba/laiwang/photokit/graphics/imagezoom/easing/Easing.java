/*
 * Declares easing curves that turn elapsed time, start value, change and duration into a value.
 */
package com.alibaba.laiwang.photokit.graphics.imagezoom.easing;

public interface Easing {
    double easeIn(final double time, final double begin, final double change, final double duration);
    double easeOut(final double time, final double begin, final double change, final double duration);
}
