package com.alibaba.alimei.sdk.exception;

/**
 * A local data store holds something it should not (for example more than one body for a mail);
 * the code tells which case.
 */
public class DatasourceException extends Exception {
    public DatasourceException(int code, String message) {
        super(code + ":" + message);
    }
}
