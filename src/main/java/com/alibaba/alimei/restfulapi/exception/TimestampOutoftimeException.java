package com.alibaba.alimei.restfulapi.exception;

/**
 * The server found the request's timestamp too far from its own clock (resultCode 1190); the
 * client re-reads the server time and sends the request again.
 */
public class TimestampOutoftimeException extends Exception {

    private static final long serialVersionUID = 1;

    public TimestampOutoftimeException() {
        super("1190");
    }
}
