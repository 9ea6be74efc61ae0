/*
 * Inner runnable bound to a CommonAccountApiImpl that captures an account name and a refresh-token
 * holder; when the framework passes it an ApiResult, its handler fetches the outer instance's
 * account datasource.
 */
package com.alibaba.alimei.adpater.api.impl;

import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.api.InnerRunnable;

import holder.IpChangeHolder;

public class CommonAccountApiImpl$8 extends InnerRunnable<Boolean> {
    final CommonAccountApiImpl this$0;
    IpChangeHolder val$refreshTokenData;
    final String val$accountName;

    CommonAccountApiImpl$8(CommonAccountApiImpl this$0, String accountName, IpChangeHolder data) {
        this.this$0 = this$0;
        this.val$accountName = accountName;
        this.val$refreshTokenData = data;
    }

    @Override
    public void handleExecuteResult(ApiResult result) {
        this.this$0.getDatasource();
        throw null;
    }
}
