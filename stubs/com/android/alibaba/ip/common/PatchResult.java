/*
 * Stand-in for the hot-patch runtime (com.android.alibaba.ip, a vendor SDK with no public
 * artifact): the outcome of installing a patch; resCode 0 is success.
 */
package com.android.alibaba.ip.common;

public class PatchResult {

    public int resCode;
    public String msg;

    public PatchResult(int resCode, String msg) {
        this.resCode = resCode;
        this.msg = msg;
    }
}
