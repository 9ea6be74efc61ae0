/*
 * Base for space fragments that refuses every slide gesture, whatever the start and move
 * positions.
 */
package com.alibaba.space.fragment.base;

import com.alibaba.mail.base.fragment.base.BaseFragment;

public abstract class BaseSpaceFragment extends BaseFragment {
    @Override
    public boolean canSlide(float start, float move) {
        return false;
    }
}
