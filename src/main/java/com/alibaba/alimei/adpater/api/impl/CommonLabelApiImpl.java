/*
 * Label API bound to one account name, with all behavior inherited from BaseLabelApiImpl.
 */
package com.alibaba.alimei.adpater.api.impl;

import com.alibaba.alimei.sdk.api.impl.BaseLabelApiImpl;

public class CommonLabelApiImpl extends BaseLabelApiImpl {
    public CommonLabelApiImpl(String accountName) {
        super(accountName);
    }
}
