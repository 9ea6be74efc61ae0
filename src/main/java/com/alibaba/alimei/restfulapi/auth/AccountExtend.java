package com.alibaba.alimei.restfulapi.auth;

/**
 * One entry of the "extend" list of a login answer; the client stores the list as it came.
 */
public class AccountExtend {
}
