package com.obravex.permission.rationale;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/** Explanation shown before permissions are asked for again. */
public interface Rationale {

    /** The view that shows the explanation with a go-on (right) and a cancel (left) button. */
    interface RationaleView {
        RationaleView setMessage(String message);

        RationaleView setClickListeners(View.OnClickListener rightClickListener, View.OnClickListener leftClickListener);

        void showIn(FragmentActivity activity);
    }
}
