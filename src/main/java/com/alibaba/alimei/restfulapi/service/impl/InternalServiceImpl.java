package com.alibaba.alimei.restfulapi.service.impl;

import com.alibaba.alimei.restfulapi.auth.AuthProvider;

/**
 * Service for calls that are not bound to an account (e.g. fetching the advertisement); callers
 * build their own requests and only ask it whether to run asynchronously.
 */
public class InternalServiceImpl extends BaseService {

    public InternalServiceImpl(AuthProvider authProvider, boolean asynchronousService, String accountName) {
        super(authProvider, asynchronousService, accountName);
    }
}
