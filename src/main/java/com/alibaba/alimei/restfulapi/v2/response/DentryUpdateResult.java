package com.alibaba.alimei.restfulapi.v2.response;

/**
 * Answer of a dentry update (create, copy, move, rename, delete), the first entry of the v2 update
 * answer. No caller reads a member of it yet.
 */
public class DentryUpdateResult {
}
