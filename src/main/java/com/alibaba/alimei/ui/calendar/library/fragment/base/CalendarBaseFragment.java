package com.alibaba.alimei.ui.calendar.library.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.mail.base.fragment.base.BaseFragment;

/**
 * Base of the calendar screens' fragments: the event screens build their content in
 * onCreateContentView, and each sets its title bar in updateActionBar once the view exists.
 */
public abstract class CalendarBaseFragment extends BaseFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    /**
     * The event screens build their content here; a screen that overrides createContentView
     * itself (event info) never reaches this.
     */
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateActionBar();
    }

    public void updateActionBar() {
    }

    protected boolean useDefaultTitleBar() {
        return true;
    }

    protected boolean isSubPage() {
        return true;
    }

    protected Context getHostContext() {
        return getActivity();
    }

    protected boolean isPageValid() {
        return isActive();
    }

    protected void finishPage() {
        finishActivity();
    }
}
