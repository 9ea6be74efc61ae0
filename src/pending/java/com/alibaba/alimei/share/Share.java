/*
 * Returns the API registered with ApiManager for ShareApiImpl, typed as whatever the caller
 * assigns it to.
 */
package com.alibaba.alimei.share;

import com.alibaba.alimei.api.ApiManager;
import com.alibaba.alimei.share.api.impl.ShareApiImpl;

public class Share {

    public static <T> T getShareApi() {
        return ApiManager.getInstance().getApi(ShareApiImpl.class);
    }

}
