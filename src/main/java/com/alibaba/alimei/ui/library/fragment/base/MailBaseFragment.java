/*
 * Inflates the layout that a subclass supplies as the fragment's content view. It then calls the
 * subclass hooks to bind views and to initialize data before returning the view.
 */
package com.alibaba.alimei.ui.library.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alibaba.mail.base.fragment.base.BaseFragment;

public abstract class MailBaseFragment extends BaseFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root the view is not attached here, and the root's own layout parameters are
        // not applied from the container.
        View view = inflater.inflate(getLayoutResId(), null);
        bindViews(view);

        // This runs after bindViews, so data setup can rely on views that are already bound.
        initData();
        return view;
    }

    /**
     * 页面布局
     * @return 布局文件资源ID
     */
    protected abstract int getLayoutResId();

    /**
     * 数据初始化
     */
    protected void initData() {
    }

    /**
     * 初始化布局
     * @param view
     */
    protected void bindViews(View view) {

    }
}
