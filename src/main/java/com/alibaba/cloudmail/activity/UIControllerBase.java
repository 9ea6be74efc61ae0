package com.alibaba.cloudmail.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.cloudmail.MessageListContext;

/**
 * The UI side of a mail activity: opens a message in it and wires up the fragments the activity
 * installs. activity is the host, set while it lives.
 */
public abstract class UIControllerBase {

    /** Told of the action footer of the message view while that view is in the foreground. */
    public interface ActionFooterCallback {
    }

    public FragmentActivity activity;

    protected UIControllerBase(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Shows the message with this (local) id, within the list it was picked from. */
    public abstract void openMessage(MessageListContext listContext, long messageId);

    /** A fragment of the host started: hand it the host's callbacks. */
    public abstract void installFragment(Fragment fragment);

    /** A fragment of the host is going away: take the callbacks back. */
    public abstract void uninstallFragment(Fragment fragment);
}
