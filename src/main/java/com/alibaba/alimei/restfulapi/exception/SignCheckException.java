package com.alibaba.alimei.restfulapi.exception;

/**
 * The server rejected the request's signature (resultCode "RequestSignCheckFail").
 */
public class SignCheckException extends Exception {

    private static final long serialVersionUID = 1;

    public SignCheckException() {
        super("RequestSignCheckFail");
    }
}
