package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.File;

/**
 * The answer for one file of a v2 file update: whether it was taken, and the file as the server
 * now has it.
 */
public class FileUpdateResultItem {
    private boolean success;
    private File value;

    public boolean isSuccess() {
        return success;
    }

    public File getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "FileUpdateResultItem [success=" + success + ", value=" + value + "]";
    }
}
