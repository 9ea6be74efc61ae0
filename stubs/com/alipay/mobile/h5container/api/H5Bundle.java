/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.h5container.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The start parameters of a page and the listeners that follow it. */
public class H5Bundle {
    private Bundle params = new Bundle();
    private final List<H5Listener> listeners = new ArrayList<H5Listener>();

    public void setParams(Bundle params) {
        this.params = params == null ? new Bundle() : params;
    }

    public Bundle getParams() {
        return params;
    }

    public void addListener(H5Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public List<H5Listener> getListeners() {
        return listeners;
    }
}
