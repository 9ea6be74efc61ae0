/*
 * Base fragment that calls refreshData whenever it is shown to the user: on onStart while the
 * visible hint is set, and each time setUserVisibleHint becomes true, so one showing can trigger
 * both.
 */
package com.alibaba.mail.base.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public abstract class BaseLazyFragment extends BaseFragment {
    boolean hasLoaded = false;

    @Override
    public void onStart() {
        super.onStart();
        if (getUserVisibleHint()) {
            refreshData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshData();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Supplies no content view of its own.
        return null;
    }
}
