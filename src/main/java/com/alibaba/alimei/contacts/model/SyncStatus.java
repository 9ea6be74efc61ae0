/*
 * Status codes for a sync step: 1 more pending, 2 succeeded, 3 failed.
 */
package com.alibaba.alimei.contacts.model;

public class SyncStatus {
    public static final int HAS_MORE = 1;
    public static final int SUCCEED = 2;
    public static final int FAILED = 3;
}
