package com.alibaba.cloudmail.messagelist;

/**
 * The row kinds of the oldest version's search result list (also its adapter's view types, so they
 * run from 0 to TYPE_COUNT - 1): a plain message, a meeting invite still to answer, an answered one.
 */
public final class SearchItemType {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_INVITE_UNPROCESSED = 1;
    public static final int TYPE_INVITE_PROCESSED = 2;
    public static final int TYPE_COUNT = 3;

    private SearchItemType() {
    }
}
