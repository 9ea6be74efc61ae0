/*
 * Stand-in for the UT statistic SDK's send options (com.taobao.statistic, a vendor SDK with no public
 * artifact): whether records may wait to be sent.
 */
package com.taobao.statistic.core;

public class SendOptions {

    private boolean delayed;

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    public boolean isDelayed() {
        return delayed;
    }
}
