/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

/** One shown H5 page. */
public interface H5Page extends H5CoreNode {
    boolean sendEvent(String action, JSONObject param);

    android.os.Bundle getParams();

    String getUrl();
}
