/*
 * Compose fragment subclass that adds a static factory and an onActivityResult override which only
 * delegates to the parent.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * Suppresses the lint warning about fragments with non-default constructors, which the
 * two-argument constructor would otherwise raise.
 */
@SuppressLint("ValidFragment")
public class MessageComposeFragmentEx extends MessageComposeFragment {
    public MessageComposeFragmentEx(Intent intent, ComposeListener args) {
        super(intent, args);
    }

    /**
     * The no-argument constructor lets the platform recreate the fragment, for example after a
     * configuration change; an instance made this way gets no intent or listener from here.
     */
    public MessageComposeFragmentEx() {
    }

    public static MessageComposeFragmentEx newInstance(Intent intent, ComposeListener args) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1294836275")) {
            return (MessageComposeFragmentEx) ipChange.ipc$dispatch("1294836275", new Object[]{intent, args});
        }
        // The factory passes the intent and the listener straight to the two-argument constructor.
        return new MessageComposeFragmentEx(intent, args);
    }

    private static transient IpChange $ipChange;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1751307749")) {
            ipChange.ipc$dispatch("-1751307749", new Object[]{this, requestCode, resultCode, data});
            return;
        }
        // MessageComposeFragment handles every request and result code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
