/*
 * An Animation subclass whose initialize and applyTransformation overrides only call the
 * superclass, so the Transformation is left unchanged for the whole run.
 */
package com.alibaba.alimei.widget.photo;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PhotoAnimation extends Animation {

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
    }
}
