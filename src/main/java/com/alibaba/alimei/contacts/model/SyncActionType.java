/*
 * Integer action codes: 1 add, 2 update, 3 delete.
 */
package com.alibaba.alimei.contacts.model;

public class SyncActionType {
    public static final int ADD = 1;
    public static final int UPDATE = 2;
    public static final int DELETE = 3;
}
