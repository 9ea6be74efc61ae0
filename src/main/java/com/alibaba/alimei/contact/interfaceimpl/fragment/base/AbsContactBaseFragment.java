/*
 * Base for the contact fragments: it inflates the subclass's layout and then calls initViews
 * before initListeners, so listeners can use views that are already bound. Sliding is turned off
 * by default.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alibaba.mail.base.fragment.base.BaseFragment;

/**
 * Fragment 基类
 *
 */
public abstract class AbsContactBaseFragment extends BaseFragment {

    @Override
    protected final View createContentView(
            final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState
    ) {
        // No parent is passed, so the root view's own layout params from the XML are not applied
        // here.
        final View contentView = inflater.inflate(getLayoutId(), null);

        initViews(contentView);
        initListeners();

        return contentView;
    }

    /**
     * 布局文件
     */
    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    protected abstract void initViews(View contentView);

    /**
     * 初始化监听
     */
    protected abstract void initListeners();

    @Override
    public boolean canSlide(float x, float y) {
        // Subclasses that override this can still call super and get false.
        return false;
    }
}
