package com.alibaba.openim.demo.imkit.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import android.support.v4.app.Fragment;

/**
 * A fragment showing one list: the subclass names the layout, finds the list in it and builds the
 * adapter; mFragmentView and mListView hold them once the view is made.
 */
public abstract class ListFragment extends Fragment {
    protected View mFragmentView;
    protected ListView mListView;

    public abstract int getLayoutResId();

    public abstract ListView findListView(View view);

    public abstract ListAdapter buildAdapter(Activity activity);

    /** Views of the layout other than the list, found after the list has its adapter. */
    protected void onInitViews(View root) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(getLayoutResId(), container, false);
        mListView = findListView(mFragmentView);
        mListView.setAdapter(buildAdapter(getActivity()));
        onInitViews(mFragmentView);
        return mFragmentView;
    }

    /** Whether the fragment is still in its activity, so a late callback may touch its views. */
    public boolean isFragmentValid() {
        return getActivity() != null && isAdded() && !isRemoving();
    }
}
