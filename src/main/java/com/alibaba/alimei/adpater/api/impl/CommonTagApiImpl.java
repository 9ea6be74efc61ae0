package com.alibaba.alimei.adpater.api.impl;

import com.alibaba.alimei.sdk.api.impl.BaseTagApiImpl;

/**
 * Tag API of a third-party (IMAP) account: such servers keep no tags, so all behaviour is the
 * base's.
 */
public class CommonTagApiImpl extends BaseTagApiImpl {
    public CommonTagApiImpl(String accountName) {
        super(accountName);
    }
}
