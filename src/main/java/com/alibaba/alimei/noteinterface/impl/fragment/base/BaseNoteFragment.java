/*
 * Base class for note fragments whose canSlide returns false for every touch point.
 */
package com.alibaba.alimei.noteinterface.impl.fragment.base;

import com.alibaba.mail.base.fragment.base.BaseFragment;

public abstract class BaseNoteFragment extends BaseFragment {
    @Override
    public boolean canSlide(float x, float y) {
        return false;
    }
}
