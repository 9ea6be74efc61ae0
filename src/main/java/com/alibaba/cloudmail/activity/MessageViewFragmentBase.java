package com.alibaba.cloudmail.activity;

import android.support.v4.app.Fragment;

/**
 * Base of the old message view fragments: holds the host's Callback, which closes the screen.
 */
public abstract class MessageViewFragmentBase extends Fragment {

    public interface Callback {
        /** The fragment has nothing (more) to show; the host closes. */
        void onFragmentFinish();
    }

    protected Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
