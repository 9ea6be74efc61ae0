package com.alibaba.alimei.restfulapi.v2.response;

/**
 * Answer of a dentry update that only reports whether it was done, the first entry of the v2
 * update answer. No caller reads a member of it yet.
 */
public class DentryBooleanResult {
}
