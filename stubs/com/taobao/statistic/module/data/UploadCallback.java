/*
 * Stand-in for the UT statistic SDK's upload callback (com.taobao.statistic, a vendor SDK with no public
 * artifact): told when a background upload ends.
 */
package com.taobao.statistic.module.data;

public interface UploadCallback {

    void onUploadFinished();
}
