package com.alibaba.alimei.biz.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 未完成列表Fragment
 * 
 */
public class IncompletedTodoFragment extends TodoBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows only a text view holding the class name; no list or data is loaded here.
        TextView textView = new TextView(getActivity());
        textView.setText("IncompletedTodoFragment");
        return textView;
    }
}
