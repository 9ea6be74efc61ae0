/*
 * Abstract home fragment whose subclasses implement showing, attaching and detaching child
 * fragments; canSlide always returns false, turning sliding off.
 */
package com.alibaba.alimei.biz.base.ui.library.fragment;

import androidx.fragment.app.Fragment;

import com.alibaba.mail.base.fragment.base.BaseFragment;

public abstract class AbsHomeFragment extends BaseFragment {

    public abstract void showFragment(Fragment paramFragment);

    public abstract void attachFragment(Fragment paramFragment);

    public abstract void detachFragment(Fragment paramFragment);

    @Override
    public boolean canSlide(float paramFloat1, float paramFloat2) {
        return false;
    }
}
