package com.alibaba.alimei.restfulapi.response.data;

/**
 * Answer to one step of marking a whole folder (or tag) read: how many mails remain and the token
 * to continue from.
 */
public class TokenAllReadResult {
    private int remaining;
    private String last;

    public int getRemaining() {
        return remaining;
    }

    public String getLast() {
        return last;
    }
}
