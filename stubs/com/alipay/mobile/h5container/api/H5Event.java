/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.h5container.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

/** A JS-bridge call: an action name, its JSON parameters and the activity showing the page. */
public class H5Event {
    public enum Error { NONE, NOT_FOUND, INVALID_PARAM, UNKNOWN_ERROR, FORBIDDEN }

    private final String action;
    private final JSONObject param;
    private final Activity activity;

    public H5Event(String action, JSONObject param, Activity activity) {
        this.action = action;
        this.param = param;
        this.activity = activity;
    }

    public String getAction() { return action; }

    public JSONObject getParam() { return param; }

    public Activity getActivity() { return activity; }
}
