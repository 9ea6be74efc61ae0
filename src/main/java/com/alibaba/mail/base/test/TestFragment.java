/*
 * A BaseFragment that inflates the same activity_main layout as FirstActivity and refuses slide
 * gestures.
 */
package com.alibaba.mail.base.test;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mail.base.component.ResourceIds;
import com.alibaba.mail.base.fragment.base.BaseFragment;

public class TestFragment extends BaseFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout's root parameters are not resolved against the container.
        return inflater.inflate(ResourceIds.LayoutIds.activity_main, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean canSlide(float currentX, float deltaX) {
        // canSlide returns false on both paths, so the base check only decides which false is
        // returned.
        if (!super.canSlide(currentX, deltaX)) {
            return false;
        }

        return false;
    }

    public void onLoadData() {

    }
}
