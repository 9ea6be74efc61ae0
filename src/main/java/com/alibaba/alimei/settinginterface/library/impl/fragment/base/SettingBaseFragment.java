/*
 * Builds every settings screen's content the same way: it inflates the layout named by
 * getLayoutId, hands the view to initView, then runs initData and returns the view.
 * createContentView is final, so subclasses cannot change this order.
 */
package com.alibaba.alimei.settinginterface.library.impl.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alibaba.mail.base.fragment.base.BaseFragment;

public abstract class SettingBaseFragment extends BaseFragment {
    @Override
    protected final View createContentView(LayoutInflater inflater,
                                           @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null parent means the layout's root params are not resolved against the container.
        View v = inflater.inflate(getLayoutId(), null);
        initView(v);
        initData();
        return v;
    }

    @Override
    protected boolean isActionBarOverlay() {
        return true;
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initView(final View root);

}
