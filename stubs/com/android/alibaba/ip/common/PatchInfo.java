/*
 * Stand-in for the hot-patch runtime (com.android.alibaba.ip, a vendor SDK with no public
 * artifact): the record of a patch (version, the app version it was built for, priority, md5).
 */
package com.android.alibaba.ip.common;

public class PatchInfo {

    public int patchVersion;
    public String baseVersion;
    public int priority;
    private String md5;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
