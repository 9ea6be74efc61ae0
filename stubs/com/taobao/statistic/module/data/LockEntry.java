/*
 * Stand-in for the UT statistic SDK's upload lock (com.taobao.statistic, a vendor SDK with no public
 * artifact): an owner and the time the lock was taken.
 */
package com.taobao.statistic.module.data;

public class LockEntry {

    private final String owner;
    private final long createTime;

    public LockEntry(String owner, long createTime) {
        this.owner = owner;
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }
}
