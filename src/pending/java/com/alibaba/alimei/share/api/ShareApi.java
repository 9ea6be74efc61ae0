/*
 * Asynchronous API that delivers share entries for the current default account to an SDK listener.
 */
package com.alibaba.alimei.share.api;

import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.share.model.ShareInfo;

import java.util.List;

public interface ShareApi {
    void queryShareInfo(SDKListener<List<ShareInfo>> listener);
}
