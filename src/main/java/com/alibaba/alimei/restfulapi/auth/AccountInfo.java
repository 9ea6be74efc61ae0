package com.alibaba.alimei.restfulapi.auth;

/**
 * What a login gives for an account in the multi-account API: the same data as AuthInfo, plus
 * the kind of slave account it is when it hangs under a master account.
 */
public class AccountInfo extends AuthInfo {

    public int SlaveType;
}
